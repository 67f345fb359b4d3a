/*
 * Chooses the content view from the view key in the starting intent and passes the intent on so
 * the view can read its request. An unknown or missing key falls back to the common view. Activity
 * results go to RealnameProxy with this activity, or to MiGameSdk, by request code. Back presses
 * do nothing.
 */
package com.xiaomi.mgp.sdk.plugins.protection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionCommonView;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionRegisterView;
import com.xiaomi.mgp.sdk.plugins.protection.view.ProtectionVisitorView;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

/**
 * Hosts the protection notices by view key; the real-name pages' results (8100 login, 8200 pay)
 * go to RealnameProxy, the others to MiGameSdk.
 */
public class ProtectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);
        if (ViewsClassKey.KEY_PROTECTION_REGISTER.equals(key)) {
            setContentView(new ProtectionRegisterView(this, getIntent()));
        } else if (ViewsClassKey.KEY_PROTECTION_VISITOR.equals(key)) {
            setContentView(new ProtectionVisitorView(this, getIntent()));
        } else {
            // Covers KEY_PTOTECTION_COMMON as well as any other or null key.
            setContentView(new ProtectionCommonView(this, getIntent()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a result with code 8200 goes to RealnameProxy, while code 8300 goes to
        // MiGameSdk.
        if (requestCode == 8100 || requestCode == 8200) {
            RealnameProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else {
            MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Leaving out super.onBackPressed is what keeps the activity open when Back is pressed.
     */
    @Override
    public void onBackPressed() {
        // A notice is answered through its buttons only.
    }
}
