/*
 * Drives the Xiaomi game-center bridge and its launch gate through the example app. Tests set
 * MiCommplatform.nextCode before a call to choose the SDK's answer. Most tests click past the gate
 * and set the listener, which takes callback id XMCordova1, so later calls number from 2. Direct
 * answers print on their own id, and events print as kept results on XMCordova1.
 */
package lantanix.plugins.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.example.xmapp.ExampleRunner;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XMCordovaTest {
    /**
     * One order of three strings; the third must parse as an integer, as the "6.5" case shows.
     */
    private static final String PURCHASE = "XMCordova purchase [[\"role-1\",\"order-1\",\"600\"]]";

    /** The example app past its launch gate, with the event listener set as callback XMCordova1. */
    private static ExampleRunner listening() throws Exception {
        return new ExampleRunner().start().call("btnAccept").call("XMCordova setEventListener []");
    }

    private static boolean agreed(Activity activity) {
        // Reads the acceptance flag the gate saves in default shared preferences; false when it
        // was never written.
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(UserAgreementActivity.STATUS_STORAGE_KEY, false);
    }

    private static long permissionRequests() {
        // Counts the permission requests logged under the MiCommplatform tag, to tell whether a
        // login passed the agreement on.
        return ShadowLog.getLogsForTag("MiCommplatform").stream().filter(log -> log.msg.equals("requestPermission")).count();
    }

    @Test
    public void launchGateShowsTheAgreementUntilAccepted() throws Exception {
        ExampleRunner app = new ExampleRunner().start();
        Activity gate = app.front;
        TextView agreement = gate.findViewById(
                gate.getResources().getIdentifier("editTextAgreement", "id", gate.getPackageName()));
        assertTrue(agreement.isShown());
        assertTrue(agreement.getText().toString().startsWith("用户协议"));

        // Declining only shows a toast and keeps the gate in front.
        app.call("btnDecline");
        assertEquals(1, app.printed("toast: 需同意才能进入游戏"));
        assertSame(gate, app.front);

        // Accepting starts MainActivity, finishes the gate and saves the flag.
        app.call("btnAccept");
        assertEquals(1, app.printed("front: MainActivity"));
        assertTrue(gate.isFinishing());
        assertTrue(agreed(gate));
        // With the flag saved, a fresh start still opens the gate, which forwards to MainActivity
        // at once.
        assertEquals(Arrays.asList("front: UserAgreementActivity", "front: MainActivity"),
                new ExampleRunner().start().out);
    }

    /** The launch gate with its agreement asset unreadable. */
    public static class UnreadableAgreementActivity extends UserAgreementActivity {
        @Override
        public String LoadData(String fileName) {
            return null;
        }
    }

    @Test
    public void unreadableAgreementSkipsTheGateUnsaved() {
        // Built without the runner, so the started activity is read from this activity's shadow.
        // The gate passes straight on without saving acceptance.
        Activity gate = Robolectric.buildActivity(UnreadableAgreementActivity.class).setup().get();
        assertEquals("com.example.xmapp.MainActivity",
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertFalse(agreed(gate));
    }

    @Test
    public void startUpReadsTheManifestAndSignInRaisesOnLogin() throws Exception {
        // init answers OK on its own id. login gives no direct answer and instead raises onLogin
        // with uid, session, sdkName and the manifest's appid.
        ExampleRunner app = listening().call("XMCordova init []").call("XMCordova login []");
        assertEquals(1, app.printed("< XMCordova2 OK \"OK\""));
        assertEquals(1, app.printed("< XMCordova1 OK [\"onLogin\",{\"uid\":\""));
        assertEquals(1, app.printed("\"sdkName\":\"xiaomi\",\"session\":\""));
        assertEquals(1, app.printed("\"appid\":\"2882303761520012345\"}] kept"));
        assertEquals(0, app.printed("< XMCordova3"));
    }

    @Test
    public void signInBeforeTheSdkInitFailsAndRaisesOnErrorASecondLater() throws Exception {
        ExampleRunner app = listening();
        // Forces the plugin's static init flag off so login runs as if the SDK had not finished
        // starting.
        ReflectionHelpers.setStaticField(XMCordova.class, "sInitSucceeded", false);
        app.call("XMCordova login []");
        // The login is refused at once, and its onError event is held back.
        assertEquals(1, app.printed("< XMCordova2 ERROR -401"));
        assertEquals(0, app.printed("onError"));

        // The event only fires once the looper clock passes one second.
        app.call("wait 1");
        assertEquals(1, app.printed("\"errMessage\":\"login failed:sdk not yet initialized, wait for 1 second\""));
    }

    @Test
    public void signInReportsCancelAndFailureAndPassesTheAgreementOn() throws Exception {
        ExampleRunner app = listening();
        // The SDK's next answer; the login reports it as onError by its error name and makes no
        // permission request.
        MiCommplatform.nextCode = -12;
        app.call("XMCordova login []");
        assertEquals(1, app.printed("\"errMessage\":\"MI_XIAOMI_PAYMENT_ERROR_CANCEL\""));
        assertEquals(0, permissionRequests());

        MiCommplatform.nextCode = -102;
        // With userAgreementAccepted true the login asks for permissions once. Both failed logins
        // carry errCode -401.
        app.call("XMCordova login [{\"userAgreementAccepted\":true}]");
        assertEquals(1, app.printed("\"errMessage\":\"MI_ERROR_LOGIN\""));
        assertEquals(2, app.printed("\"errCode\":\"-401\""));
        assertEquals(1, permissionRequests());
    }

    @Test
    public void purchaseIsUnpaidByDefault() throws Exception {
        // With nextCode left alone, purchase fails with a code and message pair.
        assertEquals(1, listening().call(PURCHASE).printed("< XMCordova2 ERROR [-210,\"支付取消\"]"));
    }

    @Test
    public void purchaseAnswersPaidFailedAndMalformedOrders() throws Exception {
        ExampleRunner app = listening();
        MiCommplatform.nextCode = 0;
        app.call(PURCHASE);
        MiCommplatform.nextCode = -18006;
        app.call(PURCHASE);
        app.call("XMCordova purchase [[\"role-1\",\"order-1\",\"6.5\"]]");
        // Ids 2 paid, 3 failed with the SDK code echoed after the plugin's own, and 4 malformed,
        // with the parse exception's text as the error.
        assertEquals(1, app.printed("< XMCordova2 OK \"ok\""));
        assertEquals(1, app.printed("< XMCordova3 ERROR [-220,-18006]"));
        assertEquals(1, app.printed("< XMCordova4 ERROR \"For input string: \\\"6.5\\\"\""));
    }

    @Test
    public void exitFinishesOnTheSdkExitCodeAndAnswersAnyOther() throws Exception {
        ExampleRunner app = listening();
        MiCommplatform.nextCode = 0;
        // This first exit is only answered OK and leaves the page in place.
        app.call("XMCordova exit []");
        assertEquals(1, app.printed("< XMCordova2 OK"));
        assertFalse(app.front.isFinishing());

        // The second exit gets no answer on its id and finishes MainActivity, which the runner
        // prints.
        app.call("XMCordova exit []");
        assertEquals(1, app.printed("finished: MainActivity"));
        assertEquals(0, app.printed("< XMCordova3"));
    }
}
