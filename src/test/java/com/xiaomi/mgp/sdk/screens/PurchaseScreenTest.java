/*
 * Walks the pay screen that MiGameSdk.pay opens, using the pay codes that reach the test's
 * listener. payScreen pays the same 600 order each time and checks that the intent carries the
 * purchase-pay view key before opening it. A pick closes the screen, shows a waiting dialog on the
 * host activity and reports the result. Closing reports a cancel, and a failed order request
 * reports a failure.
 */
package com.xiaomi.mgp.sdk.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;
import testsupport.Wait;

public class PurchaseScreenTest extends ScreenTestBase {

    private PurchaseActivity payScreen() {
        MiGameSdk.getInstance().pay(activity, new MiGameOrder("gem60", "宝石", "60 宝石", "600", "CNY", "cp-1", ""));
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = started(activity);
        assertEquals(ViewsClassKey.KEY_PURCHASE_PAY_VIEW, intent.getStringExtra(ViewsClassKey.CLASS_KEY));
        return open(PurchaseActivity.class, intent);
    }

    @Test
    public void payScreenListsThePayChannelsAndAPickPaysThereBehindAWaitingDialog() {
        signIn(5);
        PurchaseActivity screen = payScreen();
        assertEquals("选择支付方式", ((TextView) screen.findViewById(R.id.tv_login_title)).getText().toString());
        ViewGroup channels = screen.findViewById(R.id.rv_login_container);
        assertEquals(Arrays.asList("应用商店", "微信"), rows(channels));

        clickRow(channels, "微信");
        // A pick finishes the pay screen at once. The waiting dialog sits on the host activity, so
        // pending fragment transactions run before the lookup by tag.
        assertTrue(screen.isFinishing());
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment waiting = (DialogFragment) activity.getFragmentManager().findFragmentByTag("waiting");
        assertEquals("正在支付…", ((TextView) waiting.getDialog().findViewById(R.id.tv_waiting_desc)).getText().toString());

        // The result arrives later, and the dialog must be gone by then.
        Wait.until(() -> !payCodes.isEmpty());
        assertEquals(Arrays.asList(52001), payCodes);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting.isAdded());
    }

    @Test
    public void closingThePayScreenReportsThePayCancelled() {
        signIn(5);
        PurchaseActivity screen = payScreen();
        screen.findViewById(R.id.btn_login_close).performClick();
        assertTrue(screen.isFinishing());
        // Closing reports 52003 without any wait.
        assertEquals(Arrays.asList(52003), payCodes);
    }

    @Test
    public void aFailedOrderReports52002AndTakesTheWaitingDialogDown() {
        signIn(5);
        PurchaseActivity screen = payScreen();
        // Stopping StandInServer before the pick makes the order fail, which must report 52002 and
        // leave no waiting fragment behind.
        StandInServer.stop();
        clickRow(screen.findViewById(R.id.rv_login_container), "应用商店");
        Wait.until(() -> !payCodes.isEmpty());
        assertEquals(Arrays.asList(52002), payCodes);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getFragmentManager().findFragmentByTag("waiting"));
    }
}
