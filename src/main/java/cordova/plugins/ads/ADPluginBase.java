/*
 * Routes the page's ad calls to one ad object per kind, made lazily, and turns SDK outcomes into
 * page events. execute checks, in order, SDK readiness, banner cooldown, support for the kind and
 * a pending successful load. It answers the call at once and runs Load, Show or Dispose later on
 * the UI thread. Each ad reports through its ADCallback, which marks the kind loaded, starts the
 * banner cooldown on close and sends the event over the listener callback. A subclass must call
 * OnInitSuccess before any load is accepted.
 */
package cordova.plugins.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Cordova ad bridges. JS loads, shows and hides one ad of each kind (video, banner,
 * interstitial, splash, native); each call is answered at once, and the outcome reaches JS only as
 * events on the listener set by setEventListener.
 */
public abstract class ADPluginBase extends CordovaPlugin {
    /**
     * One object per kind, made on its first accepted load and reused for later loads; hide
     * disposes it but never removes it.
     */
    private final Map<String, ADBase> mAds = new HashMap<String, ADBase>();
    // Kinds with a load that succeeded since their last show.
    private final Set<String> mLoaded = new HashSet<String>();
    private boolean mInitialized = false;
    /**
     * Zero until setBannerCooldown is called, so by default a closed banner blocks nothing.
     */
    private long mBannerCooldownMillis = 0L;
    /**
     * The elapsedRealtime instant at which banner loads and shows are allowed again; zero at
     * first, so nothing is blocked before a close.
     */
    private long mBannerFreeAt = 0L;
    private ViewGroup mBannerContainer;
    /**
     * While null, every event is dropped without error.
     */
    private CallbackContext m_eventCallbackContext = null;

    protected abstract RewardedVideoADBase createVideo();

    protected abstract BannerADBase createBanner();

    protected abstract InterstitialADBase createInterstitial();

    protected abstract SplashADBase createSplash();

    protected abstract NativeADBase createNative();

    /** Sent as sdkName with every event. */
    protected abstract String getPluginName();

    /** With 0, show adds getBannerView() to the banner container; other types draw into it themselves. */
    protected abstract int getBannerADType();

    /**
     * The base sets cordova and mCallback in create before any call, and mPlacementID before each
     * Load.
     */
    public abstract static class ADBase {
        protected CordovaInterface cordova;
        protected String mPlacementID;
        protected ADCallback mCallback;

        protected abstract void Load();

        protected abstract void Show();

        protected abstract void Dispose();
    }

    public abstract static class RewardedVideoADBase extends ADBase {
    }

    public abstract static class BannerADBase extends ADBase {
        /**
         * Added to the container by showAD only when getBannerADType() is 0.
         */
        protected abstract View getBannerView();

        /** False: the base raises onShow itself once the banner is shown. */
        protected boolean hasOnShowEvent() {
            return false;
        }
    }

    public abstract static class InterstitialADBase extends ADBase {
    }

    public abstract static class SplashADBase extends ADBase {
    }

    public abstract static class NativeADBase extends ADBase {
    }

    /** Raises each outcome of one kind of ad as the event of the same name. */
    public class ADCallback {
        private final String mAdType;

        ADCallback(String adType) {
            mAdType = adType;
        }

        /**
         * The next show consumes this mark, so each show needs its own successful load.
         */
        public void onLoadSuccess() {
            mLoaded.add(mAdType);
            raiseJSEvent("onLoadSuccess");
        }

        /**
         * Leaves mLoaded alone, so a kind loaded earlier and not yet shown stays showable.
         */
        public void onLoadFailed(int errCode, String errMessage) {
            raiseJSEvent("onLoadFailed", "errCode", Integer.toString(errCode), "errMessage", errMessage);
        }

        public void onShow() {
            raiseJSEvent("onShow");
        }

        public void onClick() {
            raiseJSEvent("onClick");
        }

        public void onShowFailed(int errCode, String errMessage) {
            raiseJSEvent("onShowFailed", "errCode", Integer.toString(errCode), "errMessage", errMessage);
        }

        public void onClose() {
            startCooldown();
            raiseJSEvent("onClose");
        }

        public void onClose(boolean closeFlag) {
            startCooldown();
            raiseJSEvent("onClose", "closeFlag", Boolean.toString(closeFlag));
        }

        /**
         * Only banner closes start a cooldown, and each close restarts it.
         */
        private void startCooldown() {
            if (mAdType.equals("banner")) {
                // With a 30 s cooldown and a close at elapsed 100 000 ms, banner calls are refused
                // until 130 000 ms.
                mBannerFreeAt = SystemClock.elapsedRealtime() + mBannerCooldownMillis;
            }
        }

        // The same format as XMCordova's events: [eventName, {sdkName, adType, extra pairs}], kept.
        private void raiseJSEvent(String eventName, String... extra) {
            if (m_eventCallbackContext == null) return;

            Map<String, String> dict = new HashMap<String, String>();
            dict.put("sdkName", getPluginName());
            dict.put("adType", mAdType);
            // Extra must come as key, value pairs.
            for (int i = 0; i < extra.length; i += 2) {
                dict.put(extra[i], extra[i + 1]);
            }
            ArrayList<PluginResult> batchList = new ArrayList<PluginResult>(2);
            batchList.add(new PluginResult(PluginResult.Status.OK, eventName));
            batchList.add(new PluginResult(PluginResult.Status.OK, new JSONObject(dict)));
            PluginResult res = new PluginResult(PluginResult.Status.OK, batchList);
            // Without keepCallback Cordova would drop the listener callback after this first
            // result.
            res.setKeepCallback(true);
            m_eventCallbackContext.sendPluginResult(res);
        }
    }

