// Stand-in for the Xiaomi ad-mediation SDK, which can't be had here: only the members the plug-in calls.
// A load answers one banner, or a load error for an empty placement id, on the main thread.
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String placementId;

    public interface BannerAdListener {
        void onBannerAdLoadError(MMAdError error);

        void onBannerAdLoaded(List<MMBannerAd> ads);
    }

    public MMAdBanner(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onBannerAdLoadError(new MMAdError("empty placement id"));
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(config.getBannerContainer())));
            }
        });
    }
}
