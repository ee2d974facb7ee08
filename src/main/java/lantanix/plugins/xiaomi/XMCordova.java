/*
 * Bridges a Cordova app's JavaScript to the MiCommplatform game SDK. pluginApplicationInitialize
 * must run at application start: it reads the app id and key from manifest meta-data, keeps the id
 * in a static field and starts SDK initialization, whose callback sets the flag that login checks.
 * execute sends JS actions to login, purchase and exit, which call the SDK and answer through the
 * action's callback. Login results and errors go instead to the callback stored by
 * setEventListener, as keep-alive events, so JS must register that listener before logging in to
 * receive them.
 */
package lantanix.plugins.xiaomi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XMCordova extends CordovaPlugin {
    private static final String TAG = "XMCordova";
    private static final String SDK_NAME = "xiaomi";

	public static boolean miSplashEnd = false;
	/**
	 * Set by the SDK init listener; until then login rejects with -401. Being static, it outlives
	 * plugin instances and page reloads.
	 */
	private static boolean sInitSucceeded = false;
    /**
     * Manifest app id saved at application start and sent as appid in login events and as the buy
     * info's cp user info in purchases; it stays null if initialization returned early.
     */
    private static String mMiAppID;
    /**
     * Callback from the most recent setEventListener call, kept open for repeated events and
     * cleared in onReset.
     */
    private CallbackContext m_eventCallbackContext = null;

    public static void pluginApplicationInitialize(Application application) {
        String appid;
        String appkey;
        PackageInfo packageInfo = null;
        try {
            packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_META_DATA);

			ApplicationInfo appInfo=packageInfo.applicationInfo;
            // metaData is the manifest's meta-data Bundle; the code expects both keys to be
            // present as string values, since they are trimmed below.
            appid = appInfo.metaData.getString("LANTANIX_MISDK_APP_ID");
            appkey = appInfo.metaData.getString("LANTANIX_MISDK_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info can't be found, the SDK is never initialized and login keeps
            // failing with -401.
            return;
        }

        appid = appid.trim();
        appkey = appkey.trim();

        mMiAppID = appid;

        MiAppInfo miInfo = new MiAppInfo();
        miInfo.setAppId(appid);
        miInfo.setAppKey(appkey);
        // Init runs asynchronously; sInitSucceeded becomes true only once the listener's
        // finishInitProcess fires.
        MiCommplatform.Init(application, miInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> arg0, int resultCode) {
                sInitSucceeded = true;
            }

			@Override
			public void onMiSplashEnd() {
			}

        });
    }
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("setEventListener")) {
            // The callback is not answered here; it stays pending until raiseJSEvent sends
            // keep-alive results through it.
            m_eventCallbackContext = callbackContext;
            return true;
        }

        if (action.equals("setRoleData")) {
            return true;
        }

        if (action.equals("exit")) {
            exit(args, callbackContext);
            return true;
        }

        if (action.equals("login")) {
            login(args, callbackContext);
            return true;
        }

        if (action.equals("purchase")) {
            purchase(args, callbackContext);
            return true;
        }
        if (action.equals("init")) {
            init(args, callbackContext);
            return true;
        }
        if (action.equals("completeTransaction")) {
            completeTransaction(args, callbackContext);
            return true;
        }
        return false;
    }

    private void init(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Resolves at once; the SDK setup itself happens in pluginApplicationInitialize.
        callbackContext.success();
    }
    private void login(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(!sInitSucceeded) {
            // The call fails with -401 at once, and an onError event with the same code follows
            // about a second later through the event listener.
            callbackContext.error(-401);
            // 给一点错误提示

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    raiseJSError(-401, "login failed:sdk not yet initialized, wait for 1 second");
                }
            }, 1000L);
            return;
        }
        JSONObject arg = args.optJSONObject(0);
        // Agreement and permission requests go to the SDK before login only when the first
        // argument is an object with userAgreementAccepted true; a missing or non-object argument
        // skips them.
        if(arg != null && arg.optBoolean("userAgreementAccepted", false)) {
          MiCommplatform.getInstance().onUserAgreed(cordova.getActivity());
          MiCommplatform.getInstance().requestPermission(cordova.getActivity());
        }

        MiCommplatform.getInstance().miLogin(cordova.getActivity(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                if (code == -12) {
                    raiseJSError(-401,"MI_XIAOMI_PAYMENT_ERROR_CANCEL");
                } else if (code != 0) {
                    raiseJSError(-401,"MI_ERROR_LOGIN");
                } else {
                    String uid = accountInfo.getUid();
                    String sessionId = accountInfo.getSessionId();

                    Map<String, String> dict = new HashMap<String, String>(4);
                    dict.put("sdkName", SDK_NAME);
                    dict.put("session", sessionId);
                    dict.put("uid", uid);
                    dict.put("appid", mMiAppID);

                    raiseJSEvent("onLogin", dict);
                }
            }
        });
    }

    private void purchase(JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Expects args shaped like [[roleNo, cpOrderID, amount]]; a missing entry throws
        // JSONException out of execute.
        JSONArray arguments = args.getJSONArray(0);

        String roleNo = arguments.getString(0);
        String cpOrderID = arguments.getString(1);
        String amount = arguments.getString(2);


        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(cpOrderID);
        miBuyInfo.setCpUserInfo(mMiAppID);
        // amount must be a decimal integer string, for example "600" gives 600; any other text
        // throws NumberFormatException.
        miBuyInfo.setAmount(Integer.parseInt(amount));
        // Of the extra info, only the role id carries a value; every other field is sent as an
        // empty string.
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", "");
        mBundle.putString("vip", "");
        mBundle.putString("lv", "");
        mBundle.putString("partyName", "");
        mBundle.putString("roleName", "");
        mBundle.putString("roleId", roleNo);//角色ID
        mBundle.putString("serverName", "");
        miBuyInfo.setExtraInfo(mBundle); //设置透传参数

        MiCommplatform.getInstance().miUniPay(cordova.getActivity(), miBuyInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {

                if (code == -18004) { //取消支付
                    Log.e(TAG, "支付取消，cpOrderID:" + cpOrderID);
                    if (callbackContext != null) {
                        PluginResult pluginResult1 = new PluginResult(PluginResult.Status.ERROR, -210);
                        PluginResult pluginResult2 = new PluginResult(PluginResult.Status.ERROR, "支付取消");
                        ArrayList<PluginResult> list = new ArrayList<PluginResult>(2);
                        list.add(pluginResult1);
                        list.add(pluginResult2);

                        PluginResult pluginResult3 = new PluginResult(PluginResult.Status.ERROR, list);
                        callbackContext.sendPluginResult(pluginResult3);
                    }
                } else if (code != 0) { //支付失败
                    Log.e(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + code);
                    if (callbackContext != null) {
                        PluginResult pluginResult1 = new PluginResult(PluginResult.Status.ERROR, -220);
                        PluginResult pluginResult2 = new PluginResult(PluginResult.Status.ERROR, code);
                        ArrayList<PluginResult> list = new ArrayList<PluginResult>(2);
                        list.add(pluginResult1);
                        list.add(pluginResult2);

                        PluginResult pluginResult3 = new PluginResult(PluginResult.Status.ERROR, list);
                        callbackContext.sendPluginResult(pluginResult3);
                    }
                } else { //支付成功
                    callbackContext.success("ok");
                }
            }
        });
    }


    private void completeTransaction(JSONArray args, CallbackContext callbackContext) throws JSONException {
    }

    @Override
    public void onReset() {
        super.onReset();

        // Dropping the stored callback on page reset stops raiseJSEvent from posting to the old
        // page; the new page must call setEventListener again.
        if (m_eventCallbackContext != null) {
            m_eventCallbackContext = null;
        }
    }

    private void raiseJSEvent(String eventName, Map<String, String> msgMap) {
        // Events are dropped silently when no listener is registered.
        if (m_eventCallbackContext == null) return;

        // The event goes out as a multipart OK result: first the event name, then the map as a
        // JSON object when one is given.
        PluginResult res1 = new PluginResult(PluginResult.Status.OK, eventName);
        ArrayList<PluginResult> batchList = new ArrayList<PluginResult>(2);
        batchList.add(res1);
        if(msgMap != null) {
            JSONObject json = new JSONObject(msgMap); // 空对象不传入
            PluginResult res2 = new PluginResult(PluginResult.Status.OK, json);
            batchList.add(res2);
        }
        PluginResult res3 = new PluginResult(PluginResult.Status.OK, batchList);
        // Keeping the callback lets the same listener receive later events instead of being used
        // up by this one.
        res3.setKeepCallback(true);

        m_eventCallbackContext.sendPluginResult(res3);
    }

    private void raiseJSError(int errCode, String errMessage) {
        Map<String, String> dict = new HashMap<String, String>(2);
        // errCode is sent as a string, so -401 becomes "-401".
        dict.put("errCode", Integer.toString(errCode));
        dict.put("errMessage", errMessage);

        raiseJSEvent("onError", dict);
    }

    private void exit(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        MiCommplatform.getInstance().miAppExit(cordova.getActivity(), new OnExitListner() {//退出游戏通知

            @Override
            public void onExit(int code) {
                // On code 10001 the host activity is finished on the UI thread and the exit
                // callback is left unanswered; any other code resolves it with success.
                if (10001 == code) {
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cordova.getActivity().finish();
                        }
                    });
                }else{
                    callbackContext.success();
                }
            }
        });
    }


}
