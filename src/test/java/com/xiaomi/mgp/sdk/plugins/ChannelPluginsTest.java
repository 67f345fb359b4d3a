/*
 * Drives the channel SDK end to end under Robolectric against ChannelServer, WeChatApp and
 * StorePayPlugin. Login picks a row on UserActivity, and WeChat answers come back through
 * WXEntryActivity and WXPayEntryActivity, while store pay needs no entry activity. Flags on
 * WeChatApp and StorePayPlugin decide whether a pay succeeds or is cancelled. The tests then check
 * the codes handed to the SDK's listener, the server's order state and the saved preferences. The
 * overrides at the end replace ChannelSdkTest hooks to record every pay code, answer the visitor
 * request and keep the product query result.
 */
package com.xiaomi.mgp.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.peldadex.demo.wxapi.WXEntryActivity;
import com.peldadex.demo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xiaomi.mgp.sdk.ChannelSdkTest;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.StorePayPlugin;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionActivity;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ChannelServer;
import standin.StandInServer;
import standin.WeChatApp;

/** The channel SDK with the server's own plugin list, the WeChat app and the store. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginsTest extends ChannelSdkTest {

    /**
     * Keeps every pay code in arrival order, unlike the single payCode that tests reset to 0
     * between payments.
     */
    private final List<Integer> payCodes = new ArrayList<>();
    /**
     * Set once the SDK asks the game for a visitor id; the visitor test waits on it.
     */
    private boolean visitorAsked;
    private int productsCode;
    private Map<String, MiGameProduct> products;

    /**
     * Runs before each test. The tests below set StorePayPlugin's static paid flag and price map,
     * so they are reset here with the server and WeChatApp.
     */
    @Before
    public void serverPluginList() throws Exception {
        StandInServer.start();
        WeChatApp.reset();
        StorePayPlugin.paid = false;
        StorePayPlugin.prices.clear();
        // each test is a fresh app: the singletons that keep the first plugins and activity go
        sdk.getExternalsListeners().clear();
        // Each class keeps its instance in a static field named mInstance. Setting it to null
        // through reflection, with a null receiver because the field is static, stops the next
        // getInstance from returning the previous test's object.
        for (Class<?> singleton : Arrays.asList(WXHelperUtil.class, ShareProxy.class)) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void theVisitorPickedOnTheLoginScreenIsRegisteredNoticedAndTimedOutAfter60Minutes() {
        initSdk();
        sdk.login(activity);
        // started() takes the intent that login launched. The UserActivity it opens lists the
        // channels, and the visitor row is clicked.
        pick(open(UserActivity.class, started()), R.string.migame_channel_visitor);

        // The loading fragment appears first. Then onGenerateVisitorCompleted answers visitor-9,
        // which must end up saved as cpUserId.
        await(() -> activity.getFragmentManager().findFragmentByTag("mi_loading") != null);
        await(() -> visitorAsked);
        Intent notice = started();
        assertEquals(ViewsClassKey.KEY_USER_VISITOR_VIEW, notice.getStringExtra(ViewsClassKey.CLASS_KEY));
        assertEquals("visitor-9", SharedPreferencesUtil.getInstance().getString("cpUserId"));

        // Stores 59 under the visitor id, one below the 60 minutes in the test name, right before
        // the ignore click that must lead to the visitor time-out screen.
        SharedPreferencesUtil.getInstance().saveInt("visitor-9", 59);
        open(UserActivity.class, notice).findViewById(R.id.btn_visitor_ignore).performClick();
        Intent timeOut = started();
        assertEquals(ProtectionActivity.class.getName(), timeOut.getComponent().getClassName());
        assertEquals(ViewsClassKey.KEY_PROTECTION_VISITOR, timeOut.getStringExtra(ViewsClassKey.CLASS_KEY));
    }

    @Test
    public void weChatSignInReachesTheServerThroughTheEntryActivity_andACancelReports51002() {
        initSdk();
        sdk.login(activity);
        pick(open(UserActivity.class, started()), R.string.migame_channel_wechat);
        Intent answer = started();
        // The answer intent must resolve to a declared activity, or it could not be delivered to
        // the app.
        assertNotNull(activity.getPackageManager().resolveActivity(answer, 0));
        Activity entry = open(WXEntryActivity.class, answer);

        // The entry activity hands the answer on and finishes at once; the login result comes
        // later, so the test waits on loginCode.
        assertTrue(entry.isFinishing());
        await(() -> loginCode != 0);
        assertEquals(51001, loginCode);
        // The user reported to the game is looked up in ChannelServer by id. It must be on channel
        // 2 with the same token, and channel 2 must be saved as channelId.
        ChannelServer.User user = ChannelServer.users.get(loginUser.getUserId());
        assertEquals(2, user.channelId);
        assertEquals(user.token, loginUser.getToken());
        assertEquals(2, SharedPreferencesUtil.getInstance().getInt("channelId", -1));

        // In the second round, WeChatApp.userCancels is set and a direct channel-2 login through
        // UserProxy skips the login screen; it must report 51002.
        loginCode = 0;
        WeChatApp.userCancels = true;
        UserProxy.getInstance().loginChannelUser(activity, 2);
        open(WXEntryActivity.class, started());
        await(() -> loginCode != 0);
        assertEquals(51002, loginCode);
    }

    @Test
    public void weChatPayIsCancelledUntilATestSetsItPaid() {
        signIn();

        // A 600 order on channel 2 with WeChatApp.paid still false gets a cancel, 52003, and the
        // order keyed by payData stays in its created state.
        PayProxy.getInstance().payChannel(activity, 2, order("600"));
        open(WXPayEntryActivity.class, started());
        await(() -> payCode != 0);
        assertEquals(52003, payCode);
        assertEquals(ChannelServer.STATE_CREATED, ChannelServer.orders.get(payData).state);

        payCode = 0;
        WeChatApp.paid = true;
        PayProxy.getInstance().payChannel(activity, 2, order("600"));
        open(WXPayEntryActivity.class, started());
        await(() -> payCode != 0);
        assertEquals(52001, payCode);
        assertEquals(ChannelServer.STATE_PAID, ChannelServer.orders.get(payData).state);
        assertEquals(activity.getString(R.string.migame_pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePayIsCancelledUntilATestSetsItPaid_thenItsReceiptIsValidatedAndDeleted() {
        signIn();

        // Channel 1 goes to StorePayPlugin, so no activity has to be opened and the test only
        // waits for the code.
        PayProxy.getInstance().payChannel(activity, 1, order("100"));
        await(() -> payCode != 0);
        assertEquals(52003, payCode);

        payCode = 0;
        StorePayPlugin.paid = true;
        PayProxy.getInstance().payChannel(activity, 1, order("100"));
        await(() -> payCode != 0);
        assertEquals(52001, payCode);
        assertEquals(ChannelServer.STATE_PAID, ChannelServer.orders.get(payData).state);
        // Once the receipt has been accepted, no pay-success record is left in the local database.
        assertTrue(DBManagerOperation.queryAllSendPaySuccessRecord().isEmpty());
    }

    @Test
    public void theStoreAnswersAProductForEachAskedId() {
        initSdk();
        StorePayPlugin.prices.put("gem60", "6.00");

        // Two ids are asked while only gem60 has a price. The answer must still hold both, in the
        // asked order, so the map's key order is checked against the list.
        PayProxy.getInstance().queryProducts(Arrays.asList("gem60", "gem300"));

        assertEquals(52011, productsCode);
        assertEquals(Arrays.asList("gem60", "gem300"), new ArrayList<>(products.keySet()));
        assertEquals("6.00", products.get("gem60").getPrice());
    }

    @Test
    public void aLinkAndAPhotoReachWeChat_anUnknownChannelOrTypeSharesNothing() throws Exception {
        initSdk();
        // A 24x16 PNG written to the external files dir gives the photo share a real file path;
        // its width is checked after WeChat gets it.
        File shot = new File(activity.getExternalFilesDir(null), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShareProxy share = ShareProxy.getInstance();
        // Five calls go out: a link (10010) and two photos (10020, one by file path, one by a name
        // in the fifth argument) on channel 2, then a link on channel 5 and type 10030 on channel
        // 2. Three shares are expected, so only the last two are dropped.
        share.share(activity, 2, new MiGameShareParams(10010, "Join me", "a game", "https://example.org/i", null, null));
        share.share(activity, 2, new MiGameShareParams(10020, "My score", "", null, null, shot.getPath()));
        share.share(activity, 2, new MiGameShareParams(10020, "Icon", "", null, "migame_icon_close.xml", null));
        share.share(activity, 5, new MiGameShareParams(10010, "Join me", "", "https://example.org/i", null, null));
        share.share(activity, 2, new MiGameShareParams(10030, "Join me", "", "https://example.org/i", null, null));

        assertEquals(3, WeChatApp.shared.size());
        SendMessageToWX.Req link = WeChatApp.shared.get(0);
        assertEquals("Join me", link.message.title);
        assertEquals("https://example.org/i", ((WXWebpageObject) link.message.mediaObject).webpageUrl);
        byte[] photo = ((WXImageObject) WeChatApp.shared.get(1).message.mediaObject).imageData;
        assertEquals(24, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
    }

    @Test
    public void aPayAnswerDeliveredAgainIsNotHandedToTheNextPayment() {
        signIn();
        WeChatApp.paid = true;
        // The first payment succeeds. Its answer intent is kept in paid so it can be delivered a
        // second time.
        PayProxy.getInstance().payChannel(activity, 2, order("600"));
        Intent paid = started();
        open(WXPayEntryActivity.class, paid);
        await(() -> payCodes.size() == 1);

        WeChatApp.paid = false;
        PayProxy.getInstance().payChannel(activity, 2, order("300"));
        Intent cancelled = started();
        // The old success answer is delivered again before the real cancel. The expected list
        // 52001, 52003 shows the replay yields no code for the second payment.
        open(WXPayEntryActivity.class, paid);
        open(WXPayEntryActivity.class, cancelled);
        await(() -> payCodes.size() == 2);
        assertEquals(Arrays.asList(52001, 52003), payCodes);
    }

    @Test
    public void aWeChatAnswerThatIsNeitherOkNorCancelFailsTheLoginAndThePay() {
        signIn();
        UserProxy.getInstance().loginChannelUser(activity, 2);
        SendAuth.Resp denied = new SendAuth.Resp();
        // -4 is neither the ok code nor the cancel code, and the login must still end with 51002.
        denied.errCode = -4;
        open(WXEntryActivity.class, answer(started(), denied));
        await(() -> loginCode != 0);
        assertEquals(51002, loginCode);

        PayProxy.getInstance().payChannel(activity, 2, order("600"));
        Intent sent = started();
        // The failed response is built from the sent intent's extras and then given ERR_COMM,
        // which must map to 52002 and the failure toast.
        PayResp failed = new PayResp(sent.getExtras());
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        open(WXPayEntryActivity.class, answer(sent, failed));
        await(() -> payCode != 0);
        assertEquals(52002, payCode);
        assertEquals(activity.getString(R.string.migame_pay_failed), ShadowToast.getTextOfLatestToast());
    }

    /** The WeChat app's intent, carrying another response. */
    private static Intent answer(Intent sent, BaseResp resp) {
        // The copied intent keeps the sent one's action and component; only its extras are
        // replaced by the response's bundle.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent(sent).replaceExtras(extras);
    }

    private void signIn() {
        // The user is created on channel 2 in ChannelServer before the SDK starts, then stored as
        // signed in through the base class.
        ChannelServer.User user = ChannelServer.addUser(2, "wx-payer");
        initSdk();
        storeUser(user, "payer");
    }

    /** Clicks the row of the login screen that shows the channel's name. */
    private static void pick(UserActivity screen, int name) {
        // The row is matched by the channel name string resolved on the screen itself.
        clickRow(screen.findViewById(R.id.rv_login_container), screen.getString(name));
    }

    @Override
    public void onPayCompleted(int code, int channel, String data) {
        // super keeps payCode and payData working for the other tests, and the list adds each code
        // in order.
        super.onPayCompleted(code, channel, data);
        payCodes.add(code);
    }

    @Override
    public void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback) {
        visitorAsked = true;
        // Always answers true with the fixed id visitor-9, which the visitor test expects in
        // preferences.
        callback.OnVisitorRegisterFinished(true, "visitor-9");
    }

    @Override
    public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products) {
        // The product test reads these fields right after queryProducts returns without waiting,
        // so this callback must run before that call ends.
        productsCode = code;
        this.products = products;
    }
}
