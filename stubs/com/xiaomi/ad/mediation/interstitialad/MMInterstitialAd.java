// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
// Shown, it reports shown, then dismissed, on the main thread.
package com.xiaomi.ad.mediation.interstitialad;

import android.os.Handler;
import android.os.Looper;

public class MMInterstitialAd {
    public interface AdInsertActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }

    /**
     * Nothing appears on screen here, while the real SDK displays the ad first.
     */
    public void show(AdInsertActionListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onAdDismissed();
        });
    }

    public void onDestroy() {
    }
}
