package com.peldadex.sdk.distributor.report;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * The device facts that go with every PeldaDex request, and the report settings.
 */
public class ReporterUtils {

    private static Context mContext;

    /** The report URLs are for the report service; the device facts need only the context. */
    public static void init(Context context, String appId, String reportGetUrl, String reportPostUrl, String reportHost) {
        mContext = context.getApplicationContext();
    }

    public static String acquireOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String acquireDeviceName() {
        return Build.MODEL;
    }

    public static String acquireAndroidID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String acquireMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /** No phone id is read (it needs a permission): the device id is the Android id. */
    public static String acquireDeviceId(Context context) {
        return acquireAndroidID(context);
    }

    public static String acquireUniqueID(Context context) {
        return PeldaDexVisitorID.getVisitorID();
    }

    public static String getDeviceId() {
        return acquireDeviceId(mContext);
    }

    public static String getAndroidId() {
        return acquireAndroidID(mContext);
    }

    public static String getLang() {
        return Locale.getDefault().toString();
    }

    /** No location is read. */
    public static String getLocation() {
        return "";
    }

    public static String getUaWithURLEncode() {
        try {
            return URLEncoder.encode("Android " + Build.VERSION.RELEASE + "; " + Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String getUuid() {
        return PeldaDexVisitorID.getVisitorID();
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
