/*
 * Drives the example app under Robolectric from text lines and records everything that comes back.
 * Each call dispatches one line and then runs settle. settle drains the main looper, reports a new
 * toast, and follows any started activity into open. open makes that activity the front and drops
 * the cached PluginManager, so the next exec wraps the new page's own one. The out list is also
 * what tests assert on through printed.
 */
package com.example.xmapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lantanix.plugins.xiaomi.UserAgreementActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the page's part of the example app under Robolectric. It starts the app as the launcher does, then
 * runs the calls file named by -Dcalls, one line each: "SERVICE ACTION JSON-ARGS" goes through the app's
 * PluginManager as cordova.exec does, a single word clicks the view of that id name in the activity in
 * front, and "wait N" lets N seconds pass on the main looper. It prints each result sent back to the page
 * (callback id, status, message, kept), the activity in front when it changes or finishes, and each new toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /** All that was printed, in order. */
    public final List<String> out = new ArrayList<String>();
    /**
     * The activity last opened by open. Clicks and the PluginManager lookup go to it, and settle
     * replaces it whenever a new activity is started.
     */
    public Activity front;
    private PluginManager pluginManager;
    /**
     * One counter shared by all services, so ids read service name plus a running number. After
     * ADSMiCordova1 from setEventListener, the next exec on MiAds gets MiAds2.
     */
    private int callbackIds = 0;
    /**
     * Starts at the toast count when the runner is made, so a toast shown earlier is never
     * printed.
     */
    private int toasts = ShadowToast.shownToastCount();
    /**
     * Keeps a finishing front from being printed again on every later settle; open clears it for
     * the new front.
     */
    private boolean finished;

    @Test
    public void run() throws Exception {
        start();
        // Needs -Dcalls. Each non-blank line runs in order and is settled before the next, so a
        // line sees all effects of the one before.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.isBlank()) call(line);
        }
    }

    public ExampleRunner start() throws Exception {
        open(UserAgreementActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return this;
    }

    public ExampleRunner call(String line) throws Exception {
        print("> " + line);
        // Splits into at most three words so the JSON args, spaces and all, stay whole in
        // words[2]. "wait 5" gives two words, a bare "btnAccept" gives one.
        String[] words = line.trim().split("\\s+", 3);
        if (words[0].equals("wait")) {
            // Advances the looper clock and runs the tasks that fall due within N seconds, which
            // is what lets delayed events and cooldowns play out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(words[1])));
        } else if (words.length == 1) {
            // The name must exist as an id resource in the front activity's package.
            front.findViewById(front.getResources().getIdentifier(words[0], "id", front.getPackageName())).performClick();
        } else {
            // A missing third word sends empty args as "[]".
            pluginManager().exec(words[0], words[1], words[0] + ++callbackIds, words.length > 2 ? words[2] : "[]");
        }
        settle();
        return this;
    }

    /** The PluginManager of the Cordova page in front; what it sends back to the page is printed. */
    public PluginManager pluginManager() {
        if (pluginManager == null) {
            // The page's SystemWebView is looked up under view id 100; a front without it fails
            // here.
            final CordovaWebView webView = ((SystemWebView) front.findViewById(100)).getCordovaWebView();
            pluginManager = webView.getPluginManager();
            // Replaces PluginManager's private app field with a CordovaWebView proxy. The proxy
            // prints each sendPluginResult and forwards every call to the real web view, so what
            // the page receives is unchanged.
            ReflectionHelpers.setField(pluginManager, "app", Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendPluginResult")) {
                            PluginResult result = (PluginResult) args[0];
                            // args[1] is the callback id; the status int is an ordinal of
                            // PluginResult.Status and is printed by name, such as OK or ERROR.
                            print("< " + args[1] + " " + PluginResult.Status.values()[result.getStatus()] + " "
                                    + message(result) + (result.getKeepCallback() ? " kept" : ""));
                        }
                        return method.invoke(webView, args);
                    }));
        }
        return pluginManager;
    }

    /**
     * Multipart results, as the ad and SDK events send, print as a bracketed list of each part's
     * encoded message, recursing into nested parts, e.g. ["onShow",{...}].
     */
    private static String message(PluginResult result) {
        if (result.getMessageType() != PluginResult.MESSAGE_TYPE_MULTIPART) {
            return result.getMessage();
        }
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
            parts.add(message(result.getMultipartMessage(i)));
        }
        return "[" + String.join(",", parts) + "]";
    }

    private void open(Class<?> activity, Intent intent) throws Exception {
        // setup takes the activity through create, start, resume and visible before its effects
        // are settled.
        front = Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup().get();
        // A new page has its own PluginManager, so the cached one and its proxy must be rebuilt.
        pluginManager = null;
        finished = false;
        print("front: " + activity.getSimpleName());
        settle();
    }

    private void settle() throws Exception {
        // Runs only tasks already due; delayed ones wait for a "wait" line.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest text is printed, so two toasts within one settle print once.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Consumes one started intent. open settles again, so a chain of starts is followed one at
        // a time.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            open(Class.forName(next.getComponent().getClassName()), next);
        } else if (front.isFinishing() && !finished) {
            finished = true;
            print("finished: " + front.getClass().getSimpleName());
        }
    }

    /** How many printed lines hold this text. */
    public long printed(String text) {
        // Counts matching lines, not occurrences within a line.
        return out.stream().filter(line -> line.contains(text)).count();
    }

    private void print(String line) {
        System.out.println(line);
        out.add(line);
    }
}
