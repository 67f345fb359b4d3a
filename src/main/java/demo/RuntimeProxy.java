/*
 * Answers the engine's laya_get_value lookups for one activity. Only the key "CacheDir" yields a
 * value, the absolute path of its cache directory; every other key is logged and gets null.
 */
package demo;

import android.app.Activity;
import android.util.Log;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * What the engine asks of this activity: its cache folder.
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equals(key)) {
            return mActivity.getCacheDir().getAbsolutePath();
        }
        Log.d("RuntimeProxy", "no value for " + key);
        return null;
    }
}
