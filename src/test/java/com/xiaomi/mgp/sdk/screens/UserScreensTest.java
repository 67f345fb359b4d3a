/*
 * Drives the channel's user screens end to end under Robolectric. Each test calls a UserProxy
 * entry point, takes the intent the game activity or user center started, opens UserActivity or
 * UserCenterActivity with it, and clicks rows or buttons. Results come from three places: the
 * codes ScreenTestBase records, the result intent a screen sets before finishing, and toasts. In
 * the bind flows the screen's result only reaches the listeners once it is handed to the caller
 * with receiveResult. Wait.until covers the work that ends later, such as ChannelServer queries
 * and logins.
 */
package com.xiaomi.mgp.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.activity.WebviewActivity;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.IUserListener;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.ChannelServer;
import standin.StandInServer;
import testsupport.Wait;

public class UserScreensTest extends ScreenTestBase {

    /**
     * The login choices live in rv_login_container, while the bind screen uses
     * migame_recycler_view.
     */
    private ViewGroup loginList(Activity screen) {
        return screen.findViewById(R.id.rv_login_container);
    }

    @Test
    public void loginScreenListsEachUserPluginAndAPickLogsInOnThatChannel() {
        UserProxy.getInstance().loginUser(activity);
        Intent intent = started(activity);
        assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW, intent.getStringExtra(ViewsClassKey.CLASS_KEY));
        UserActivity screen = open(UserActivity.class, intent);
        assertEquals("选择登录方式", ((TextView) screen.findViewById(R.id.tv_login_title)).getText().toString());
        List<String> rows = rows(loginList(screen));
        // Two rows, matched in any order.
        assertEquals(2, rows.size());
        assertTrue(rows.containsAll(Arrays.asList("微信", "游客")));

