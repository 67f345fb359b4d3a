/*
 * Runs the osdk user plugin through the demo game activity against the channel SDK and the
 * PeldaDex and channel servers. It covers start, WeChat and tourist logins, a returning login, the
 * account switch, the tourist bind and the recharge page. Logins are driven by activity or
 * PeldaDexPlatform calls, and the channel's screens are opened from the intents they start.
 * Results are read from the UToken, toasts, logs, stored preferences and the AppLog and OneTrack
 * event lists. WeChatApp.userCancels decides whether the WeChat auth is cancelled or approved.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.bytedance.applog.AppLog;
import com.peldadex.demo.wxapi.WXEntryActivity;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.onetrack.OneTrack;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.ChannelServer;
import standin.PeldaDexServer;
import standin.WeChatApp;

/**
 * The osdk user plugin's start, logins, tourist bind and recharge
 * page (a start with the server down: ShellTest).
 */
public class OsdkLoginTest extends OsdkTestBase {

    @Test
    public void startInitsTheChannelWithTheGameActivityAndReportsItsResult() {
        start();
        // The channel SDK's context is the game activity itself, and its user plugins include
        // channel 2.
        assertSame(activity, MiGameSdk.getInstance().getContext());
        assertTrue(MiGameSdk.getInstance().getPluginParams().getUserPlugins().containsKey(2));
        assertTrue(ShadowToast.showedToast("初始化成功"));
    }

