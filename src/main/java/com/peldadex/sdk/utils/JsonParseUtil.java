package com.peldadex.sdk.utils;

import org.json.JSONObject;

public class JsonParseUtil {

    /** The server sends flags as true/false, 1/0 or their text; a missing key is false. */
    public static boolean getBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }
}
