package demo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import layaair.game.browser.ConchJNI;

/**
 * The bridge between the game's JS side and the shell. JS calls the static methods by name from the
 * engine's thread; they run on the activity's UI thread. The shell sets the flags and hands results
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

    /** Takes the splash down once the game has loaded. */
    public static void hideSplash() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismiss();
            }
        });
    }

    public static void login() {
        if (canUseSDKFlag) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainActivity.login();
                }
            });
        }
    }

    public static void touristLogin() {
        if (canUseSDKFlag && canTouristLoginFlag) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainActivity.touristLogin();
                }
            });
        }
    }

    public static void bindTouristLogin() {
        if (canUseSDKFlag) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMainActivity.bindTouristLogin();
                }
            });
        }
    }

    /** A JSON that MainActivity.pay refuses is logged and goes no further. */
    public static void pay(final String json) {
        if (canUseSDKFlag) {
            mMainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMainActivity.pay(json);
                    } catch (JSONException | ClassCastException e) {
                        Log.e("JSBridge", "pay refused " + json, e);
                    }
                }
            });
        }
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
