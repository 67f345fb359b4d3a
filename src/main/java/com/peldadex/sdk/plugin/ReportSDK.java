/*
 * Holds the reporters for the current configuration and passes lifecycle calls to them. init
 * checks that the app ID and key are present, then adds TTReporter, GDTReporter and OneReporter to
 * the list in that order, each only when its settings are non-empty, and marks itself initialised.
 * ReportUtils reads isInited and the list to dispatch events.
 */
package com.peldadex.sdk.plugin;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.plugin.impl.BaseReporter;
import com.peldadex.sdk.plugin.impl.GDTReporter;
import com.peldadex.sdk.plugin.impl.OneReporter;
import com.peldadex.sdk.plugin.impl.TTReporter;
import com.peldadex.sdk.plugin.utils.ReportConfigs;

import java.util.ArrayList;

public class ReportSDK {
    /**
     * Shared instance, created lazily under the class lock.
     */
    private static ReportSDK mInstance = null;

    public static ReportSDK getInstance() {
        synchronized (ReportSDK.class) {
            if (null == mInstance) {
                synchronized (ReportSDK.class) {
                    mInstance = new ReportSDK();
                }
            }
        }
        return mInstance;
    }

    private boolean isInited = false;
    private boolean isDebugEnable = false;
    private boolean isLogEnable = false;

    private Application mApplication;

    private ReportConfigs mConfigs = null;
    private ArrayList<BaseReporter> reportersList = new ArrayList<>();

    public boolean isDebugEnable() {
        return isDebugEnable;
    }

    public void setDebugEnable(boolean debugEnable) {
        isDebugEnable = debugEnable;
    }

    public boolean isLogEnable() {
        return isLogEnable;
    }

    public void setLogEnable(boolean logEnable) {
        isLogEnable = logEnable;
    }

    public boolean isInited() {
        return isInited;
    }

    public ReportConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * Returns the list field itself, so callers iterate the same reporters init built.
     */
    public ArrayList<BaseReporter> getReportersList() {
        return reportersList;

    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * 初始化，按配置创建并初始化各上报器
     */
    public void init(Application application, ReportConfigs configs) {

        Log.d("ReportSDK","ReportConfigs -->" + configs.toString());

        // On an empty app ID or key only isInited is reset; the list, application and configs from
        // an earlier successful init stay, so lifecycle calls still reach those reporters while
        // ReportUtils refuses events.
        if(TextUtils.isEmpty(configs.getAppId()) || TextUtils.isEmpty(configs.getAppKey())){
            Log.e("ReportSDK","appId and appKey can not be empty,please check your init methods");
            isInited = false;
            return;
        }

        mApplication = application;
        // A later init replaces the reporters, so each one is in the list once.
        reportersList.clear();

        // The aid alone decides; the channel is passed through as read, even if empty.
        if(!TextUtils.isEmpty(configs.getToutiaoAid())){
            TTReporter ttReporter = TTReporter.getInstance();
            ttReporter.initReporter(configs.getToutiaoAid(),configs.getToutiaoChannel());
            reportersList.add(ttReporter);
        }

        // Both the action-set ID and the secret key are needed.
        if(!TextUtils.isEmpty(configs.getGDTActionSetID()) && !TextUtils.isEmpty(configs.getGDTAppSecretKey())){
            GDTReporter gdtReporter = GDTReporter.getInstance();
            gdtReporter.initReporter(configs.getGDTActionSetID(),configs.getGDTAppSecretKey());
            reportersList.add(gdtReporter);
        }

        if(!TextUtils.isEmpty(configs.getOneTrackAppId())){
            OneReporter oneReporter = OneReporter.getInstance();
            oneReporter.initReporter(configs.getOneTrackAppId(),configs.getOneTrackChannel());
            reportersList.add(oneReporter);
        }

        // Set even when no reporter was added; ReportUtils then logs that none can be used.
        isInited = true;
        mConfigs = configs;
        Log.d("ReportSDK","ReportersMap -->" + reportersList.toString());
    }

    /**
     * Activity onPause周期性调用
     */
    void onPause() {
        Log.d("ReportSDK","ReportSDK call onPause");
        // No isInited check: the loop runs over the current list, which is empty before the first
        // successful init.
        for (BaseReporter reporter: reportersList) {
            reporter.onPause();
        }
    }

    /**
     * Activity onResume周期性调用
     */
    void onResume() {
        Log.d("ReportSDK","ReportSDK call onResume");
        for (BaseReporter reporter: reportersList) {
            reporter.onResume();
        }
    }

    /**
     * Application onDestory 周期性调用
     */
    void onDestory(){
        Log.d("ReportSDK","ReportSDK call onDestory");
        for (BaseReporter reporter: reportersList) {
            reporter.onDestory();
        }
    }
}
