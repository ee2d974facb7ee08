/*
 * Connects the Xiaomi mediation SDK (MiMoNewSdk) to the shared ADPluginBase so the Cordova layer
 * can request rewarded videos, banners and interstitials. pluginInitialize reads the app id from
 * the Cordova preferences, starts the SDK and calls OnInitSuccess once the SDK reports success.
 * The create* factories hand the base one wrapper per ad format, and each wrapper follows the same
 * order: Load asks the SDK for an ad and stores it, and Show attaches an interaction listener and
 * displays the stored ad. Show dereferences the stored ad without a check, so it needs an earlier
 * successful Load. Every SDK event is forwarded to the wrapper's mCallback, and load and show
 * errors are reported with code -3 and the SDK's message.
 */
package cordova.plugins.ads.mi;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.interstitialad.MMAdInterstitial;
import com.xiaomi.ad.mediation.interstitialad.MMInterstitialAd;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import cordova.plugins.ads.ADPluginBase;

import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class ADSMiCordova extends ADPluginBase {

    private static final String TAG = "ADSMiCordova";

    @Override
    public void pluginInitialize() {
        super.pluginInitialize();

        setBannerCooldown(30L);
        // ADS_MI_ID must be present in the Cordova config, because the default here is null and
        // the substring call below would then throw a NullPointerException.
        String pluginId = webView.getPreferences().getString("ADS_MI_ID", null);
        // The preference value carries a 4-character prefix before the app id
        String appId = pluginId.substring(4);

        // Debug and staging are both turned off, so the SDK runs against its production setup.
        MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                .setDebug(false).setStaging(false)
                .build();

        // Initialization is asynchronous. Only onSuccess tells the base class that the SDK is
        // ready.
        MiMoNewSdk.init(cordova.getContext(), appId, "", config, new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                OnInitSuccess();
            }

            @Override
            public void onFailed(int errCode) {
                // A failed init is only logged, so OnInitSuccess is never called and the base
                // never hears that the SDK is ready.
                Log.e(TAG, "MiMoNewSdk init failed with err code " + errCode);
            }
        });
    }

    @Override
    protected NativeADBase createNative() {
        // No native-ad wrapper is supplied for this network.
        return null;
    }

    @Override
    protected ADPluginBase.RewardedVideoADBase createVideo() {
        return new VideoADMimo();
    }

    @Override
    protected BannerADBase createBanner() {
        return new BannerMimo();
    }

    @Override
    protected SplashADBase createSplash() {
        // No splash wrapper is supplied for this network.
        return null;
    }

    @Override
    protected InterstitialADBase createInterstitial() {
        // The interstitial slot is filled by the full-screen variant, which shares one SDK loader
        // per placement across instances.
        return new FullScreenInterstitialMimo();
    }

    @Override
    protected String getPluginName() {
        return "mi";
    }

    @Override
    protected int getBannerADType() {
        return 1;
    }

    /////////////////////////////////////////////////////////////
    public class VideoADMimo extends RewardedVideoADBase {
        /**
         * The loader is created once per wrapper on the first Load and reused for later loads.
         * Dispose never clears it.
         */
        MMAdRewardVideo video = null;
        /**
         * Holds the most recent ad delivered by the SDK, which Show displays. It is replaced on
         * each successful load and is not cleared after showing.
         */
        MMRewardVideoAd loadedVideo = null;

        @Override
        protected void Load() {
            if (video == null) {
                video = new MMAdRewardVideo(cordova.getContext(), mPlacementID);
                video.onCreate();
            }

            // The decor view size is read at load time. If the window has not been laid out yet,
            // both values are 0.
            int w = cordova.getActivity().getWindow().getDecorView().getWidth();
            int h = cordova.getActivity().getWindow().getDecorView().getHeight();

            final MMAdConfig config = new MMAdConfig();
            config.setRewardVideoActivity(cordova.getActivity());
            config.supportDeeplink = true;
            config.imageWidth = w;
            config.imageHeight = h;
            config.viewWidth = w;
            config.viewHeight = h;

            video.load(config, new MMAdRewardVideo.RewardVideoAdListener() {
                // On success the ad is stored before onLoadSuccess fires, so a Show triggered by
                // that callback finds loadedVideo set.
                @Override//成功加载。
                public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                    loadedVideo = mmRewardVideoAd;
                    mCallback.onLoadSuccess();
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError error) {
                    mCallback.onLoadFailed(-3, error.errorMessage);
                }
            });
        }

        @Override
        protected void Show() {
            // A new listener is attached on every Show, so the completion and reward flags start
            // false for each playback.
            loadedVideo.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                boolean bRewarded = false;
                boolean bCompleted = false;

                @Override//广告曝光
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    mCallback.onShow();
                }

                @Override//广告点击
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    mCallback.onClick();
                }

                @Override//广告渲染失败
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError error) {
                    mCallback.onShowFailed(-3, error.errorMessage);
                }

                @Override//视频播放完成
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    bCompleted = true;
                }

                @Override//广告被关闭
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    // The close result is true if the video finished or a reward was granted. For
                    // example, a skip before the end with no reward gives onClose(false).
                    mCallback.onClose(bCompleted || bRewarded);
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    bRewarded = true;
                }

                // A skip is not reported on its own. It only shows up as a false close result when
                // neither flag was set.
                @Override//激励视频广告跳过播放
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                }
            });

            // Show throws a NullPointerException if no load has succeeded yet, because loadedVideo
            // is still null.
            loadedVideo.showAd(cordova.getActivity());
        }

        /**
         * Dispose does nothing, so both the loader and the last loaded video stay referenced.
         */
        @Override
        protected void Dispose() {
        }
    }

    /////////////////////////////////////////////////////////////
    public class BannerMimo extends BannerADBase {
        MMAdBanner mmAdBanner = null;
        MMBannerAd mmBannerAd;
        /**
         * The container comes from the base class and is sized once, when the loader is created.
         */
        ViewGroup mBannerContainer;

        @Override
        protected void Load() {
            if (mmAdBanner == null) {
                mmAdBanner = new MMAdBanner(cordova.getContext(), mPlacementID);
                mmAdBanner.onCreate();

                // The container lookup and sizing run only while mmAdBanner is null: on the first
                // Load and on the first Load after each Dispose.
                mBannerContainer = GetBannerContainer();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                cordova.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                float w = displayMetrics.widthPixels;
                // The height is a 600:120 (5:1) ratio of the screen width, truncated to an int.
                // For example, width 1080 gives 1080 / 600 * 120 = 216 px.
                float h = (int) (w / 600 * 120);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) w, (int) h);
                // LinearLayout params with bottom-centre gravity place the container at the bottom
                // of the screen when its parent honours LinearLayout params.
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                mBannerContainer.setLayoutParams(lp);
            }

            final MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            // These image and view sizes are fixed values that the SDK receives. They do not
            // depend on the container size computed above.
            config.imageWidth = 640;
            config.imageHeight = 320;
            config.viewWidth = 600;
            config.viewHeight = 90;
            // The SDK renders the banner into this container, which is why Dispose empties it.
            config.setBannerContainer(mBannerContainer);
            config.setBannerActivity(cordova.getActivity());

            mmAdBanner.load(config, new MMAdBanner.BannerAdListener() {
                @Override
                public void onBannerAdLoadError(MMAdError error) {
                    mCallback.onLoadFailed(-3, error.errorMessage);
                }

                @Override
                public void onBannerAdLoaded(List<MMBannerAd> ads) {
                    // Only the first ad in the list is kept, and an empty list would make get(0)
                    // throw.
                    mmBannerAd = ads.get(0);
                    mCallback.onLoadSuccess();
                }
            });
        }

        @Override
        protected void Show() {
            // Show needs a loaded mmBannerAd. Each call installs a new listener with its own click
            // flag.
            mmBannerAd.show(new MMBannerAd.AdBannerActionListener() {
                boolean mClicked = false;

                @Override
                public void onAdShow() {
                    mCallback.onShow();
                }

                @Override
                public void onAdClicked() {
                    mClicked = true;
                    mCallback.onClick();
                }

                @Override
                public void onAdDismissed() {
                    // The close result reports whether the user clicked during this showing.
                    mCallback.onClose(mClicked);
                }

                @Override
                public void onAdRenderFail(int errCode, String errMsg) {
                    mCallback.onShowFailed(-3, errMsg);
                }
            });
        }

        @Override
        protected View getBannerView() {
            // This wrapper exposes no banner view, so any caller of getBannerView gets this
            // exception.
            throw new UnsupportedOperationException("MI ads does not support get banner view");
        }

        @Override
        protected void Dispose() {
            // Container views are removed only when an ad was loaded. Both fields are cleared, so
            // the next Load builds a fresh banner and resets the container layout.
            if (mmBannerAd != null) {
                mmBannerAd.destroy();
                mmBannerAd = null;

                mBannerContainer.removeAllViews();
            }

            mmAdBanner = null;
        }

        @Override
        protected boolean hasOnShowEvent() {
            // Returning true tells the base that this banner reports its own onShow through the
            // listener above.
            return true;
        }
    }

    /////////////////////////////////////////////////////////////
    private static class FullScreenInterstitialMimo extends InterstitialADBase {
        /**
         * Set by the load listener and cleared by Dispose, so each instance holds at most one
         * loaded ad.
         */
        private MMFullScreenInterstitialAd ad;
        /**
         * This map is shared by every instance and keyed by placement id. Each id gets one
         * MMAdFullScreenInterstitial, made on the application context so that no activity is held,
         * and onCreate runs on it only once. Entries are never removed, and Dispose leaves them in
         * place.
         */
        private static Map<String, MMAdFullScreenInterstitial> sInterstitialsByPlacement;

        /**
         * A null adId returns null without touching the map. Load then calls load on that null, so
         * mPlacementID must be set before Load runs.
         */
        private static MMAdFullScreenInterstitial createInterstitial(Context context, String adId) {
            if (adId == null) return null;

            // The map is created lazily on the first request from any instance.
            if (sInterstitialsByPlacement == null) {
                sInterstitialsByPlacement = new ArrayMap<>();
            }

            if (sInterstitialsByPlacement.containsKey(adId)) {
                return sInterstitialsByPlacement.get(adId);
            }

            MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(context.getApplicationContext(), adId);
            // The entry is stored before onCreate runs, so a later request for the same id returns
            // this object and never calls onCreate again.
            sInterstitialsByPlacement.put(adId, interstitial);
            interstitial.onCreate();
            return interstitial;
        }

        @Override
        protected void Load() {
            // The listener writes the loaded ad into this wrapper instance, even though the loader
            // it is passed to is shared with other instances using the same placement.
            final MMAdFullScreenInterstitial.FullScreenInterstitialAdListener listener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                    FullScreenInterstitialMimo.this.ad = ad;
                    mCallback.onLoadSuccess();
                }

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                    mCallback.onLoadFailed(-3, error.errorMessage);
                }
            };

            final MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.imageWidth = 1080;
            config.imageHeight = 1920;
            // The view size is half the image size in each dimension (540x960 against 1080x1920).
            config.viewWidth = 540;
            config.viewHeight = 960;
            config.setInsertActivity(cordova.getActivity());
            // The context is reduced to the application context inside createInterstitial, and the
            // activity is supplied separately through the config above.
            MMAdFullScreenInterstitial interstitialAd = createInterstitial(cordova.getContext(), mPlacementID);
            interstitialAd.load(config, listener);
        }

        @Override
        protected void Show() {
            // Show throws if no ad has loaded since creation or since the last Dispose, because ad
            // is null then.
            ad.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdShown(MMFullScreenInterstitialAd ad) {
                    mCallback.onShow();
                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd ad) {
                    mCallback.onClick();
                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd ad) {
                    // This close call passes no click or reward flag, unlike the banner and video
                    // wrappers.
                    mCallback.onClose();
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errCode, String errMsg) {
                    mCallback.onShowFailed(-3, errMsg);
                }

                // Video completion and skip events are accepted but not forwarded, so only shown,
                // clicked, closed and render-fail events reach mCallback.
                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                }
            });

            ad.showAd(cordova.getActivity());
        }

        @Override
        protected void Dispose() {
            // Only the loaded ad is destroyed. The shared loader stays in the static map for the
            // next Load on that placement.
            if (ad != null)
            {
                ad.onDestroy();
                ad = null;
            }
        }
    }

    /////////////////////////////////////////////////////////////
    public class InterstitialMimo extends InterstitialADBase {
        /**
         * Built on the SDK's insert-ad API with a per-instance loader. Its lifecycle mirrors the
         * banner wrapper, with a click flag passed on close.
         */
        MMAdInterstitial mmAdInterstitial = null;
        MMInterstitialAd mmInterstitialAd = null;

        @Override
        protected void Load() {
            if (mmAdInterstitial == null) {
                mmAdInterstitial = new MMAdInterstitial(cordova.getContext(), mPlacementID);
                mmAdInterstitial.onCreate();
            }

            final MMAdConfig config = new MMAdConfig();
            config.supportDeeplink = true;
            config.imageWidth = 1080;
            config.imageHeight = 1920;
            // The image size matches the full-screen variant, but the view is 450x300.
            config.viewWidth = 450;
            config.viewHeight = 300;
            config.setInsertActivity(cordova.getActivity());

            mmAdInterstitial.load(config, new MMAdInterstitial.InsertAdListener() {
                @Override
                public void onInsertAdLoaded(List<MMInterstitialAd> ads) {
                    // As with the banner, only the first returned ad is kept.
                    mmInterstitialAd = ads.get(0);
                    mCallback.onLoadSuccess();
                }

                @Override
                public void onInsertAdLoadError(MMAdError error) {
                    mCallback.onLoadFailed(-3, error.errorMessage);
                }
            });
        }

        @Override
        protected void Show() {
            // Show needs a loaded mmInterstitialAd and installs a fresh listener with its own
            // click flag.
            mmInterstitialAd.show(new MMInterstitialAd.AdInsertActionListener() {
                boolean mClicked = false;

                @Override
                public void onAdShow() {
                    mCallback.onShow();
                }

                @Override
                public void onAdClicked() {
                    mClicked = true;
                    mCallback.onClick();
                }

                @Override
                public void onAdDismissed() {
                    mCallback.onClose(mClicked);
                }

                @Override
                public void onAdRenderFail(int errCode, String errMsg) {
                    mCallback.onShowFailed(-3, errMsg);
                }
            });
        }

        @Override
        protected void Dispose() {
            // Dispose frees the ad but keeps mmAdInterstitial, so the next Load reuses the same
            // loader without calling onCreate again.
            if (mmInterstitialAd != null) {
                mmInterstitialAd.onDestroy();
                mmInterstitialAd = null;
            }
        }
    }

    //////////////////////////////////////////////
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Every action is handled by the base class. This plugin adds no actions of its own.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onReset() {
        // Reset handling comes entirely from the base class.
        super.onReset();
    }
}
