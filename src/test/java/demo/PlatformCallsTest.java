/*
 * Checks PeldaDexPlatform calls made with no channel: role and event reports, customer service,
 * the web pages and the last-time login. Each test starts the server with ad channel 1, 4 and gets
 * a MainActivity from SdkStart.startWithoutChannel. Tests that need a user ID log in as a tourist
 * first.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;

import com.bytedance.applog.AppLog;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import layaair.game.browser.ConchJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PeldaDexServer;
import standin.StandInServer;
import testsupport.SdkStart;
import testsupport.Wait;

/** PeldaDexPlatform's calls that need no channel. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {

    private MainActivity activity;
    /**
     * The platform is a singleton, so this field is the same instance the game's code calls.
     */
    private final PeldaDexPlatform platform = PeldaDexPlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        PeldaDexServer.setAdChannel(1, 4);
        activity = SdkStart.startWithoutChannel().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void roleProfileAndEventsReachServerAndReporters() {
        String userId = SdkStart.touristLogin(activity).getUserID();
        // The role level goes in as the string "12" and reaches PeldaDexServer unchanged, tagged
        // with the logged-in user's ID.
        platform.submitGameRoleProfile("r7", "勇者", "s1", "一区", "12");
        // The role is not on the server at once, so the test waits for the first entry.
        Wait.until(() -> !PeldaDexServer.roles().isEmpty());
        Map<String, String> role = PeldaDexServer.roles().get(0);
        assertEquals(userId, role.get("userID"));
        assertEquals("勇者", role.get("roleName"));
        assertEquals("12", role.get("roleLevel"));

        HashMap<String, String> params = new HashMap<>();
        params.put("stage", "3");
        // One call reaches two reporters: AppLog records the event name with the params as JSON,
        // and OneReporter logs the same JSON under the ReportSDK tag.
        platform.reportEvent("stage_clear", params);
        assertTrue(AppLog.events.stream().anyMatch(e -> e.startsWith("stage_clear {\"stage\":\"3\"}")));
        assertTrue(ShadowLog.getLogsForTag("ReportSDK").stream()
                .anyMatch(l -> l.msg.equals("OneReporter reportCustom -->{\"stage\":\"3\"}")));

        // submitExtraData no longer sends anything; only its log line is checked.
        platform.submitExtraData(new UserExtraData());
        assertTrue(ShadowLog.getLogsForTag("PeldaDexSDK").stream()
                .anyMatch(l -> l.msg.equals("no longer support for submit extra method!!!")));
    }

    @Test
    public void customerServiceNeedsALogin() {
        // Before any login the call answers only with a toast.
        platform.openCustomerService(activity, "party", "勇者", "一区", "r7");
        assertEquals("User error,please try relogin", ShadowToast.getTextOfLatestToast());

        String userId = SdkStart.touristLogin(activity).getUserID();
        platform.openCustomerService(activity, "party", "勇者", "一区", "r7");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
        // The cookie map handed to the page holds the user ID, the role name and the money, which
        // is "0.0" here.
        HashMap<?, ?> cookie = (HashMap<?, ?>) intent.getSerializableExtra("cookie");
        assertEquals(userId, cookie.get("uid"));
        assertEquals("勇者", cookie.get("rolename"));
        assertEquals("0.0", cookie.get("money"));
        assertTrue(intent.getBooleanExtra("toolbar", false));

        // Building the web activity from the intent writes the cookie map into CookieManager for
        // the page URL.
        Robolectric.buildActivity(CommonWebActivity.class, intent).setup();
        String url = intent.getStringExtra("url");
        assertTrue(CookieManager.getInstance().getCookie(url).contains("uid=" + userId));
    }

    @Test
    public void pagesOpenInTheWebActivity() {
        platform.openFAQ(activity);
        platform.openFeedback(activity);
        platform.openContactUs(activity);
        platform.openPrivacyDetails(activity);
        // the last one started comes first
        for (String page : new String[] {"privacyDetails", "contactUs", "feedback", "faq"}) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://127.0.0.1:28380/peldadex/page/" + page, intent.getStringExtra("url"));
        }

        // openPrivacy first shows a dialog, and its neutral button opens the privacy page.
        platform.openPrivacy(activity, 1, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("http://127.0.0.1:28380/peldadex/page/privacy",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void lastTimeLoginLogsInAsBefore() {
        // The first call shows the first-time tourist toast and ends with a token.
        platform.lastTimeLogin(activity);
        Wait.until(() -> ShadowToast.showedToast("弹出用户首次游客登录提示"));
        Wait.until(() -> PeldaDexSDK.getInstance().getUToken() != null);
        UToken first = PeldaDexSDK.getInstance().getUToken();

        // Clearing the scripts makes the last wait see only the second login's callback.
        ConchJNI.scripts.clear();
        platform.lastTimeLogin(activity);
        // The second call logs in again: a new token object for the same user ID, sent to JS as
        // token|userID.
        Wait.until(() -> PeldaDexSDK.getInstance().getUToken() != first);
        UToken again = PeldaDexSDK.getInstance().getUToken();
        assertEquals(first.getUserID(), again.getUserID());
        Wait.until(() -> ConchJNI.scripts.stream().anyMatch(s -> s.contains(again.getToken() + "|" + again.getUserID())));
    }
}
