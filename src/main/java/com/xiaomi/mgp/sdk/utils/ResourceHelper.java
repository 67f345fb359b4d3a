package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name, as "R.type.name" or by a string's bare name.
 */
public class ResourceHelper {

    /**
     * @param name a reference such as "R.layout.migame_view_user_login"
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getStringByIdentifier(Context context, String name) {
        return context.getString(getIdentifier(context, name));
    }

    public static String getString(Context context, String name) {
        return getStringByIdentifier(context, "R.string." + name);
    }
}
