/*
 * Reads the device's OAID by choosing a maker-specific id provider from the manufacturer string
 * and asking it once. Any exception from a provider is logged and ends in an empty result, so
 * callers always get a string and never null.
 */
package com.peldadex.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.xiaomi.onetrack.oaid.AsusDidProvider;
import com.xiaomi.onetrack.oaid.GenericDidProvider;
import com.xiaomi.onetrack.oaid.HeytapDidProvider;
import com.xiaomi.onetrack.oaid.HuaweiDidProvider;
import com.xiaomi.onetrack.oaid.MeizuDidProvider;
import com.xiaomi.onetrack.oaid.NubiaDidProvider;
import com.xiaomi.onetrack.oaid.OppoDidProvider;
import com.xiaomi.onetrack.oaid.SamsungDidProvider;
import com.xiaomi.onetrack.oaid.ZuiDidProvider;

import java.util.Locale;

/**
 * Gets the device's OAID from the id service of its maker.
 */
public class IdentifierManager {

    /**
     * Picks the provider by Build.MANUFACTURER; other makers ask the generic MSA supplier. Gives
     * "" when no service answers. The binder services connect on the main thread, so call this
     * from a worker thread.
     */
    public static String getOAID(Context context) {
        String oaid = null;
        try {
            // String.valueOf turns a null manufacturer into "null", which falls to the default
            // case. Locale.ROOT keeps the lowercasing independent of the device language; for
            // example, HUAWEI becomes huawei.
            switch (String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT)) {
                case "huawei":
                case "honor":
                    oaid = new HuaweiDidProvider().getOaid(context);
                    break;
                case "samsung":
                    oaid = new SamsungDidProvider().getOaid(context);
                    break;
                case "lenovo":
                case "motorola":
                case "zuk":
                    oaid = new ZuiDidProvider().getOaid(context);
                    break;
                case "asus":
                    oaid = new AsusDidProvider().getOaid(context);
                    break;
                case "oppo":
                    oaid = new OppoDidProvider().getOaid(context);
                    break;
                case "oneplus":
                case "realme":
                    oaid = new HeytapDidProvider().getOaid(context);
                    break;
                case "meizu":
                    oaid = new MeizuDidProvider().getOaid(context);
                    break;
                case "nubia":
                    oaid = new NubiaDidProvider().getOaid(context);
                    break;
                default:
                    // Any maker not listed above, including an unknown one, uses the generic
                    // provider.
                    oaid = new GenericDidProvider().getOaid(context);
            }
        } catch (Exception e) {
            // Only the exception's text is logged, not its stack trace.
            Log.e("PeldaDexSDK", "IdentifierManager getOAID failed: " + e);
        }
        // A provider that answers null is treated the same as a failure.
        return oaid == null ? "" : oaid;
    }
}
