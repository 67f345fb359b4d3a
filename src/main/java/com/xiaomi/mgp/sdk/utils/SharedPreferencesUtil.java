/*
 * A lazily created singleton whose getters and savers go straight to one private preferences file.
 * The file is looked up again on every call through MiGameSdk's context, and nothing is cached, so
 * MiGameSdk must hold a context before any call.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mgp.sdk.MiGameSdk;

/**
 * SDK 本地数据（登录状态、用户、游客时长），存于游戏 Activity 所属应用的 SharedPreferences
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "migame_sdk";
    private static SharedPreferencesUtil mInstance;

    /**
     * Creates the instance on the first call, inside the class lock. Later calls return it without
     * locking.
     */
    public static SharedPreferencesUtil getInstance() {
        if (mInstance == null) {
            synchronized (SharedPreferencesUtil.class) {
                if (mInstance == null) {
                    mInstance = new SharedPreferencesUtil();
                }
            }
        }
        return mInstance;
    }

    private SharedPreferences preferences() {
        return MiGameSdk.getInstance().getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 未保存的键读作空串
     */
    public String getString(String key) {
        return preferences().getString(key, "");
    }

    /**
     * Unlike getString, these getters return the caller's default for a missing key.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void saveString(String key, String value) {
        // apply updates memory at once and writes to disk later, so an immediate read sees the
        // value but a crash right afterwards can lose it.
        preferences().edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }
}
