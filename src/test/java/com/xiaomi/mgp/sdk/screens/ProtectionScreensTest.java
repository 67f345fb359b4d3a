/*
 * Opens the protection screens under Robolectric and checks what each shows and does.
 * ProtectionManager starts alarms and limits, RealnameProxy asks for real-name registration, and
 * WebviewActivity carries the registration and management pages. Each screen is reached the same
 * way: wait for the host activity to launch an intent, check that it targets ProtectionActivity,
 * and open it. The realname array records which callback fired and is cleared before each prompt.
 */
package com.xiaomi.mgp.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.protection.OnRealnameCallback;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.plugins.protection.RealnameProxy;
import com.xiaomi.mgp.sdk.plugins.protection.model.TimeLimitsModel;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ChannelServer;
import testsupport.Wait;

public class ProtectionScreensTest extends ScreenTestBase {

    private ProtectionActivity notice(Activity from) {
        // Peeking waits without consuming the intent, leaving it for started(from) to take.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = started(from);
        assertEquals(ProtectionActivity.class.getName(), intent.getComponent().getClassName());
        return open(ProtectionActivity.class, intent);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The icon is compared by the resource id its drawable was created from, together with the
     * result text and the visibility of the spending-bar row.
     */
    private void assertAlarm(int icon, String result, boolean bar) {
        ProtectionActivity screen = notice(activity);
        ImageView iconView = screen.findViewById(R.id.img_protection_icon);
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(result, text(screen, R.id.tv_protection_result));
        assertEquals(bar ? View.VISIBLE : View.GONE, screen.findViewById(R.id.ll_money_limit_view).getVisibility());
    }

    @Test
    public void eachAlarmShowsItsIconAndTextsAndTheMonthlyLimitItsSpendingBar() throws Exception {
        ProtectionManager manager = ProtectionManager.getInstance();
        TimeLimitsModel info = new TimeLimitsModel(new JSONObject().put("todayAllTime", 90)
                .put("todayRemainTime", 5).put("restBeginTime", "22:00").put("restEndTime", "08:00"));
        // Each start call is followed by assertAlarm, which takes the next started intent, so
        // calls and checks must stay paired in this order.
        manager.startMinorPayAlarm(activity);
        assertAlarm(R.drawable.migame_icon_protect_kid, "支付失败", false);
        manager.startMinorOrderAmountAlarm(activity, 5000, 12);
        assertAlarm(R.drawable.migame_icon_protect_teenager, "支付失败", false);
        ProtectionManager.startSleeptimeAlarm(activity, info);
        assertAlarm(R.drawable.migame_icon_protect_alarm_sleeptime, "夜深了，请合理安排游戏时间", false);
        manager.startSleeptime(activity, info);
        assertAlarm(R.drawable.migame_icon_protect_sleeptime, "好好休息，才能健康成长哦", false);
        ProtectionManager.startNotimeAlarm(activity, info);
        assertAlarm(R.drawable.migame_icon_protect_alarm_notime, "累了吧，请合理安排游戏时间", false);
        manager.startNotime(activity, info);
        assertAlarm(R.drawable.migame_icon_protect_notime, "请您休息一下，注意保护眼睛哦", false);

        // This is 5050 spent of a 20000 limit at age 15. The texts show yuan: 5050/100 = 50.5
        // spent and (20000 − 5050)/100 = 149.5 left, with 200 in the description, while the bar
        // keeps the raw 20000 and 5050.
        manager.startMinorPayLimitAlarm(activity, 5050, 20000, 15);
        ProtectionActivity screen = notice(activity);
        assertEquals("您还未满16周岁，根据国家规定每月消费不能超过200元哦", text(screen, R.id.tv_protection_desc));
        assertEquals("本月已累计消费50.5元，剩余额度149.5元", text(screen, R.id.tv_progress_limit_desc));
        ProgressBar bar = screen.findViewById(R.id.pb_progress_indicator);
        assertEquals(20000, bar.getMax());
        assertEquals(5050, bar.getProgress());
        assertEquals("返回游戏", text(screen, R.id.btn_protection_confirm));

        // No one is signed in here, so the real-name link only answers with a toast, and the
        // confirm button closes the screen.
        screen.findViewById(R.id.tv_protection_realname).performClick();
        assertEquals("游客账户不支持实名制查看,请绑定账号后再试", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_protection_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Index 0 is set by onRealnameSuccess and index 1 by onRealnameFailed.
     */
    private final boolean[] realname = new boolean[2];

    private ProtectionActivity realnamePrompt(ChannelServer.User user, int checkType) {
        // checkType is stored under key 1, the same 1 passed to checkRealname below; 1 makes the
        // prompt forced and 2 makes it optional.
        ChannelServer.checkTypes.put(1, checkType);
        realname[0] = realname[1] = false;
        MiGameUser player = new MiGameUser(MiGameSdk.getInstance().getSdkConfigurations().getInt("appid"),
                user.channelId, user.userId, "", user.token, "");
        RealnameProxy.getInstance().checkRealname(activity, 1, player, new OnRealnameCallback() {
            public void onRealnameSuccess() {
                realname[0] = true;
            }

            public void onRealnameFailed() {
                realname[1] = true;
            }
        });
        ProtectionActivity prompt = notice(activity);
        assertEquals(ViewsClassKey.KEY_PROTECTION_REGISTER, prompt.getIntent().getStringExtra(ViewsClassKey.CLASS_KEY));
        return prompt;
    }

    @Test
    public void realnamePromptDeclinedFailsWhenForcedAndPassesWhenNot() {
        ChannelServer.User user = signIn(5);
        // With checkType 1, declining fires only onRealnameFailed and closes the prompt.
        ProtectionActivity forced = realnamePrompt(user, 1);
        assertEquals("不了", text(forced, R.id.tv_realname_not_now));
        forced.findViewById(R.id.tv_realname_not_now).performClick();
        assertTrue(realname[1] && !realname[0]);
        assertTrue(forced.isFinishing());

        // With checkType 2, the same decline counts as success.
        ProtectionActivity optional = realnamePrompt(user, 2);
        assertEquals("下次再说", text(optional, R.id.tv_realname_not_now));
        optional.findViewById(R.id.tv_realname_not_now).performClick();
        assertTrue(realname[0] && !realname[1]);
    }

    @Test
    public void visitorTimeOutViewForwardsToTheBindScreen() {
        // Makes visitor-9 the current user data, so refreshing with VISITOR_TIME opens the visitor
        // time-out notice.
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-9");
        ProtectionManager.getInstance().refreshVisitorTime(ProtectionManager.VISITOR_TIME);
        ProtectionActivity screen = notice(activity);
        assertEquals(ViewsClassKey.KEY_PROTECTION_VISITOR, screen.getIntent().getStringExtra(ViewsClassKey.CLASS_KEY));
        screen.findViewById(R.id.btn_go_bind).performClick();
        // The bind screen is started for result with request code 51804 and gets the visitor id in
        // an extra_data bundle, while the notice stays open.
        ShadowActivity.IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(51804, bind.requestCode);
        assertEquals("visitor-9", bind.intent.getBundleExtra("extra_data").getString("visitorId"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registrationPageOpensWithCookiesAndBackCancelsWhileDoneConfirms() {
        ChannelServer.User user = signIn(5);
        ProtectionActivity prompt = realnamePrompt(user, 1);
        prompt.findViewById(R.id.btn_realname_register).performClick();
        ShadowActivity.IntentForResult page = shadowOf(prompt).getNextStartedActivityForResult();
        // The registration page is started for result with code 8100. Its url gets cookies with
        // the user's id, token and pubKey, and priKey must not be among them.
        assertEquals(8100, page.requestCode);
        WebviewActivity web = open(WebviewActivity.class, page.intent);
        String cookies = CookieManager.getInstance().getCookie(page.intent.getStringExtra("url"));
        assertTrue(cookies, cookies.contains("userId=" + user.userId) && cookies.contains("token=" + user.token));
        assertTrue(cookies, cookies.contains("pubKey=") && !cookies.contains("priKey="));

        // Back sets r_result false. Fed back to the prompt, it shows a cancel toast and leaves the
        // prompt open with neither callback fired.
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertFalse(shadowOf(web).getResultIntent().getBooleanExtra("r_result", true));
        shadowOf(prompt).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("认证取消(登录)", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isFinishing() || realname[0] || realname[1]);

        WebviewActivity done = open(WebviewActivity.class, page.intent);
        // A second page instance given onResult(true) is the done path; its result makes the
        // prompt report success and finish.
        done.onResult(true);
        shadowOf(prompt).receiveResult(page.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(realname[0]);
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void managementPageOpensWithTheRealnameRecordAsCookies() {
        ChannelServer.User user = signIn(5);
        // The user already passed real-name at age 12, which reaches the page as isChild=1 next to
        // the name cookie.
        user.realname = true;
        user.age = 12;
        // 8400 is the request code, and the page must be started with that same code.
        RealnameProxy.getInstance().openRealnameManagement(activity, 8400);
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8400, page.requestCode);
        assertTrue(page.intent.getStringExtra("url").endsWith("/realname/info.html"));
        open(WebviewActivity.class, page.intent);
        String cookies = CookieManager.getInstance().getCookie(page.intent.getStringExtra("url"));
        assertTrue(cookies, cookies.contains("name=" + user.username) && cookies.contains("isChild=1"));
    }
}
