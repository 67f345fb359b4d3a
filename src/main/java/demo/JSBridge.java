package demo;

import android.util.Log;

import org.json.JSONObject;

import layaair.game.browser.ConchJNI;

/**
 * The bridge between the game's JS side and the shell. The shell sets the flags and hands results
 * to JS by name.
 */
public class JSBridge {

    /** Set by MainActivity.onCreate before the engine starts. */
    public static MainActivity mMainActivity = null;

    /** True once the SDK's init succeeded. */
    public static boolean canUseSDKFlag = false;

    /** The server's answer to whether tourist login is allowed. */
    public static boolean canTouristLoginFlag = false;

    /**
     * Hands the latest battery reading to JS as "level|status", level in whole percent.
     */
    public static void getBattery() {
        callBackJS("batteryCallBack", MainActivity.level + "|" + MainActivity.status);
    }

    /**
     * Calls the JS function name with value as its one string argument, e.g.
     * loginCallBack("abc|42").
     */
    public static void callBackJS(String name, String value) {
        String script = name + "(" + JSONObject.quote(value) + ")";
        Log.d("JSBridge", "callBackJS " + script);
        ConchJNI.RunJS(script);
    }
}