        clickRow(loginList(screen), "微信");
        // Picking a row finishes the screen at once. The channel login then runs on its own, so
        // the test waits for the channel 2 user it creates and checks that it is the only user.
        assertTrue(screen.isFinishing());
        Wait.until(() -> ChannelServer.users.values().stream().anyMatch(user -> user.channelId == 2));
        assertEquals(1, ChannelServer.users.size());
    }

    @Test
    public void closingTheLoginScreenReports51003() {
        // Slot 0 takes the code and slot 1 the sub code. An array is used so the anonymous
        // listener can write to it.
        final int[] finished = new int[2];
        MiGameSdk.getInstance().getLoginListeners().add(new RecordingUserListener() {
            @Override
            public void onLoginUserFinished(int code, int subCode, MiGameUser user) {
                finished[0] = code;
                finished[1] = subCode;
            }
        });
        UserProxy.getInstance().loginUser(activity);
        UserActivity screen = open(UserActivity.class, started(activity));
        screen.findViewById(R.id.btn_login_close).performClick();
        assertTrue(screen.isFinishing());
        // The listener sees 51003 as both the code and the sub code, but the bridge is told 51002.
        assertEquals(51003, finished[0]);
        assertEquals(51003, finished[1]);
        assertEquals(Arrays.asList(51002), loginCodes);
    }

    @Test
    public void loadingPageShowsThenRefreshesWithChannelAndResult() {
        UserProxy.getInstance().loginChannelUser(activity, 2);
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("mi_loading") != null);
        // The fragment is found by its tag, but its pending transactions are run so that its
        // dialog exists before the views are read.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) activity.getFragmentManager().findFragmentByTag("mi_loading");
        TextView content = loading.getDialog().findViewById(R.id.tv_loading_content);
        assertEquals("正在登录…", content.getText().toString());
        assertEquals(View.VISIBLE, loading.getDialog().findViewById(R.id.btn_loading_switch).getVisibility());

        // After idling 2250 ms the result arrives: the text becomes the channel name plus the
        // success text, and the bridge gets 51001. After 1500 ms more the dialog is removed.
        idleFor(2250);
        Wait.until(() -> !loginCodes.isEmpty());
        assertEquals("微信 登录成功", content.getText().toString());
        assertEquals(Arrays.asList(51001), loginCodes);
        idleFor(1500);
        assertFalse(loading.isAdded());
    }

    @Test
    public void switchingAccountOnTheLoadingPageDropsTheResultAndReopensLogin() {
        UserProxy.getInstance().loginChannelUser(activity, 2);
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("mi_loading") != null);
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment loading = (DialogFragment) activity.getFragmentManager().findFragmentByTag("mi_loading");
        // The switch is pressed before the result lands. No code reaches the bridge even after
        // 3000 ms, and the login view is launched again.
        loading.getDialog().findViewById(R.id.btn_loading_switch).performClick();
        idleFor(3000);
        assertTrue(loginCodes.isEmpty());
        assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW, started(activity).getStringExtra(ViewsClassKey.CLASS_KEY));
    }

    @Test
    public void bindScreenOffersUnboundChannelsBindsAPickAndMarksItBound() {
        // With a channel 5 user signed in, the bind list holds a single row: 微信, marked 去绑定.
        signIn(5);
        final int[] acquired = {0};
        MiGameSdk.getInstance().getLoginListeners().add(new RecordingUserListener() {
            @Override
            public void onAcquireUserFinished(int code, int resultCode, MiGameUser user) {
                acquired[0] = code;
            }
        });
        UserCenterActivity caller = open(UserCenterActivity.class, centerIntent());
        // Started for result with request code 51804, which the test reads back from the shadow.
        UserProxy.getInstance().linkUser(caller, 51804, null);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(51804, started.requestCode);
        Intent intent = started.intent;
        UserActivity screen = open(UserActivity.class, intent);
        ViewGroup list = screen.findViewById(R.id.migame_recycler_view);
        // The rows come from a server query, so the test waits for the single child before reading
        // it.
        Wait.until(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("微信 去绑定"), rows(list));

        clickRow(list, "微信");
        // Runs the pending add so the waiting dialog can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment waiting = (DialogFragment) screen.getFragmentManager().findFragmentByTag("waiting");
        assertEquals("正在绑定账号…", ((TextView) waiting.getDialog().findViewById(R.id.tv_waiting_desc)).getText().toString());
        Wait.until(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        // A successful bind finishes with code 50006 and the text 绑定成功 in the result intent.
        assertEquals(50006, result.getIntExtra("code", 0));
        assertEquals("绑定成功", result.getStringExtra("extra"));
        // The caller's listener sees 50006 through onAcquireUserFinished only after receiveResult.
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), result);
        assertEquals(50006, acquired[0]);

        // Reopening with the same intent queries again. The row now reads 已绑定 and is disabled, and
        // closing reports 50004.
        UserActivity again = open(UserActivity.class, intent);
        ViewGroup boundList = again.findViewById(R.id.migame_recycler_view);
        Wait.until(() -> boundList.getChildCount() == 1);
        assertEquals(Arrays.asList("微信 已绑定"), rows(boundList));
        assertFalse(boundList.getChildAt(0).isEnabled());
        again.findViewById(R.id.btn_bind_close).performClick();
        assertEquals(50004, shadowOf(again).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void visitorBindScreenLinksThePickedChannelUserOrReports50003OnClose() {
        // Stores a channel 100 user with the visitor id visitor-2. The pick below then ends with
        // code 50001, and the code reaches the bridge's link callback.
        UserDataManager.getInstance().updateUserData(100, 0L, null, null, null, "visitor-2");
        UserCenterActivity caller = open(UserCenterActivity.class, centerIntent());
        UserProxy.getInstance().linkUser(caller, 51804, null);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        UserActivity screen = open(UserActivity.class, intent);
        ViewGroup list = screen.findViewById(R.id.migame_recycler_view);
        // No wait is needed here: the row is already present when this screen opens.
        assertEquals(Arrays.asList("微信 去绑定"), rows(list));
        clickRow(list, "微信");
        Wait.until(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(50001, result.getIntExtra("code", 0));
        shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), result);
        assertEquals(Arrays.asList(50001), linkCodes);

        UserActivity again = open(UserActivity.class, intent);
        again.findViewById(R.id.btn_bind_close).performClick();
        // Closing without a pick gives 50003 and a 绑定失败 toast.
        assertEquals(50003, shadowOf(again).getResultIntent().getIntExtra("code", 0));
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingAnAccountOwnedElsewhereFailsAndAFailedQueryListsNothing() throws Exception {
        // A channel 2 account with this openId already exists on ChannelServer. Binding it from
        // the channel 5 user is refused with 50005.
        ChannelServer.addUser(2, new JSONObject().put("openId", "test-account").toString());
        signIn(5);
        UserProxy.getInstance().linkUser(activity, 51804, null);
        Intent intent = started(activity);
        UserActivity screen = open(UserActivity.class, intent);
        ViewGroup list = screen.findViewById(R.id.migame_recycler_view);
        Wait.until(() -> list.getChildCount() == 1);
        clickRow(list, "微信");
        Wait.until(screen::isFinishing);
        assertEquals(50005, shadowOf(screen).getResultIntent().getIntExtra("code", 0));
        assertEquals("该账号已绑定过其他账号", shadowOf(screen).getResultIntent().getStringExtra("extra"));
        // The waiting dialog is gone by the time the screen has finished.
        assertNull(screen.getFragmentManager().findFragmentByTag("waiting"));

        // With the server stopped the query fails: a toast is shown and the list stays empty.
        StandInServer.stop();
        UserActivity offline = open(UserActivity.class, intent);
        Wait.until(() -> "获取关联账号信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) offline.findViewById(R.id.migame_recycler_view)).getChildCount());
    }

    /**
     * Opens the user center from the game activity and returns the intent that launched it.
     */
    private Intent centerIntent() {
        UserProxy.getInstance().openUserCenter(activity);
        return started(activity);
    }

    @Test
    public void userCenterShowsAccountAndOpensItsModules() {
        ChannelServer.User user = signIn(5);
        UserCenterActivity center = open(UserCenterActivity.class, centerIntent());
        assertEquals(user.username, ((TextView) center.findViewById(R.id.tv_account_nickname)).getText().toString());
        assertEquals(String.valueOf(user.userId), ((TextView) center.findViewById(R.id.tv_account_uid)).getText().toString());
        ViewGroup modules = center.findViewById(R.id.rv_center_container);
        // Exactly two modules, in this order.
        assertEquals(Arrays.asList("绑定账号", "实名认证"), rows(modules));

        clickRow(modules, "绑定账号");
        Intent bind = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(ViewsClassKey.KEY_USER_ACQUIRE_VIEW, bind.getStringExtra(ViewsClassKey.CLASS_KEY));
        // The bind module starts the acquire view for result and passes 51804 as acquire_code.
        assertEquals(51804, bind.getIntExtra("acquire_code", 0));

        clickRow(modules, "实名认证");
        // The real-name page is started later with request code 8400, so the test waits on a peek
        // before taking it.
        Wait.until(() -> shadowOf(center).peekNextStartedActivityForResult().requestCode == 8400);
        Intent realname = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(WebviewActivity.class.getName(), realname.getComponent().getClassName());

        // The account switch finishes the center and launches the login view again from the game
        // activity.
        center.findViewById(R.id.btn_account_switch).performClick();
        assertTrue(center.isFinishing());
        assertEquals(ViewsClassKey.KEY_USER_LOGIN_VIEW, started(activity).getStringExtra(ViewsClassKey.CLASS_KEY));
    }

    @Test
    public void visitorNoticeShowsTheTipsForwardsToBindAndIgnoreStartsTheTimer() {
        // The visitor id visitor-1 from onGenerateVisitorCompleted shows up below. After the
        // loading delay, the visitor notice is the screen that is started.
        UserProxy.getInstance().loginChannelUser(activity, 100);
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("mi_loading") != null);
        idleFor(2250);
        Intent intent = started(activity);
        assertEquals(ViewsClassKey.KEY_USER_VISITOR_VIEW, intent.getStringExtra(ViewsClassKey.CLASS_KEY));
        UserActivity notice = open(UserActivity.class, intent);
        ListView tips = notice.findViewById(R.id.lv_visitor_limits);
        // Two tips; the second one is about payment.
        assertEquals(2, tips.getAdapter().getCount());
        assertEquals("游客模式无法进行支付", tips.getAdapter().getItem(1));

        notice.findViewById(R.id.btn_visitor_bind).performClick();
        Intent bind = shadowOf(notice).getNextStartedActivityForResult().intent;
        assertEquals(ViewsClassKey.KEY_USER_ACQUIRE_VIEW, bind.getStringExtra(ViewsClassKey.CLASS_KEY));
        assertEquals("visitor-1", bind.getBundleExtra("extra_data").getString("visitorId"));
        // Bind is started for result, and the notice stays open.
        assertFalse(notice.isFinishing());

        notice.findViewById(R.id.btn_visitor_ignore).performClick();
        assertTrue(notice.isFinishing());
        // Ignoring finishes the notice. Later, the preference keyed by the visitor id is set to 1.
        Wait.until(() -> SharedPreferencesUtil.getInstance().getInt("visitor-1", 0) == 1);
    }

    /** Listener that records nothing unless a test overrides a method. */
    private static class RecordingUserListener implements IUserListener {
        /**
         * Every IUserListener method is empty here, so a test overrides only the callback it
         * checks.
         */
        public void onLoginUserStart(Activity activity, int channelId, UserProxy.OnUserLoginListener listener) {
        }

        public void onLoginUserFinished(int code, int subCode, MiGameUser user) {
        }

        public void onAcquireUserStart(Activity activity) {
        }

        public void onAcquireUserFinished(int code, int resultCode, MiGameUser user) {
        }

        public void onCenterModuleClicked(Activity activity, int moduleId) {
        }

        public void onDestory() {
        }
    }
}
