/*
 * Shows the user center as a CenterView and forwards every activity result that reaches this
 * screen to the SDK singleton.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.view.CenterView;

/**
 * Hosts the user center.
 */
public class UserCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code from this activity and its launching intent, so the caller's
        // extras reach it.
        setContentView(new CenterView(this, getIntent()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded after the base call, so the SDK sees each result that returns
        // here.
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
