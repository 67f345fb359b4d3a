/*
 * Static entry points that send one event to every reporter ReportSDK holds. Each method first
 * checks that ReportSDK is initialised and that its list is not empty, and logs an error and
 * returns if either check fails. Otherwise it calls the matching IReporter method on each reporter
 * in list order, with the arguments unchanged.
 */
package com.peldadex.sdk.plugin;

import android.util.Log;

import org.json.JSONObject;

public class ReportUtils {
    /**
     * An event dropped by either check is not queued or retried; it is simply lost.
     */
    public static void reportRegister(String userId,boolean result){
        if(!ReportSDK.getInstance().isInited()){
            Log.e("ReportSDK","please call ReportSDK.init() first");
            return;
        }

        if(ReportSDK.getInstance().getReportersList().isEmpty()){
            Log.e("ReportSDK","no reporter can be used please check your configs");
            return;
        }

        // Reporters run one after another on the caller's thread; an exception from one stops the
        // ones after it.
        for (IReporter reporter: ReportSDK.getInstance().getReportersList()) {
            reporter.reportRegister(userId, result);
        }
    }

    public static void reportLogin(String userId,boolean result){
        if(!ReportSDK.getInstance().isInited()){
            Log.e("ReportSDK","please call ReportSDK.init() first");
            return;
        }

        if(ReportSDK.getInstance().getReportersList().isEmpty()){
            Log.e("ReportSDK","no reporter can be used please check your configs");
            return;
        }

        for (IReporter reporter: ReportSDK.getInstance().getReportersList()) {
            // userId may be null here, since PointsProxy passes null for a failed or missing login
            // token.
            reporter.reportLogin(userId, result);
        }
    }


    public static void reportPurchase(String productDesc, String productName, String productId, int buyNum, String channel,
                                      String currencyType, int amountCents, String orderId, boolean result){
        if(!ReportSDK.getInstance().isInited()){
            Log.e("ReportSDK","please call ReportSDK.init() first");
            return;
        }

        if(ReportSDK.getInstance().getReportersList().isEmpty()){
            Log.e("ReportSDK","no reporter can be used please check your configs");
            return;
        }

        // amountCents is a whole count of the smallest currency unit as computed by PointsProxy;
        // for example, a price of 6.0 arrives as 600.
        for (IReporter reporter: ReportSDK.getInstance().getReportersList()) {
            reporter.reportPurchase(productDesc, productName, productId,
                    buyNum, channel, currencyType,amountCents, orderId, result);
        }
    }

    public static void reportQuit(){
        if(!ReportSDK.getInstance().isInited()){
            Log.e("ReportSDK","please call ReportSDK.init() first");
            return;
        }

        if(ReportSDK.getInstance().getReportersList().isEmpty()){
            Log.e("ReportSDK","no reporter can be used please check your configs");
            return;
        }

        for (IReporter reporter: ReportSDK.getInstance().getReportersList()) {
            reporter.reportQuit();
        }
    }


    public static void reportCustom(String eventName, JSONObject eventData){
        if(!ReportSDK.getInstance().isInited()){
            Log.e("ReportSDK","please call ReportSDK.init() first");
            return;
        }

        if(ReportSDK.getInstance().getReportersList().isEmpty()){
            Log.e("ReportSDK","no reporter can be used please check your configs");
            return;
        }

        for (IReporter reporter: ReportSDK.getInstance().getReportersList()) {
            // The same JSONObject reference is handed to every reporter.
            reporter.reportCustom(eventName, eventData);
        }
    }

}
