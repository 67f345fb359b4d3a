package com.peldadex.sdk.base;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.log.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Creates the plugins that assets/peldadex_plugin_config.properties names, one class per plugin
 * type.
 */
public class PluginFactory {

    public static final int TYPE_PAY = 2;
    public static final int TYPE_SHARE = 3;
    public static final int TYPE_POINTS = 4;

    private static final String CONFIG_FILE = "peldadex_plugin_config.properties";

    private static PluginFactory instance;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /** A new plugin of the type, or null when the settings name none or it can't be made. */
    public Object initPlugin(int type) {
        String name = null;
        try {
            Properties plugins = new Properties();
            InputStream in = PeldaDexSDK.getInstance().getApplication().getAssets().open(CONFIG_FILE);
            plugins.load(in);
            in.close();
            name = plugins.getProperty(String.valueOf(type));
            if (name == null) {
                Log.d("PeldaDexSDK", "no plugin of type " + type);
                return null;
            }
            return Class.forName(name.trim()).newInstance();
        } catch (Exception e) {
            Log.e("PeldaDexSDK", "can not make the plugin " + name + " of type " + type, e);
            return null;
        }
    }
}
