package com.peldadex.sdk.manager;

import android.content.Context;

/**
 * 设备标识: the OAID of this device, "" where no provider answers.
 */
public class IdentifierManager {

    public static String getOAID(Context context) {
        return "";
    }
}
