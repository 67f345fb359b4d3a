/*
 * Checks the rules and failure paths behind the channel SDK's jobs, driven through MiGameSdk
 * against ChannelServer. Covered are realname checks per key, age and spending limits, who may
 * pay, receipt retries and order queries, protection notices per status, linking and relogin of
 * visitors, and a network listed without info. Tests set the server's state, store a user, call
 * the SDK, then assert on listener fields or on the DataAction of the started intent, which
 * alarm() unpacks after checking the common protection view key.
 */
package com.xiaomi.mgp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.utils.HttpUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import standin.ChannelServer;

/** The rules and error paths that the channel SDK's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MiGameSdkRulesTest extends ChannelSdkTest {

    @Test
    public void realnameIsCheckedPerPosition_verifiedUsersPass_aFailedCheckRefusesThePay() {
        // Check type 1 under key 1 and type 2 under key 2: login lets the verified user in, and a
        // pay after realname is unset shows the register prompt, this time not forced.
        ChannelServer.checkTypes.put(1, 1);
        ChannelServer.checkTypes.put(2, 2);
        ChannelServer.User user = ChannelServer.addUser(2, "hal@wx");
        user.realname = true;
        initSdk();
        storeUser(user, "hal");
        sdk.login(activity);
        await(() -> loginCode != 0);
        assertEquals(51001, loginCode);

        user.realname = false;
        sdk.pay(activity, order("100"));
        Intent prompt = started();
        assertEquals(ViewsClassKey.KEY_PROTECTION_REGISTER, prompt.getStringExtra(ViewsClassKey.CLASS_KEY));
        // The default true means the assert passes only if isForced was written as false.
        assertFalse(prompt.getBooleanExtra("isForced", true));

        // With a stale token the check fails and the pay is refused with 52002.
        user.token = "issued-since";
        sdk.pay(activity, order("100"));
        await(() -> payCode != 0);
        assertEquals(52002, payCode);
    }

    @Test
    public void overTheLimitsTheAlarmFollowsAgeThenMonthThenSingleOrder_andAFailedFetchRefuses() {
        ChannelServer.User kid = ChannelServer.addUser(2, "kid@wx");
        kid.age = 7;
        ChannelServer.User teen = ChannelServer.addUser(2, "teen@wx");
        teen.age = 12;
        // teen already has 19000 paid, so a 2000 pay would make 21000, over the 20000 cap, giving
        // cur 19000 and max 20000.
        ChannelServer.Order paid = new ChannelServer.Order("MO-paid", teen.userId, 2, 19000);
        paid.state = ChannelServer.STATE_PAID;
        ChannelServer.orders.put(paid.orderId, paid);
        initSdk();

        storeUser(kid, "kid");
        sdk.pay(activity, order("100"));
        // The kid is stopped by age even for 100, before any amount rule.
        assertEquals(R.drawable.migame_icon_protect_kid, alarm().getInt("iconRes"));

        storeUser(teen, "teen");
        sdk.pay(activity, order("2000"));
        Bundle month = alarm();
        assertTrue(month.getBoolean("isPayLimit"));
        assertEquals(19000, month.getInt("cur"));
        assertEquals(20000, month.getInt("max"));

        // With the old order back to created, the month total no longer blocks, and 6000 hits the
        // single-order limit, whose text names 50元.
        paid.state = ChannelServer.STATE_CREATED;
        sdk.pay(activity, order("6000"));
        Bundle single = alarm();
        assertFalse(single.getBoolean("isPayLimit"));
        assertTrue(single.getString("descContent").contains("50元"));

        teen.token = "issued-since";
        sdk.pay(activity, order("100"));
        await(() -> payCode != 0);
        // A failed limit fetch refuses the pay with 52002 and channel -1.
        assertEquals(52002, payCode);
        assertEquals(-1, payChannel);
    }

    @Test
    public void visitorsAndLoggedOutPlayersCannotPay() {
        initSdk();
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-1");
        sdk.pay(activity, order("100"));
        // No await: both refusals are expected before pay returns.
        assertEquals(52002, payCode);

        // Reset so the second assert cannot pass on the first refusal's code.
        payCode = 0;
        UserDataManager.getInstance().clearUserData();
        sdk.pay(activity, order("100"));
        assertEquals(52002, payCode);
    }

    @Test
    public void aReceiptTheServerRefusesIsKeptWithOneMoreTry_andQueryOrderTellsPaidUnknownAndFailed() throws Exception {
        ChannelServer.User user = ChannelServer.addUser(2, "ivy@wx");
        ChannelServer.orders.put("MO-open", new ChannelServer.Order("MO-open", user.userId, 2, 100));
        initSdk();
        storeUser(user, "ivy");

        JSONObject receipt = new JSONObject().put("orderId", "MO-lost");
        // MO-lost is unknown to the server, so validation answers 510058 and the record stays with
        // try_count "1".
        PayDataManager.getInstance().recordPaySuccess("MO-lost", 1, receipt);
        final int[] validated = new int[1];
        PayDataManager.getInstance().validateReceipt(1, receipt, (channelId, code, msg) -> validated[0] = code);
        await(() -> validated[0] != 0);
        assertEquals(510058, validated[0]);
        assertEquals("1", DBManagerOperation.queryAllSendPaySuccessRecord().get(0).get("try_count"));

        // The expected query codes are 510056 while the order is open, 510054 once paid and 510055
        // for an id the server lacks.
        assertEquals(510056, queryOrder("MO-open"));
        ChannelServer.setOrderPaid("MO-open");
        assertEquals(510054, queryOrder("MO-open"));
        assertEquals(510055, queryOrder("MO-none"));
    }

    @Test
    public void protectionNoticesShowPerStatus_andSleepAndNoTimeStopTheTimer() throws Exception {
        ChannelServer.User user = ChannelServer.addUser(2, "jay@wx");
        initSdk();
        storeUser(user, "jay");
        // Indexed by status 2 to 5; the two zeros only fill indexes 0 and 1.
        int[] icons = {0, 0, R.drawable.migame_icon_protect_alarm_sleeptime, R.drawable.migame_icon_protect_sleeptime,
                R.drawable.migame_icon_protect_alarm_notime, R.drawable.migame_icon_protect_notime};

        for (int status = 2; status <= 5; status++) {
            ProtectionManager.getInstance().invokeTimer();
            ProtectionManager.getInstance().refreshProtectionInfo(new JSONObject().put("fatigueRemindStatus", status)
                    .put("todayAllTime", 90).put("todayRemainTime", 5).put("restBeginTime", "22:00").toString());
            assertEquals(icons[status], action(started()).data.getInt("iconRes"));
            int played = user.playedMinutes;
            // Statuses 3 and 5 stop the timer, so no minute is reported within 1.5 s; statuses 2
            // and 4 keep it running until one more minute is reported.
            if (status == 3 || status == 5) {
                Thread.sleep(1500);
                assertEquals(played, user.playedMinutes);
            } else {
                await(() -> user.playedMinutes == played + 1);
            }
            ProtectionManager.getInstance().stopTimer();
        }
    }

    @Test
    public void anAcquiredUserReachesTheBridge_andALinkItConfirmsIsSaved() {
        initSdk();
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-2");
        MiGameUser acquired = new MiGameUser(1000017, 2, 4242L, "kim", "tok-4242", "Kim");
        Intent result = new Intent().putExtra("code", 50001).putExtra("data", acquired);

        // A RESULT_OK result with code 50001 passes the acquired user on to
        // onLinkVisitorCompleted.
        sdk.onActivityResult(51804, Activity.RESULT_OK, result);
        assertEquals(50001, linkCode);
        // Confirming the link saves the acquired user's channel and id along with the given cp
        // user id.
        linkCallback.onVisitorLinkFinished(true, "cp-4242");
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
        assertEquals(4242L, SharedPreferencesUtil.getInstance().getLong("userId", 0L));
        assertEquals("cp-4242", SharedPreferencesUtil.getInstance().getString("cpUserId"));

        // A cancelled result with no intent reports 50002 and a null callback.
        sdk.onActivityResult(51804, Activity.RESULT_CANCELED, null);
        assertEquals(50002, linkCode);
        assertNull(linkCallback);
    }

    @Test
    public void aStoredVisitorLogsInAgain_andIsLetInWithANoticeOrStoppedAt60Minutes() {
        initSdk();
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-3");

        sdk.login(activity);
        await(() -> visitorCallback != null);
        // Logging in with the stored visitor id reports the same visitor.
        assertTrue(sameVisitor);
        visitorCallback.OnVisitorRegisterFinished(true, "visitor-3");
        assertEquals(ViewsClassKey.KEY_USER_VISITOR_VIEW, started().getStringExtra(ViewsClassKey.CLASS_KEY));

        // At 60 stored minutes the same confirmation shows the visitor protection notice instead
        // of the visitor view.
        SharedPreferencesUtil.getInstance().saveInt("visitor-3", 60);
        visitorCallback.OnVisitorRegisterFinished(true, "visitor-3");
        assertEquals(ViewsClassKey.KEY_PROTECTION_VISITOR, started().getStringExtra(ViewsClassKey.CLASS_KEY));
    }

    @Test
    public void aNetworkListedWithoutItsInfoIsPassedOver() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Adds a network with null info; the check only has to return without throwing.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(77), null);
        HttpUtils.checkNetworState_New(activity);
    }

    private Bundle alarm() {
        Intent intent = started();
        assertEquals(ViewsClassKey.KEY_PTOTECTION_COMMON, intent.getStringExtra(ViewsClassKey.CLASS_KEY));
        return action(intent).data;
    }

    private int queryOrder(String orderId) {
        final int[] result = new int[1];
        // Queries on channel 2; the lambda stores the code, and 0 means no answer yet.
        PayDataManager.getInstance().queryOrder(2, orderId, (channelId, code, id, msg) -> result[0] = code);
        await(() -> result[0] != 0);
        return result[0];
    }
}
