/*
 * Drives whole jobs of the channel SDK through MiGameSdk, as the bridge calls it, against
 * ChannelServer. Each test first shapes the server's users, orders, check types or plugin maps,
 * then runs initSdk, usually stores a user as logged in, calls the SDK and waits for the listener
 * field or started intent where the job ends. Covered are plugin loading at init, auto-login and
 * its refusal, a realname prompt, paying through a plugin, receipt validation and resending, both
 * play-time timers, and saving, binding, querying and clearing account data.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.BindDataListener;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.helper.CnPurchaseRouter;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.utils.PluginParams;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.lang.reflect.Proxy;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ChannelServer;
import standin.StandInServer;

/** The channel SDK's jobs, driven through MiGameSdk as the bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class MiGameSdkJobsTest extends ChannelSdkTest {

    @Test
    public void initLoadsTheServersPluginsThatTheSettingsNameAndSetsUpTheRouters() {
        String plugin = TestChannelPlugin.class.getName();
        // Codes 5, 7 and 9 are listed by the server but must not appear in the loaded sets
        // asserted below.
        ChannelServer.loginPlugins.put(5, plugin);
        ChannelServer.payPlugins.put(7, plugin);
        ChannelServer.sharePlugins.put(9, plugin);

        initSdk();

        assertTrue(initResult);
        PluginParams plugins = sdk.getPluginParams();
        assertEquals(Set.of(100, 2), plugins.getUserPlugins().keySet());
        assertEquals(Set.of(1, 2), plugins.getPayPlugins().keySet());
        assertEquals(Set.of(2), plugins.getSharePlugins().keySet());
        // Center plugins come back as an ordered list, 7001 then 7003.
        assertEquals(List.of(7001, 7003), plugins.getCenterPlugins());
        assertTrue(sdk.getLoginListeners().contains(CnUserRouter.getInstance()));
        assertTrue(sdk.getPurchaseListeners().contains(CnPurchaseRouter.getInstance()));

        // With the server stopped, a second init must still answer, with false.
        StandInServer.stop();
        initSdk();
        assertFalse(initResult);
    }

    @Test
    public void autoLoginOfAStoredUserIsCheckedByTheServer() {
        ChannelServer.User user = ChannelServer.addUser(2, "alice@wx");
        initSdk();
        // With a user stored, login is expected to answer 51001 with that user's id, token and
        // name after the server's check.
        storeUser(user, "alice");

        sdk.login(activity);
        await(() -> loginCode != 0);

        assertEquals(51001, loginCode);
        assertEquals(user.userId, loginUser.getUserId());
        assertEquals(user.token, loginUser.getToken());
        assertEquals("alice", loginUser.getUserName());
    }

    @Test
    public void autoLoginWithATokenTheServerRefusesClearsTheStoredUser() {
        ChannelServer.User user = ChannelServer.addUser(2, "bob@wx");
        initSdk();
        storeUser(user, "bob");
        // Changing the server's token after storing leaves the stored token stale, so the server
        // refuses it.
        user.token = "issued-since";
        List<String> finished = new ArrayList<>();
        // This dynamic proxy records onLoginUserFinished's first two arguments and returns null
        // for every other method.
        IUserListener listener = (IUserListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IUserListener.class},
                (proxy, method, args) -> method.getName().equals("onLoginUserFinished") ? finished.add(args[0] + " " + args[1]) : null);
        sdk.getLoginListeners().add(listener);

        sdk.login(activity);
        await(() -> loginCode != 0);
        // Removes the listener added above, the last one on the list, so it does not stay
        // registered.
        sdk.getLoginListeners().remove(sdk.getLoginListeners().size() - 1);

        assertEquals(51002, loginCode);
        // The listener sees 51002 together with 510016 as its second argument.
        assertEquals(List.of("51002 510016"), finished);
        // The defaults are the opposite of the expected values, so these asserts prove the keys
        // were written: isLogin false and channelId -1.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isLogin", true));
        assertEquals(-1, SharedPreferencesUtil.getInstance().getInt("channelId", 0));
    }

    @Test
    public void realnameAtLoginPromptsAnUnverifiedUser() {
        // With check type 1 under key 1, login must show the register prompt instead of answering.
        ChannelServer.checkTypes.put(1, 1);
        ChannelServer.User user = ChannelServer.addUser(2, "carol@wx");
        initSdk();
        storeUser(user, "carol");

        sdk.login(activity);
        Intent prompt = started();

        assertEquals(ProtectionActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(ViewsClassKey.KEY_PROTECTION_REGISTER, prompt.getStringExtra(ViewsClassKey.CLASS_KEY));
        assertTrue(prompt.getBooleanExtra("isForced", false));
        // No login answer arrives while the forced prompt is up, so loginCode stays 0.
        assertEquals(0, loginCode);
    }

    @Test
    public void aPayWithinTheLimitsGoesOnToThePayPlugin() {
        // Of the default pay plugins 1 and 2, removing 1 leaves code 2 to take the pay, hence
        // payChannel 2.
        ChannelServer.payPlugins.remove(1);
        ChannelServer.User user = ChannelServer.addUser(2, "dave@wx");
        user.age = 12;
        initSdk();
        storeUser(user, "dave");

        sdk.pay(activity, order("600"));
        await(() -> payCode != 0);

        assertEquals(52001, payCode);
        assertEquals(2, payChannel);
        // payData holds the order id, which finds the server's order for the user and amount
        // checks.
        ChannelServer.Order order = ChannelServer.orders.get(payData);
        assertEquals(user.userId, order.userId);
        assertEquals(600, order.money);
        assertEquals(ChannelServer.STATE_PAID, order.state);
    }

    @Test
    public void aStoreReceiptIsRecordedValidatedAndDeleted_andInitResendsStoredOnes() throws Exception {
        // Removing pay plugin 2 leaves code 1 to take the pay, the one that records a receipt
        // here.
        ChannelServer.payPlugins.remove(2);
        ChannelServer.User user = ChannelServer.addUser(2, "erin@wx");
        initSdk();
        storeUser(user, "erin");

        sdk.pay(activity, order("100"));
        await(() -> payCode != 0);

        assertEquals(52001, payCode);
        assertEquals(ChannelServer.STATE_PAID, ChannelServer.orders.get(payData).state);
        // After validation no receipt record is left in the database.
        assertTrue(DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());

        // An order and its receipt record are stored directly, with no pay, so only the second
        // init's resending can mark the order paid.
        ChannelServer.orders.put("MO-kept", new ChannelServer.Order("MO-kept", user.userId, 1, 300));
        PayDataManager.getInstance().recordPaySuccess("MO-kept", 1, new JSONObject().put("orderId", "MO-kept"));
        initSdk();
        // Waits both for the server to mark the order paid and for the local record to be deleted.
        await(() -> ChannelServer.orders.get("MO-kept").state == ChannelServer.STATE_PAID);
        await(() -> DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
    }

    @Test
    public void theVisitorTimerAddsAMinuteAndRaisesTheNoticeAt60() throws Exception {
        initSdk();
        // Channel 100 with a visitor id stores a visitor; that visitor's minutes are kept in
        // preferences under the id, starting here at 59.
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-7");
        SharedPreferencesUtil.getInstance().saveInt("visitor-7", 59);

        // a second login's timer takes the place of the first
        ProtectionManager.getInstance().invokeTimer();
        ProtectionManager.getInstance().invokeTimer();
        // One notice is expected when the count steps from 59 to 60.
        Intent notice = started();

        assertEquals(ProtectionActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(ViewsClassKey.KEY_PROTECTION_VISITOR, notice.getStringExtra(ViewsClassKey.CLASS_KEY));
        await(() -> SharedPreferencesUtil.getInstance().getInt("visitor-7", 0) == 60);
        // After 60 is reached, waits a little so that a second running timer would have pushed the
        // count to 61.
        Thread.sleep(300);
        assertEquals(60, SharedPreferencesUtil.getInstance().getInt("visitor-7", 0));
    }

    @Test
    public void theUserTimerReportsEachMinuteAndShowsTheServersNotice_inTheRestTimeTheSleepTimeOne() {
        ChannelServer.User user = ChannelServer.addUser(2, "fay@wx");
        user.age = 15;
        // Six minutes short of the minor's daily limit; one timer tick leaves it five short, as
        // asserted below.
        user.playedMinutes = ChannelServer.MINOR_DAY_MINUTES - 6;
        // At noon the no-time icon is expected; at 23:30, inside the 22:00 to 08:00 window the
        // description names, the sleep-time icon.
        ChannelServer.timeOfDay = LocalTime.NOON;
        initSdk();
        storeUser(user, "fay");

        ProtectionManager.getInstance().invokeTimer();
        Intent notice = started();

        assertEquals(ChannelServer.MINOR_DAY_MINUTES - 5, user.playedMinutes);
        assertEquals(ViewsClassKey.KEY_PTOTECTION_COMMON, notice.getStringExtra(ViewsClassKey.CLASS_KEY));
        assertEquals(R.drawable.migame_icon_protect_alarm_notime, action(notice).data.getInt("iconRes"));

        // Stops the first timer so only the second one reports.
        ProtectionManager.getInstance().stopTimer();
        ChannelServer.timeOfDay = LocalTime.of(23, 30);
        ProtectionManager.getInstance().invokeTimer();
        notice = started();
        assertEquals(R.drawable.migame_icon_protect_sleeptime, action(notice).data.getInt("iconRes"));
        assertTrue(action(notice).data.getString("descContent").startsWith("每天的22:00～次日08:00"));
    }

    @Test
    public void accountDataIsSavedBoundQueriedAndCleared() throws Exception {
        ChannelServer.User user = ChannelServer.addUser(2, "gus@wx");
        initSdk();
        // With a null name, the stored username is expected to be the migame_channel_wechat string
        // for channel 2.
        UserDataManager.getInstance().updateUserData(2, user.userId, user.token, null, null, "");
        assertEquals(activity.getString(R.string.migame_channel_wechat), SharedPreferencesUtil.getInstance().getString("username"));

        // Asks to bind channel 5, with an openId extension, to the stored user.
        JSONObject bind = new JSONObject().put("appid", 1000017).put("userId", user.userId).put("channelId", 5)
                .put("extension", new JSONObject().put("openId", "gus@other"));
        // A one-element array lets the anonymous listener write the code; 0 means no answer yet.
        final int[] bound = new int[1];
        UserDataManager.getInstance().bindLoginUser(5, bind, new BindDataListener() {
            @Override
            public void onBindDataSuccess(int code, JSONObject data, String description) {
                bound[0] = code;
            }

            @Override
            public void onBindDataFailed(int errorCode, String description) {
                bound[0] = errorCode;
            }
        });
        await(() -> bound[0] != 0);
        assertEquals(1, bound[0]);

        final JSONObject[] list = new JSONObject[1];
        UserDataManager.getInstance().queryBindData(new BindDataQueryListener() {
            @Override
            public void onBindDataQuerySuccess(int code, JSONObject data, String description) {
                list[0] = data;
            }

            @Override
            public void onBindDataQueryFailed(int errorCode, String description) {
            }
        });
        await(() -> list[0] != null);
        // The bind list holds the original channel 2 first, then the newly bound 5.
        assertEquals(2, list[0].getJSONArray("bindlist").getJSONObject(0).getInt("channelId"));
        assertEquals(5, list[0].getJSONArray("bindlist").getJSONObject(1).getInt("channelId"));

        UserDataManager.getInstance().clearUserData();
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isLogin", true));
        // After clearing, isLogin reads false and token reads as the empty string.
        assertEquals("", SharedPreferencesUtil.getInstance().getString("token"));
    }
}
