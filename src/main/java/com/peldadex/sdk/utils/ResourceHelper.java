package com.peldadex.sdk.utils;

import android.content.Context;

public class ResourceHelper {

    /**
     * Text of the string resource named "R.string.name" (or "name"), looked up by name in the
     * app's package. Text that names no resource is handed back as it is.
     */
    public static String getStringByIdentifier(Context context, String name) {
        String resName = name.startsWith("R.string.") ? name.substring("R.string.".length()) : name;
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }
}
