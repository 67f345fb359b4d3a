/*
 * Hosts a full-screen game view from an engine plugin and connects an external platform SDK to the
 * activity lifecycle. onCreate shows a splash, builds the engine view, registers a battery
 * receiver and starts SDK initialisation. SDK callbacks then pass login results, feature flags and
 * battery data to JSBridge, which the game script reads. Each lifecycle hook forwards to the SDK
 * singleton, and pause, resume and destroy also reach the engine once isLoad is set. An update
 * path checks the network, may run an APK updater, and on success rebuilds the engine; login,
 * tourist and pay entry points delegate to the platform singleton.
 */
package demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.SDKTools;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.platform.PeldaDexExitListener;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;

import java.io.InputStream;
import java.util.Map;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity {

    /**
     * Engine plugin created in initEngine; it stays null until then, which is why lifecycle hooks
     * check isLoad before using it.
     */
    private IPlugin mPlugin = null;
    /**
     * Runtime proxy handed to the plugin before game_plugin_init, so the engine has its host
     * bridge in place when it starts.
     */
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Set to true only after initEngine has installed the engine view, so pause, resume and
     * destroy never call into a null plugin.
     */
    boolean isLoad = false;
    /**
     * Request code that settingNetwork passes to startActivityForResult; onActivityResult matches
     * it to rerun the update check when the user comes back from settings.
     */
    public static final int AR_CHECK_UPDATE = 1;

    boolean isExit = false;


    /**
     * User ID from the last successful login callback; it is empty until then, and
     * bindTouristLogin sends whatever value it holds.
     */
    private String mUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set, and initEngine
        // calls setContentView later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The static handle lets JSBridge reach this activity; it is set before the engine starts,
        // so script calls made during startup can already find it.
        JSBridge.mMainActivity = this;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        initEngine();

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery-changed is a sticky broadcast, so the receiver runs at once with the current
        // state and then on each change; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter); // 注册

        // SDK init runs after the engine view exists; its success callback starts the
        // tourist-login check.
        initSDK();

    }

    /**
     * Creates the proxy and plugin, applies options, initialises the engine and installs its view
     * as the content. The proxy and options are set before game_plugin_init so they apply when it
     * runs, and isLoad flips only at the end.
     */
    public void initEngine() {
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl", "https://res.demo-game.example/release/app.html");

        mPlugin.game_plugin_init(3);
        setContentView(mPlugin.game_plugin_get_view());
        isLoad = true;
    }

    /**
     * Returns true without checking when the config turns network checks off. Otherwise it returns
     * true only if an active network exists and is both available and connected, so a null active
     * network gives false.
     */
    public boolean isOpenNetwork(Context context) {

        if (!config.GetInstance().m_bCheckNetwork) {
            return true;
        }

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connManager.getActiveNetworkInfo() != null) && (connManager.getActiveNetworkInfo().isAvailable()) &&
                ((connManager.getActiveNetworkInfo().isConnected()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a modal dialog that offers to open wireless settings; p_nType becomes the request
     * code, so onActivityResult can resume the flow. Declining finishes the calling activity.
     * context must be an Activity, because both buttons cast it.
     */
    public void settingNetwork(final Context context, final int p_nType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系")
                .setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                try {
                    // Above API 10 the public settings action is used; older releases open the
                    // settings app's wireless screen by explicit component. Any failure to start
                    // it is only logged, and the dialog closes.
                    if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, p_nType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alert = builder.create();
        // Touches outside the dialog do not dismiss it, so the user is pushed to choose one of the
        // buttons.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }


    /**
     * Reports 1 straight away when self-managed updates are off, meaning IsHandleUpdateAPK is
     * absent or "0". Any other value hands control to AutoUpdateAPK, whose result is forwarded
     * unchanged. With no network the callback is not called; the settings dialog is shown instead,
     * and the check resumes through onActivityResult.
     */
    public void checkApkUpdate(final Context context, final ValueCallback<Integer> callback) {
        if (isOpenNetwork(context)) {
            if (!"0".equals(config.GetInstance().getProperty("IsHandleUpdateAPK", "0"))) {
                Log.e("0", "==============Java流程 checkApkUpdate");
                new AutoUpdateAPK(context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer integer) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(integer);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            settingNetwork(context, AR_CHECK_UPDATE);
        }
    }


    /**
     * Loads config.ini from the packaged assets first, because isOpenNetwork and the update flag
     * both read that config. A result of 1 builds the engine again, and any other result closes
     * the activity.
     */
    public void checkApkUpdate(final Context context) {

        InputStream in = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(in);

        checkApkUpdate(context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer integer) {
                if (integer == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen opened by settingNetwork reruns the whole check,
        // which shows the dialog again if the network is still down.
        if (requestCode == AR_CHECK_UPDATE) {
            checkApkUpdate(this);//检测版本
        }

        // Every result is also forwarded to the SDK, so request codes it started itself are
        // handled here too.
        PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStart() {
        // In each lifecycle hook of this class, the SDK is notified before the framework's own
        // handling runs.
        Log.d("PeldaDexSDK", "onStart");
        PeldaDexSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.d("PeldaDexSDK", "onPause");
        PeldaDexSDK.getInstance().onPause();
        super.onPause();
        // The engine is paused after the framework call, and only once initEngine has completed.
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }

    }

    @Override
    protected void onResume() {
        PeldaDexSDK.getInstance().onResume();
        super.onResume();
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }


    }


    @Override
    public void onNewIntent(Intent intent) {
        Log.d("PeldaDexSDK", "onNewIntent");
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        Log.d("PeldaDexSDK", "onStop");
        PeldaDexSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("PeldaDexSDK", "onDestroy");
        PeldaDexSDK.getInstance().onDestroy();
        // Pairs with registerReceiver in onCreate; leaving it registered would keep the receiver
        // alive past this activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }

    }

    @Override
    public void onRestart() {
        Log.d("PeldaDexSDK", "onReStart");
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are passed only to the SDK.
        PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("PeldaDexSDK", "OnKeyDown:" + keyCode);
        // Back is consumed and handed to the SDK exit flow; returning true stops the default back
        // handling, so the activity does not close by itself here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PeldaDexPlatform.getInstance().exitSDK(new PeldaDexExitListener() {
                @Override
                public void onGameExit() {
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens url with whichever app handles a VIEW intent; startActivity throws
     * ActivityNotFoundException when no app can handle it.
     */
    public void openInternal(String url) {
        Intent t_intent = new Intent(Intent.ACTION_VIEW);
        t_intent.setData(Uri.parse(url));
        startActivity(t_intent);
    }

    /**
     * Last battery percentage and status computed by the receiver; they are static so JSBridge can
     * read them without an instance.
     */
    public static int level;
    public static int status;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // This local level shadows the static field, which is why the static is written
            // through the qualified MainActivity.level below.
            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // 获得当前电量
            MainActivity.level = 0;
            // Integer division gives the percentage, for example level 37 of scale 50 gives 3700 /
            // 50 = 74. Missing extras (-1) or a zero scale leave it at 0 and avoid a division by
            // zero.
            if (level >= 0 && scale > 0) {
                MainActivity.level = (level * 100) / scale;
            }

            // Notifies the script side only after both statics hold the new values.
            JSBridge.getBattery();
        }
    };


    /**
     * Registers one listener for all SDK events. Init code 1 enables SDK use in JSBridge and
     * starts the tourist-login check, code 2 only shows a toast, and other codes are ignored.
     */
    private void initSDK() {
        PeldaDexPlatform.getInstance().init(this, new PeldaDexInitListener() {

            @Override
            public void onInitResult(int code, String msg) {
                Log.d("PeldaDexSDK", "init result.code:" + code + ";msg:" + msg);

                switch (code) {
                    case 1:
                        JSBridge.canUseSDKFlag = true;
                        Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_LONG).show();
                        canTouristLogin();
                        break;
                    case 2:
                        Toast.makeText(MainActivity.this, "初始化失败", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken token) {
                switch (code) {
                    case 4:
                        // Code 4 is handled as success: the user ID is kept for later binding, and
                        // the script receives token and user ID joined by a pipe, for example
                        // token abc and user 42 give abc|42.
                        String t_uid = token.getUserID();
                        mUserId = t_uid;

                        StringBuilder param = new StringBuilder();
                        param.append(token.getToken() + "|" + t_uid);
                        JSBridge.callBackJS("loginCallBack", param.toString());

                        break;
                    // On failure, a recognised error code in the token adds its own toast; the
                    // generic failure toast follows in every case, so the user can see two
                    // messages.
                    case 5:
                        Log.d("PeldaDexSDK", "login failed from sdk.");
                        // The token can be null on failure, so the specific error code is read
                        // only when one is present.
                        if (null != token) {
                            int errorCode = token.getCode();
                            if (errorCode == 18) {
                                Toast.makeText(MainActivity.this, "不允许游客登录", Toast.LENGTH_LONG).show();
                            } else if (errorCode == 19) {
                                Toast.makeText(MainActivity.this, "不允许游客绑定", Toast.LENGTH_LONG).show();
                            } else if (errorCode == 1000) {
                                Toast.makeText(MainActivity.this, "用户已存在", Toast.LENGTH_LONG).show();
                            } else if (errorCode == 1001) {
                                Toast.makeText(MainActivity.this, "用户游客信息不能对应", Toast.LENGTH_LONG).show();
                            } else if (errorCode == 1002) {
                                Toast.makeText(MainActivity.this, "账户已经被绑定", Toast.LENGTH_LONG).show();
                            }
                        }
                        Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                        break;
                    case 43:
                        Toast.makeText(MainActivity.this, "登录取消", Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onCustomInitResult(String c) {

            }

            @Override
            public void onFirstTouristLogin() {
                // A first-time tourist prompt starts a tourist login straight away, without asking
                // the user.
                Toast.makeText(MainActivity.this, "弹出用户首次游客登录提示", Toast.LENGTH_SHORT).show();
                PeldaDexPlatform.getInstance().touristLogin(MainActivity.this);
            }

            @Override
            public void onTouristBindResult(int code, UToken token) {
                // Only 31001 counts as a successful bind; every other code, including unknown
                // ones, shows the failure toast.
                switch (code) {
                    case 31001:
                        Toast.makeText(MainActivity.this, "游客绑定成功", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(MainActivity.this, "游客绑定失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onSwitchAccount(UToken token) {
                Log.d("PeldaDexSDK", "the login test url is " + SDKTools.getMetaData(MainActivity.this, "PeldaDex_LOGIN_GAME_URL"));

            }

            @Override
            public void onLogout(int code, String msg) {
                PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });

            }

            @Override
            public void onRechargeResult(int code, PeldaDexOrder order) {
            }

            @Override
            public void onDestroy() {
                Log.d("PeldaDexSDK", "game onDestroy callback called.");

            }

            @Override
            public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> arg1) {

            }

            @Override
            public void onSinglePayResult(int code, PeldaDexOrder order) {
                Log.d("PeldaDexSDK", "single pay callback. code:" + code);
            }

            @Override
            public void onResult(int code, String msg) {

            }

            @Override
            public void onPrivacyResult(int code, String message) {

            }

            @Override
            public void onShareResult(int i, String s) {

            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("PeldaDexSDK", "pay result. code:" + code + ";msg:" + msg);
                // Only these three codes produce a toast; other pay results are just logged above.
                switch (code) {
                    case 10:
                        Toast.makeText(MainActivity.this, "客户端支付成功，发货请以游戏服务器端收到回调通知为准", Toast.LENGTH_LONG).show();
                        break;
                    case 33:
                        Toast.makeText(MainActivity.this, "支付取消", Toast.LENGTH_LONG).show();
                        break;
                    case 34:
                        Toast.makeText(MainActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                        break;
                }
            }

        });
    }

    /**
     * Asks the SDK whether tourist login is allowed and stores the answer in JSBridge for the
     * script. Until the callback arrives, the flag keeps its earlier value.
     */
    private void canTouristLogin() {
        PeldaDexPlatform.getInstance().canTouristLogin(this, new CanTouristLoginListener() {
            @Override
            public void onTouristResult(boolean isTouristLogin) {
                Log.d("tag", "" + isTouristLogin);
                JSBridge.canTouristLoginFlag = isTouristLogin;
            }
        });

    }

    public void touristLogin() {
        PeldaDexPlatform.getInstance().touristLogin(this);
    }

    public void bindTouristLogin() {
        // Uses mUserId from the last login callback, so it is empty if no login has succeeded yet.
        PeldaDexPlatform.getInstance().bindTouristLogin(MainActivity.this, mUserId);
    }

    public void login() {
        PeldaDexPlatform.getInstance().login(this);
    }

    /**
     * Parses a JSON object of pay fields into PayParams and starts payment. Every listed key must
     * be present with a convertible value, or the getters throw JSONException before any payment
     * starts. A payload that is not a JSON object fails the cast with ClassCastException.
     */
    public void pay(String payParameters) throws JSONException {
        Log.v("pay_str", payParameters);
        JSONObject jsonObject = (JSONObject) new JSONTokener(payParameters).nextValue();
        PayParams params = new PayParams();
        params.setBuyNum(jsonObject.getInt("BuyNum"));
        params.setCoinNum(jsonObject.getInt("CoinNum"));
        params.setExtension(jsonObject.getString("Extension"));
        params.setPrice(jsonObject.getDouble("Price"));
        params.setProductId(jsonObject.getString("ProductId"));
        params.setProductName(jsonObject.getString("ProductName"));
        params.setProductDesc(jsonObject.getString("ProductDesc"));
        params.setCurrencyType(jsonObject.getString("CurrencyType"));             //货币类型
        params.setRoleId(jsonObject.getString("RoleId"));
        params.setRoleLevel(jsonObject.getInt("RoleLevel"));
        params.setRoleName(jsonObject.getString("RoleName"));
        params.setServerId(jsonObject.getString("ServerId"));
        params.setServerName(jsonObject.getString("ServerName"));
        params.setVip(jsonObject.getString("Vip"));
        params.setPayNotifyUrl(jsonObject.getString("PayNotifyUrl"));
        params.setGameOrderId(jsonObject.getString("GameOrderId"));
        PeldaDexPlatform.getInstance().pay(this, params);
    }

    /**
     * Splash created in onCreate and kept static, so other classes can reach the dialog shown at
     * startup.
     */
    public static SplashDialog mSplashDialog;
}
