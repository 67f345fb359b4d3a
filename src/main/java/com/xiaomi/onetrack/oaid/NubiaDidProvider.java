/*
 * Asks a content provider for the ID through its "getOAID" call method. The returned "id" is
 * accepted only when the bundle's "code" is 0. Any other code, a missing bundle or any exception
 * leaves "".
 */
package com.xiaomi.onetrack.oaid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NubiaDidProvider {
    public String getOaid(Context context) {
        String oaid = "";
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        try {
            Bundle bundle;
            // Above API 17 the call goes through a ContentProviderClient. That client is closed
            // with close() on API 24 and later, and with release() before that.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
                try {
                    // If no provider matches the URI, client is null and this call throws. The
                    // outer catch handles it, so the result is "".
                    bundle = client.call("getOAID", null, null);
                } finally {
                    if (client != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            client.close();
                        } else {
                            client.release();
                        }
                    }
                }
            } else {
                bundle = context.getContentResolver().call(uri, "getOAID", null, null);
            }
            // The default of -1 makes a missing "code" count as failure. A null bundle throws here
            // and is caught, leaving "".
            if (bundle.getInt("code", -1) == 0) {
                // Can be null if the bundle has no "id" entry.
                oaid = bundle.getString("id");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return oaid;
    }
}
