/*
 * Drives ADSMiCordova through the example app and checks the printed answers and events. Each test
 * first clicks past the agreement gate and sets the ad listener, which takes callback id
 * ADSMiCordova1. Later exec calls therefore number from 2 across all services. Events arrive as
 * kept results on ADSMiCordova1 and are matched by text fragments.
 */
package cordova.plugins.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.xmapp.ExampleRunner;

import cordova.plugins.ads.mi.ADSMiCordova;

import java.util.Map;

import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ADPluginBaseTest {
    /** The example app past its launch gate, with the ad event listener set as callback ADSMiCordova1. */
    private static ExampleRunner listening() throws Exception {
        return new ExampleRunner().start().call("btnAccept").call("ADSMiCordova setEventListener []");
    }

    @Test
    public void startUpOpensLoadsOnceTheAdSdkAnswers() throws Exception {
        ExampleRunner app = listening();
        app.pluginManager().addService(new PluginEntry("MiAds", new ADSMiCordova()));
        // The first load (MiAds2) is refused as not initialized and the second (MiAds3) is
        // accepted. Readiness reaches a plugin added straight to the PluginManager only after a
        // looper settle.
        app.call("MiAds load [\"video\",\"v-1\"]").call("MiAds load [\"video\",\"v-1\"]");
        assertEquals(1, app.printed("< MiAds2 ERROR \"mi ad sdk is not initialized yet\""));
        assertEquals(1, app.printed("< MiAds3 OK"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndClosesRewarded() throws Exception {
        ExampleRunner app = listening().call("ADSMiCordova load [\"video\",\"v-1\"]").call("ADSMiCordova show [\"video\"]");
        // Events arrive on the listener's id ADSMiCordova1, not on the load's own id.
        assertEquals(1, app.printed("< ADSMiCordova1 OK [\"onLoadSuccess\",{\"adType\":\"video\",\"sdkName\":\"mi\"}] kept"));
        assertEquals(1, app.printed("[\"onShow\",{\"adType\":\"video\""));
        assertEquals(1, app.printed("[\"onClose\",{\"adType\":\"video\",\"closeFlag\":\"true\""));
    }

    @Test
    public void bannerShowsAtTheBottomAndCoolsDownAfterItCloses() throws Exception {
        ExampleRunner app = listening().call("ADSMiCordova load [\"banner\",\"b-1\"]").call("ADSMiCordova show [\"banner\"]");
        ViewGroup content = app.front.findViewById(android.R.id.content);
        // The overlay is the last child of the content view, because GetBannerContainer adds it
        // after the page.
        LinearLayout overlay = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        ViewGroup container = (ViewGroup) overlay.getChildAt(0);
        DisplayMetrics screen = new DisplayMetrics();
        app.front.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, overlay.getGravity());
        // Size is set by the Mi plugin: full screen width, and a fifth of it as height, so 320 px
        // gives 64 px.
        assertEquals(screen.widthPixels, container.getLayoutParams().width);
        assertEquals(screen.widthPixels / 5, container.getLayoutParams().height);
        assertEquals(1, app.printed("[\"onShow\",{\"adType\":\"banner\""));

        // A click on the banner's view raises onClick. Hide then disposes the banner, which raises
        // onClose.
        container.getChildAt(0).performClick();
        app.call("ADSMiCordova hide [\"banner\"]");
        assertEquals(1, app.printed("[\"onClick\",{\"adType\":\"banner\""));
        assertEquals(1, app.printed("[\"onClose\",{\"adType\":\"banner\",\"closeFlag\":\"true\""));
        // After hide the container is left empty and gone.
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());

        // Ids run 5 and 6 here. Twenty-nine seconds after the close, the show is refused with 1s
        // left. One second more lets the load through, so the cooldown ends within that second.
        app.call("wait 29").call("ADSMiCordova show [\"banner\"]").call("wait 1").call("ADSMiCordova load [\"banner\",\"b-1\"]");
        assertEquals(1, app.printed("< ADSMiCordova5 ERROR \"banner is cooling down, 1s left\""));
        assertEquals(1, app.printed("< ADSMiCordova6 OK"));
    }

    @Test
    public void interstitialLoadsShowsClosesAndReusesItsSdkObject() throws Exception {
        ExampleRunner app = listening().call("ADSMiCordova load [\"interstitial\",\"i-1\"]");
        // Reads the Mi plugin's private static cache of interstitial loaders by placement id, to
        // prove a second load with the same id reuses the first loader.
        Map<?, ?> cache = ReflectionHelpers.getStaticField(
                Class.forName(ADSMiCordova.class.getName() + "$FullScreenInterstitialMimo"), "sInterstitialsByPlacement");
        Object loader = cache.get("i-1");
        app.call("ADSMiCordova show [\"interstitial\"]").call("ADSMiCordova load [\"interstitial\",\"i-1\"]");
        assertSame(loader, cache.get("i-1"));
        // Both loads raise onLoadSuccess; the show between them consumed the first.
        assertEquals(2, app.printed("[\"onLoadSuccess\",{\"adType\":\"interstitial\""));
        assertEquals(1, app.printed("[\"onShow\",{\"adType\":\"interstitial\""));
        assertEquals(1, app.printed("[\"onClose\",{\"adType\":\"interstitial\",\"sdkName\":\"mi\"}] kept"));
    }

    @Test
    public void kindsThePluginDoesNotMakeAreRefused() throws Exception {
        // Ids 2 and 3. Both are refused as unsupported, so the Mi plugin's factories for splash
        // and native give null.
        ExampleRunner app = listening().call("ADSMiCordova load [\"splash\",\"s-1\"]").call("ADSMiCordova load [\"native\",\"n-1\"]");
        assertEquals(1, app.printed("< ADSMiCordova2 ERROR \"splash ads are not supported by mi\""));
        assertEquals(1, app.printed("< ADSMiCordova3 ERROR \"native ads are not supported by mi\""));
    }

    @Test
    public void showNeedsASuccessfulLoadSinceTheLastShow() throws Exception {
        // Ids: 2 show refused, 3 load with an empty id answered OK but failing later as
        // onLoadFailed, 4 show refused, 5 load, 6 show OK, 7 show refused again, 8 unknown action.
        ExampleRunner app = listening().call("ADSMiCordova show [\"interstitial\"]")
                .call("ADSMiCordova load [\"interstitial\",\"\"]").call("ADSMiCordova show [\"interstitial\"]")
                .call("ADSMiCordova load [\"interstitial\",\"i-1\"]").call("ADSMiCordova show [\"interstitial\"]")
                .call("ADSMiCordova show [\"interstitial\"]").call("ADSMiCordova play [\"interstitial\"]");
        assertEquals(1, app.printed("\"errCode\":\"-3\""));
        assertEquals(1, app.printed("\"errMessage\":\"empty placement id\""));
        assertEquals(3, app.printed("ERROR \"interstitial ad is not loaded\""));
        assertEquals(1, app.printed("< ADSMiCordova6 OK"));
        assertEquals(1, app.printed("< ADSMiCordova8 INVALID_ACTION"));
    }

    @Test
    public void pageReloadDropsEachPluginsEventListener() throws Exception {
        // Sets XMCordova's listener as id 2, then a page reset clears both plugins' listeners, so
        // the later login and load send no kept result.
        ExampleRunner app = listening().call("XMCordova setEventListener []");
        app.pluginManager().onReset();
        app.call("XMCordova login []").call("ADSMiCordova load [\"video\",\"v-1\"]");
        assertEquals(0, app.printed(" kept"));
    }
}
