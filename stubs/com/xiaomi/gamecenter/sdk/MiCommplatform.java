// Stand-in for the Xiaomi game-center SDK, which can't be had here: only the members the plug-in calls.
// It answers through the listener, posted on the main thread: init succeeds, sign-in succeeds with a
// uid and session made for it, payment answers unpaid (-18004) and the exit dialog answers 10001.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform sInstance = new MiCommplatform();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /** Set by tests alone: the code that the next sign-in, payment or exit answers, once. */
    public static Integer nextCode = null;

    private static int answer(int code) {
        Integer forced = nextCode;
        nextCode = null;
        return forced != null ? forced : code;
    }

    /**
     * appInfo goes unused here, while the real SDK initialises with the app id and key set on it.
     */
    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        sMain.post(() -> listener.finishInitProcess(new ArrayList<>(), 0));
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void requestPermission(Activity activity) {
        Log.i(TAG, "requestPermission");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = answer(0);
        UUID session = UUID.randomUUID();
        MiAccountInfo account = code == 0
                ? new MiAccountInfo(Long.toString(session.getMostSignificantBits() >>> 32), session.toString())
                : null;
        sMain.post(() -> listener.finishLoginProcess(code, account));
    }

    /**
     * No payment screen opens here, while the real SDK takes the user through payment before
     * answering.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code = answer(-18004);
        sMain.post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        int code = answer(10001);
        sMain.post(() -> listener.onExit(code));
    }
}
