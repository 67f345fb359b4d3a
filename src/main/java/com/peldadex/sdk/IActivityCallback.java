package com.peldadex.sdk;

import android.content.Intent;

/**
 * The game Activity's events, which PeldaDexSDK hands to every plugin that registered with
 * setActivityCallback.
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
