package com.peldadex.sdk;

import android.app.Application;

/**
 * The app's Application: hands itself to PeldaDexSDK, so the SDK's settings are loaded before the
 * game Activity starts.
 */
public class PeldaDexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PeldaDexSDK.getInstance().setApplication(this);
    }
}
