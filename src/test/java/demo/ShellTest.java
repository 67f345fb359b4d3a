/*
 * Plays the game shell's jobs through MainActivity: start and SDK init, JSBridge calls from the
 * game's JS, battery updates sent to JS, the network and update checks, pay and the back key. Each
 * test loads the shipped config.ini before it runs, and ini swaps in other lines within a single
 * test. JS sent to the engine is read back from ConchJNI.scripts. The main looper is idled after
 * calls whose effects the test reads.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PeldaDexServer;
import standin.StandInServer;
import testsupport.SdkStart;
import testsupport.Wait;

/** The game shell's jobs, played through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The URL the engine view shows once started, read back as the engine's text.
     */
    private static final String GAME_URL = "https://res.demo-game.example/release/app.html";

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Every test starts from the shipped config.ini, whatever an earlier test loaded.
        config.GetInstance().init(getClass().getResourceAsStream("/assets/config.ini"));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static void ini(String text) {
        // Loads config from the given lines, such as "CheckNetwork=0", read as config.ini would
        // be.
        config.GetInstance().init(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String engineText(MainActivity activity) {
        // The engine is the first child of the content view, a TextView whose text is the loaded
        // URL.
        View engine = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) engine).getText().toString();
    }

    @Test
    public void startShowsTheGameAndInitsTheSdk() {
        // Both flags are static, so they are cleared here and the asserts see only what this start
        // sets.
        JSBridge.canUseSDKFlag = false;
        JSBridge.canTouristLoginFlag = false;
        MainActivity activity = SdkStart.startAwaitingPoints().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals(GAME_URL, engineText(activity));
        assertFalse(shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        // The tourist flag comes with the init answer; once it is set, the success toast and
        // canUseSDKFlag are already there.
        Wait.until(() -> JSBridge.canTouristLoginFlag);
        assertTrue(ShadowToast.showedToast("初始化成功"));
        assertTrue(JSBridge.canUseSDKFlag);

        // the game's JS, once the SDK is up: the splash goes, a login opens the channel's screen
        JSBridge.hideSplash();
        JSBridge.login();
        // The looper is idled before checking the splash and the started screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
        assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW,
                shadowOf(activity).getNextStartedActivity().getStringExtra(ViewsClassKey.CLASS_KEY));

        // A server that refuses tourists clears the flag on the next start.
        PeldaDexServer.touristsAllowed = false;
        SdkStart.startAwaitingPoints();
        Wait.until(() -> !JSBridge.canTouristLoginFlag);
    }

    @Test
    public void startWithTheServerDownDoesNotCrash() {
        // With the server stopped before start, the init fails and shows "初始化失败".
        StandInServer.stop();
        JSBridge.canUseSDKFlag = false;
        MainActivity activity = SdkStart.startAwaitingPoints().get();
        Wait.until(() -> ShadowToast.showedToast("初始化失败"));
        // without the channel SDK's answer there is no success
        assertFalse(ShadowToast.showedToast("初始化成功"));
        assertFalse(JSBridge.canUseSDKFlag);
        // The activity keeps running after the failed init.
        assertFalse(activity.isFinishing());
        // without an SDK the game's JS reaches nothing
        JSBridge.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(GAME_URL, engineText(activity));
    }

    /**
     * Sends a battery broadcast and returns the last JS the receiver sent. The percent is level
     * over scale, so 45 of 50 gives 90, kept in MainActivity.level.
     */
    private static String battery(MainActivity activity, int level, int scale, int status) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
        return ConchJNI.scripts.get(ConchJNI.scripts.size() - 1);
    }

    @Test
    public void batteryBroadcastReachesJs() {
        MainActivity activity = SdkStart.start().get();
        String js = battery(activity, 45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(90, MainActivity.level);
        // BATTERY_STATUS_CHARGING is 2, and JS gets the percent, then the status: "90|2".
        assertEquals("batteryCallBack(\"90|2\")", js);

        // A zero scale reads as 0 rather than dividing by it.
        assertEquals("batteryCallBack(\"0|3\")", battery(activity, 45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @Test
    public void offlineAsksForTheNetworkSettingsAndRestartsOnReturn() {
        MainActivity activity = SdkStart.start().get();
        View firstEngine = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // isOpenNetwork follows the active network: true at start, false once the active network
        // is set to none.
        assertTrue(activity.isOpenNetwork(activity));
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(activity.isOpenNetwork(activity));

        List<Integer> results = new ArrayList<>();
        // Offline, checkApkUpdate gives no result. It shows a dialog instead, and the dialog's
        // positive button opens the wireless settings for a result.
        activity.checkApkUpdate(activity, results::add);
        assertTrue(results.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        // Back from the settings, online: the shipped config.ini (IsHandleUpdateAPK 0) starts the
        // engine again.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Coming back from the settings with a network builds a new engine view that loads the
        // game URL again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        View engine = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(engine != firstEngine);
        assertEquals(GAME_URL, engineText(activity));

        // With the check turned off, no network still counts as online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ini("CheckNetwork=0");
        assertTrue(activity.isOpenNetwork(activity));
    }

    @Test
    public void updateCheckIsHandedToAutoUpdateOnlyWhenAsked() {
        MainActivity activity = SdkStart.start().get();
        List<Integer> results = new ArrayList<>();
        // With IsHandleUpdateAPK 0, the check answers 1 and starts no activity.
        ini("IsHandleUpdateAPK=0\nApkVersionCode=999999999");
        activity.checkApkUpdate(activity, results::add);
        assertEquals(List.of(1), results);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With IsHandleUpdateAPK 1, the check answers 0 and starts an activity whose data is
        // ApkUpdateUrl.
        ini("IsHandleUpdateAPK=1\nApkVersionCode=999999999\nApkUpdateUrl=https://dl.demo-game.example/game.apk");
        activity.checkApkUpdate(activity, results::add);
        assertEquals(List.of(1, 0), results);
        assertEquals("https://dl.demo-game.example/game.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void payHandsEveryFieldToTheSdk() throws JSONException {
        SdkStart.start();
        // Every pay field the shell reads; each one is checked on the PayParams that PeldaDexPay
        // holds after the call.
        JSONObject json = new JSONObject()
                .put("BuyNum", 2).put("CoinNum", 600).put("Extension", "ext-1").put("Price", 6.5)
                .put("ProductId", "gem_60").put("ProductName", "60 宝石").put("ProductDesc", "一袋宝石")
                .put("CurrencyType", "RMB").put("RoleId", "r7").put("RoleLevel", 12)
                .put("RoleName", "勇者").put("ServerId", "s1").put("ServerName", "一区").put("Vip", "3")
                .put("PayNotifyUrl", "https://pay.demo-game.example/notify").put("GameOrderId", "g-42");
        // The params are read only after the looper is idled.
        JSBridge.pay(json.toString());
        shadowOf(Looper.getMainLooper()).idle();
        PayParams params = PeldaDexPay.getInstance().getCurrPayParams();
        assertEquals(2, params.getBuyNum());
        assertEquals(600, params.getCoinNum());
        assertEquals("ext-1", params.getExtension());
        assertEquals(6.5, params.getPrice(), 0);
        assertEquals("gem_60", params.getProductId());
        assertEquals("60 宝石", params.getProductName());
        assertEquals("一袋宝石", params.getProductDesc());
        assertEquals("RMB", params.getCurrencyType());
        assertEquals("r7", params.getRoleId());
        assertEquals(12, params.getRoleLevel());
        assertEquals("勇者", params.getRoleName());
        assertEquals("s1", params.getServerId());
        assertEquals("一区", params.getServerName());
        assertEquals("3", params.getVip());
        assertEquals("https://pay.demo-game.example/notify", params.getPayNotifyUrl());
        assertEquals("g-42", params.getGameOrderId());

        // a JSON missing a key reaches nothing and throws nothing back into the engine
        json.remove("GameOrderId");
        JSBridge.pay(json.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame shows the earlier PayParams object is still the current one, so no new pay
        // began.
        assertSame(params, PeldaDexPay.getInstance().getCurrPayParams());
    }

    @Test
    public void backKeyRunsTheSdksExitFlow() {
        MainActivity activity = SdkStart.start().get();
        // onKeyDown returns true for back, so the key is taken: the SDK's exit flow runs and the
        // activity is not finished.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Other keys go to the activity as usual.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
