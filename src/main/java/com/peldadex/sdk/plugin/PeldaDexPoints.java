package com.peldadex.sdk.plugin;

import android.os.Handler;
import android.os.HandlerThread;

import com.peldadex.sdk.IPoint;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.verify.UToken;

import org.json.JSONObject;

/**
 * Facade over the points (ad report) plugin; does nothing when the settings name none.
 */
public class PeldaDexPoints {

    private static PeldaDexPoints instance;

    private IPoint pointPlugin;

    public static PeldaDexPoints getInstance() {
        if (instance == null) {
            instance = new PeldaDexPoints();
        }
        return instance;
    }

    public void init() {
        pointPlugin = (IPoint) PluginFactory.getInstance().initPlugin(PluginFactory.TYPE_POINTS);
        if (pointPlugin != null) {
            // onInit waits for the device id service, whose connection arrives on the main
            // thread, and posts its request from a thread with a Looper: it gets a thread of its own.
            final IPoint plugin = pointPlugin;
            HandlerThread worker = new HandlerThread("PeldaDexPoints");
            worker.start();
            new Handler(worker.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    plugin.onInit();
                }
            });
        }
    }

    public void reportRegister(UToken token, boolean result) {
        if (pointPlugin != null) {
            pointPlugin.onRegister(token, result);
        }
    }

    public void reportLogin(UToken token, boolean result) {
        if (pointPlugin != null) {
            pointPlugin.onLoginFinished(token, result);
        }
    }

    public void reportPurchase(PayParams data, boolean result) {
        if (pointPlugin != null) {
            pointPlugin.onPurchaseFinished(data, result);
        }
    }

    public void reportCustom(String eventId, JSONObject json) {
        if (pointPlugin != null) {
            pointPlugin.reportCustom(eventId, json);
        }
    }

    public void onPause() {
        if (pointPlugin != null) {
            pointPlugin.onPause();
        }
    }

    public void onResume() {
        if (pointPlugin != null) {
            pointPlugin.onResume();
        }
    }

    public void onDestroy() {
        if (pointPlugin != null) {
            pointPlugin.onDestory();
        }
    }
}
