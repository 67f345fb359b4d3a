package com.peldadex.sdk.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * md5 of the fields as "k=v&k=v" in key order, then the app key. "sign" and empty values are
     * left out, as the request carries no empty values.
     */
    public static String encStr(Map<String, String> map, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if ("sign".equalsIgnoreCase(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return EncryptUtils.md5(text + appKey);
    }
}