    @Test
    public void weChatLoginIsAuthedAndReachesJs_aSecondStartLogsInByItself_aCancelFails() throws Exception {
        PeldaDexServer.setAdChannel(1, 4);
        // Both event lists are cleared first so the indexes below count only this test's events.
        AppLog.events.clear();
        OneTrack.events.clear();
        start();
        // A cancelled auth gives the 登录失败 toast, no token, and failed log_in and c_login events.
        WeChatApp.userCancels = true;
        activity.login();
        pickWeChat();
        await(() -> ShadowToast.showedToast("登录失败"));
        assertNull(PeldaDexSDK.getInstance().getUToken());
        assertTrue(AppLog.events.contains("log_in null false user=null"));
        assertTrue(OneTrack.events.get(0).startsWith("c_login {result=false"));

        WeChatApp.userCancels = false;
        UToken token = weChatLogin();
        // The approved login creates the first ChannelServer user here; its id and token become
        // the token's SDK user id and session.
        ChannelServer.User user = ChannelServer.users.values().iterator().next();
        assertEquals(String.valueOf(user.userId), token.getSdkUserID());
        assertEquals(user.token, token.getSdkUserSession());
        assertFalse(token.isTouristAccount());
        // A first login is reported as c_register with the token's user id.
        assertTrue(OneTrack.events.get(1).matches("c_register \\{regtime=\\d+, result=true, userid=" + token.getUserID() + "}"));

        idleFor(2000);
        start();
        activity.login();
        // After another start the login completes with no screen: the same user id, a c_login
        // event, and no activity started.
        UToken again = awaitLoginCallBack(token);
        assertEquals(token.getUserID(), again.getUserID());
        assertTrue(OneTrack.events.get(2).matches("c_login \\{result=true, .*userid=" + token.getUserID() + "}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private UToken touristLogin() {
        UToken before = PeldaDexSDK.getInstance().getUToken();
        activity.touristLogin();
        return awaitLoginCallBack(before);
    }

    @Test
    public void touristLoginGoesThroughTheChannelsVisitorAndShowsItsNotice() {
        start();
        UToken tourist = touristLogin();
        assertTrue(tourist.isTouristAccount());
        Intent notice = started();
        // A tourist login shows the channel's visitor notice and stores cpUserId and channel id
        // 100 in preferences.
        assertEquals(ViewsClassKey.KEY_USER_VISITOR_VIEW, notice.getStringExtra(ViewsClassKey.CLASS_KEY));
        assertEquals(tourist.getUserID(), SharedPreferencesUtil.getInstance().getString("cpUserId"));
        assertEquals(100, SharedPreferencesUtil.getInstance().getInt("channelId", -1));
    }

    /** The channel's visitor notice is the next screen. */
    private void visitorNotice() {
        // Checks that the next started screen is the visitor notice.
        assertEquals(ViewsClassKey.KEY_USER_VISITOR_VIEW, started().getStringExtra(ViewsClassKey.CLASS_KEY));
        idleFor(2000);
    }

    @Test
    public void aReturningTouristAndATouristsSignInGoThroughTheChannelsVisitor_aSwitchToItEndsTheSwitch() {
        start();
        String touristId = touristLogin().getUserID();
        visitorNotice();

        start();
        UToken before = PeldaDexSDK.getInstance().getUToken();
        // lastTimeLogin brings back the same tourist id, followed by the visitor notice.
        PeldaDexPlatform.getInstance().lastTimeLogin(activity);
        assertEquals(touristId, awaitLoginCallBack(before).getUserID());
        visitorNotice();

        // the player switches to the visitor; the next WeChat login reaches JS as a login, not a switch
        PeldaDexPlatform.getInstance().switchAccount();
        UserActivity screen = open(UserActivity.class, started());
        // Picking the 游客 row in the switch screen logs in as the visitor.
        clickRow(screen.findViewById(R.id.rv_login_container), "游客");
        before = awaitLoginCallBack(null);
        visitorNotice();
        // loginCustom with 2 starts WXEntryActivity; the token that results is not a tourist
        // account.
        PeldaDexPlatform.getInstance().loginCustom(activity, "2");
        open(WXEntryActivity.class, started());
        before = awaitLoginCallBack(before);
        assertFalse(before.isTouristAccount());
        idleFor(2000);

        // the WeChat user is stored, but a tourist's sign-in takes the visitor
        PeldaDexPlatform.getInstance().signInUser(activity, new UserExtraData(), true);
        assertEquals(touristId, awaitLoginCallBack(before).getUserID());
        visitorNotice();
    }

    /** The tourist bind: the channel's account screen, WeChat, then the PeldaDex server's bind. */
    private void bindWithWeChat() {
        activity.bindTouristLogin();
        // The bind screen is started for result. Once it finishes, its result is handed back with
        // receiveResult, which is what completes the bind.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewsClassKey.KEY_USER_ACQUIRE_VIEW, screen.intent.getStringExtra(ViewsClassKey.CLASS_KEY));
        UserActivity acquire = open(UserActivity.class, screen.intent);
        clickRow((ViewGroup) acquire.findViewById(R.id.migame_recycler_view), "微信");
        // The channel starts WXEntryActivity for the WeChat auth.
        open(WXEntryActivity.class, started());
        await(acquire::isFinishing);
        shadowOf(activity).receiveResult(screen.intent, shadowOf(acquire).getResultCode(), shadowOf(acquire).getResultIntent());
    }

    @Test
    public void aTouristBindsItsWeChatAccount_aSecondTouristCannotBindItAgain() {
        start();
        String touristId = touristLogin().getUserID();
        started();
        bindWithWeChat();
        await(() -> ShadowToast.showedToast("游客绑定成功"));
        UToken bound = PeldaDexSDK.getInstance().getUToken();
        // The bound token keeps the tourist's user id, is no longer a tourist account, and channel
        // 2 is stored.
        assertEquals(touristId, bound.getUserID());
        assertFalse(bound.isTouristAccount());
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("channelId", -1));

        idleFor(2000);
        touristLogin();
        started();
        bindWithWeChat();
        await(() -> ShadowToast.showedToast("游客绑定失败"));
        // A second tourist binding the same WeChat account fails, and the bind result logged under
        // PeldaDexSDK holds state 1002.
        assertTrue(ShadowLog.getLogsForTag("PeldaDexSDK").stream()
                .anyMatch(log -> log.msg.startsWith("bind tourist result") && log.msg.contains("\"state\":1002")));
    }

    @Test
    public void aCancelledSwitchOrAClosedBindScreenFails_andTheNextLoginIsAPlainOne() {
        start();
        UToken token = weChatLogin();
        idleFor(2000);
        PeldaDexPlatform.getInstance().switchAccount();
        WeChatApp.userCancels = true;
        // Cancelling WeChat during a switch fails the login; the next approved login returns the
        // same user id as before.
        pickWeChat();
        await(() -> ShadowToast.showedToast("登录失败"));

        WeChatApp.userCancels = false;
        idleFor(2000);
        assertEquals(token.getUserID(), weChatLogin().getUserID());

        idleFor(2000);
        UToken tourist = touristLogin();
        started();
        activity.bindTouristLogin();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        UserActivity acquire = open(UserActivity.class, screen.intent);
        // Closing the bind screen fails the bind and leaves the very same tourist token object in
        // place.
        acquire.findViewById(R.id.btn_bind_close).performClick();
        shadowOf(activity).receiveResult(screen.intent, shadowOf(acquire).getResultCode(), shadowOf(acquire).getResultIntent());
        assertEquals("游客绑定失败", ShadowToast.getTextOfLatestToast());
        assertSame(tourist, PeldaDexSDK.getInstance().getUToken());
    }

    @Test
    public void theRechargePageGetsTheChannelsCookies_onlyAfterALogin() throws Exception {
        start();
        PeldaDexPlatform platform = PeldaDexPlatform.getInstance();
        platform.openGameAccountRecharge(activity, "party", "勇者", "一区", "r7", "s1");
        // Before any login, the recharge page is refused with a toast.
        assertEquals("please login first", ShadowToast.getTextOfLatestToast());

        UToken token = weChatLogin();
        platform.openGameAccountRecharge(activity, "party", "勇者", "一区", "r7", "s1");
        Intent page = started();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL on the local server; the cookies arrive as a serializable map.
        assertEquals("http://127.0.0.1:28380/peldadex/page/recharge", page.getStringExtra("url"));
        HashMap<?, ?> cookie = (HashMap<?, ?>) page.getSerializableExtra("cookie");
        // wps is Base64 JSON holding the osdk app id, the channel uid and token, the PeldaDex user
        // id and the role id passed in.
        JSONObject wps = new JSONObject(new String(Base64.getDecoder().decode((String) cookie.get("wps")), StandardCharsets.UTF_8));
        assertEquals("1000017", wps.getString("osdkAppid"));
        assertEquals(token.getSdkUserID(), wps.getString("osdkUid"));
        assertEquals(token.getSdkUserSession(), wps.getString("osdkToken"));
        assertEquals(token.getUserID(), wps.getString("u8UserID"));
        assertEquals("r7", wps.getString("roleId"));
        JSONObject kps = new JSONObject(new String(Base64.getDecoder().decode((String) cookie.get("kps")), StandardCharsets.UTF_8));
        // kps carries the server public key and neither private key field.
        assertEquals(MiGameSdk.getInstance().getServerPublicKey(), kps.getString("osdkPubKey"));
        assertFalse(kps.has("osdkPriKey") || kps.has("u8priKey"));
    }
}
