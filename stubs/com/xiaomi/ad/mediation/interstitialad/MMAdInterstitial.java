// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
// A load answers one ad, or a load error for an empty placement id, on the main thread.
package com.xiaomi.ad.mediation.interstitialad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdInterstitial {
    private final String placementId;

    public interface InsertAdListener {
        void onInsertAdLoaded(List<MMInterstitialAd> ads);

        void onInsertAdLoadError(MMAdError error);
    }

    public MMAdInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    /**
     * config goes unused and nothing is fetched, while the real SDK requests ads for the
     * placement.
     */
    public void load(MMAdConfig config, InsertAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onInsertAdLoadError(new MMAdError("empty placement id"));
            } else {
                listener.onInsertAdLoaded(Collections.singletonList(new MMInterstitialAd()));
            }
        });
    }
}
