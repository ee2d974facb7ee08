// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
// Shown, it puts a plain placeholder (one solid colour) in the banner container and reports shown; a tap on
// it reports clicked, and destroy() reports dismissed, on the main thread.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MMBannerAd {
    private final ViewGroup container;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdBannerActionListener listener;

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }

    MMBannerAd(ViewGroup container) {
        this.container = container;
    }

    public void show(AdBannerActionListener listener) {
        this.listener = listener;
        View placeholder = new View(container.getContext());
        placeholder.setBackgroundColor(Color.rgb(255, 140, 0));
        placeholder.setOnClickListener(v -> listener.onAdClicked());
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main.post(listener::onAdShow);
    }

    public void destroy() {
        if (listener != null) {
            main.post(listener::onAdDismissed);
        }
    }
}
