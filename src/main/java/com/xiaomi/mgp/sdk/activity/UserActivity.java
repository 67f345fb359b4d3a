/*
 * Chooses the view to show from the ViewsClassKey.CLASS_KEY string extra, passes this Activity and
 * its Intent to that view, and forwards every activity result to MiGameSdk.
 */
package com.xiaomi.mgp.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.plugins.view.VisitorView;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.mgp.sdk.view.UserAcquireView;
import com.xiaomi.mgp.sdk.view.UserLoginView;

/**
 * Hosts the user screens by view key: login, acquire (bind) and the visitor notice.
 */
public class UserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String key = getIntent().getStringExtra(ViewsClassKey.CLASS_KEY);
        if (ViewsClassKey.KEY_USER_ACQUIRE_VIEW.equals(key)) {
            setContentView(new UserAcquireView(this, getIntent()));
        } else if (ViewsClassKey.KEY_USER_VISITOR_VIEW.equals(key)) {
            setContentView(new VisitorView(this, getIntent()));
        } else {
            // Any other key, or no key at all, shows the login view.
            setContentView(new UserLoginView(this, getIntent()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reaching this Activity, such as request 51804, go to MiGameSdk, which tells the
        // user listeners and, after a successful init, the proxies.
        MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The screens close through their own buttons, which report the result.
    }
}
