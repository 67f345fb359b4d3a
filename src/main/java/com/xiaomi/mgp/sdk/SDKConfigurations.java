/*
 * Reads a JSON object from an asset file once, at construction, and keeps each top-level value as
 * text so that the getters convert it on demand. If the file cannot be read or parsed, the failure
 * is logged and the map stays empty, so every getter returns its default.
 */
package com.xiaomi.mgp.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK 配置，读自 assets 下的 osdk.json，每项以文本保存在 configMap
 */
public class SDKConfigurations {
    private static final String CONFIG_FILE = "osdk.json";

    private Map<String, String> configMap = new HashMap<>();

    public SDKConfigurations(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays are stored as their JSON text and numbers in string
                // form, so 123 becomes "123".
                configMap.put(key, json.get(key).toString());
            }
        } catch (Exception e) {
            Log.e("MiGameSDK", "read " + CONFIG_FILE + " failed", e);
        }
    }

    /**
     * 未配置的项为 null
     */
    public String getString(String key) {
        return configMap.get(key);
    }

    /**
     * 未配置或不是数字的项为 0
     */
    public int getInt(String key) {
        // The long is cast to int, so a value beyond int range wraps: 4294967297 becomes 1.
        return (int) getLong(key);
    }

    public long getLong(String key) {
        try {
            // A missing key throws NullPointerException and a non-number throws
            // NumberFormatException; both are caught as RuntimeException and give 0. trim lets "
            // 42 " parse as 42.
            return Long.parseLong(configMap.get(key).trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }
}
