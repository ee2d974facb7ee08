/*
 * Gates app start on a one-time privacy agreement. On first launch it shows an agreement layout
 * filled from a bundled asset. Once the user accepts, or if the asset can't be read, it tells the
 * MiCommplatform SDK the user agreed, starts the package's MainActivity and finishes itself.
 * Acceptance is stored as a boolean in default SharedPreferences, so later launches go straight to
 * MainActivity. Layout and view ids are looked up by name at runtime rather than through generated
 * R constants.
 */
package lantanix.plugins.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.io.IOException;
import java.io.InputStream;

public class UserAgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkUserStatus();
    }

    /**
     * Resolves a resource by name at runtime; getIdentifier returns 0 when no such resource exists
     * in this package.
     */
    private int getResLayout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    private int getResId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    /**
     * Boolean key in default SharedPreferences, written only by saveUserStatus and read in
     * checkUserStatus, so renaming it makes users who already agreed see the agreement again.
     */
    static final String STATUS_STORAGE_KEY = "PRIV_AGREEMENT_AGREED_FOR_MI_SDK";

    private void checkUserStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean agreed = sp.getBoolean(STATUS_STORAGE_KEY, false);

        if(agreed) {
            continueLoadCordova();
        } else {
            // The layout must be set before waitForUserAgree, because loadDocument finds its views
            // with findViewById.
            setContentView(getResLayout("activity_user_agreement"));
            waitForUserAgree();
        }
    }

    private void saveUserStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes asynchronously, and onAccept moves on to continueLoadCordova without
        // waiting for it.
        sp.edit()
            .putBoolean(STATUS_STORAGE_KEY, true)
            .apply();
    }

    private void waitForUserAgree() {
        if(!loadDocument()) { // 忽略协议
            continueLoadCordova();
        }
    }

    private boolean loadDocument() {
        // A null result means the asset could not be opened or read, and the caller then skips the
        // agreement screen.
        String content = LoadData("privacy_agreement.txt");

        if(content == null) {
            return false;
        }
        
        final TextView conTxt = findViewById(getResId("editTextAgreement")); // 控件请勿再改名
        conTxt.setText(content);
        conTxt.setMovementMethod(new ScrollingMovementMethod());

        final TextView milink = findViewById(getResId("txtMiLink"));
        milink.setMovementMethod(new LinkMovementMethod());

        final View grpWnd = findViewById(getResId("grpWnd"));
        // Returning true leaves the activity open, showing the agreement until onAccept runs.
        grpWnd.setVisibility(View.VISIBLE);
        return true;
    }

    private void continueLoadCordova() {
        MiCommplatform.getInstance().onUserAgreed(this);        
        String launcherName = getApplicationContext().getPackageName() + ".MainActivity"; // 项目包名+主活动名称MainActivity
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext().getPackageName(), launcherName);
        startActivity(intent);        
        // finish removes this activity from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    public void onAccept(View view) {
        saveUserStatus();
        continueLoadCordova();
    }

    public void onDecline(View view) {
        // Declining only shows a toast and stores nothing, so the screen stays and the agreement
        // appears again on the next launch.
        Toast.makeText(this, "需同意才能进入游戏", Toast.LENGTH_SHORT).show();
    }

    public String LoadData(String fileName) {
        String res = null;
        try{
            InputStream in = getAssets().open(fileName);

            byte[] buffer =new byte[in.available()];
            in.read(buffer);
            in.close();

            res = new String(buffer);
        } catch(IOException e) {
            // 读取失败时返回 null
        }

        return res;
    }
}
