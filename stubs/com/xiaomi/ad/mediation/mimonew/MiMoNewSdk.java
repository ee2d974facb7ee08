// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
// Init answers onSuccess on the main thread, or onFailed for an empty app id.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    /**
     * appKey and config go unused here, while the real SDK initialises with them.
     */
    public static void init(Context context, String appId, String appKey, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onFailed(-1);
            } else {
                listener.onSuccess();
            }
        });
    }
}