    /** After a banner closes, banner loads and shows are refused for this many seconds. */
    protected void setBannerCooldown(long seconds) {
        // 30 gives 30 000 ms. It applies from the next close on, not to a cooldown already
        // running.
        mBannerCooldownMillis = seconds * 1000L;
    }

    /** Called once the ad SDK is ready: loads are refused until then. */
    protected void OnInitSuccess() {
        mInitialized = true;
    }

    /** Made once: a container at the bottom centre, over the activity's content. */
    protected ViewGroup GetBannerContainer() {
        if (mBannerContainer == null) {
            Activity activity = cordova.getActivity();
            // The full-size LinearLayout exists so its gravity can pin the container to the bottom
            // centre. addContentView lays it over the page. It is only reached from the UI thread
            // here.
            LinearLayout parent = new LinearLayout(activity);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mBannerContainer = new FrameLayout(activity);
            parent.addView(mBannerContainer);
            activity.addContentView(parent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mBannerContainer;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setEventListener")) {
            // A later setEventListener replaces the listener; the call itself gets no direct
            // answer.
            m_eventCallbackContext = callbackContext;
            return true;
        }
        final boolean load = action.equals("load");
        final boolean show = action.equals("show");
        if (!load && !show && !action.equals("hide")) {
            // Cordova answers false as INVALID_ACTION.
            return false;
        }

        // A missing kind throws JSONException out of execute.
        final String adType = args.getString(0);
        final boolean banner = adType.equals("banner");
        // Only banner load and show check the cooldown; hide is always allowed.
        long cooldownLeft = banner && (load || show) ? mBannerFreeAt - SystemClock.elapsedRealtime() : 0L;
        ADBase ad = mAds.get(adType);
        // Refusals are tested in this order, so an SDK that is not ready is reported before
        // cooldown or support. Show and hide skip the readiness check.
        if (load && !mInitialized) {
            callbackContext.error(getPluginName() + " ad sdk is not initialized yet");
        } else if (cooldownLeft > 0) {
            // Rounds up to whole seconds: 1 000 ms left gives 1s, 1 001 ms gives 2s.
            callbackContext.error("banner is cooling down, " + (cooldownLeft + 999) / 1000 + "s left");
        } else if (load && ad == null && (ad = create(adType)) == null) {
            callbackContext.error(adType + " ads are not supported by " + getPluginName());
        } else if (show && !mLoaded.remove(adType)) {
            callbackContext.error(adType + " ad is not loaded");
        } else {
            final ADBase target = ad;
            if (load) {
                // optString gives "" when the id is absent. It is set here, before Load reads it
                // on the UI thread.
                target.mPlacementID = args.optString(1);
            }
            // The page is answered with success right away; Load and Show outcomes reach it only
            // later as events.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (load) {
                        target.Load();
                    } else if (show) {
                        showAD(target, banner);
                    } else {
                        // With no ad yet, hide only hides the banner container, and only if one
                        // was made.
                        if (target != null) target.Dispose();
                        if (banner && mBannerContainer != null) mBannerContainer.setVisibility(View.GONE);
                    }
                }
            });
            callbackContext.success();
        }
        return true;
    }

    /**
     * A banner show makes the container visible again after a hide. The base raises onShow itself
     * unless the banner reports its own.
     */
    private void showAD(ADBase ad, boolean banner) {
        if (!banner) {
            ad.Show();
            return;
        }
        BannerADBase bannerAD = (BannerADBase) ad;
        ViewGroup container = GetBannerContainer();
        container.setVisibility(View.VISIBLE);
        if (getBannerADType() == 0) {
            container.addView(bannerAD.getBannerView());
        }
        bannerAD.Show();
        if (!bannerAD.hasOnShowEvent()) {
            bannerAD.mCallback.onShow();
        }
    }

    /**
     * Unknown kinds, and kinds whose factory gives null, both return null; nothing is cached and
     * the load is refused as unsupported.
     */
    private ADBase create(String adType) {
        ADBase ad;
        switch (adType) {
            case "video": ad = createVideo(); break;
            case "banner": ad = createBanner(); break;
            case "interstitial": ad = createInterstitial(); break;
            case "splash": ad = createSplash(); break;
            case "native": ad = createNative(); break;
            default: ad = null;
        }
        if (ad != null) {
            // Wired before the object is returned, so Load can use cordova and mCallback at once.
            ad.cordova = cordova;
            ad.mCallback = new ADCallback(adType);
            mAds.put(adType, ad);
        }
        return ad;
    }

    @Override
    public void onReset() {
        // Only the listener is dropped; loaded marks, made ads and any running cooldown survive a
        // reload.
        super.onReset();
        // A reload drops the listener, so events stop going to the old page.
        m_eventCallbackContext = null;
    }
}
