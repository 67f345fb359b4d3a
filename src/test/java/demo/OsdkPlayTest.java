/*
 * Plays the game's pay, account, product and share calls against the osdk channel, using
 * OsdkTestBase's started MainActivity and its helpers. Pay tests drive the channel's pay screen
 * and then read two order records: PeldaDexServer's, keyed by the PeldaDex order ID, and
 * ChannelServer's, keyed by the channel order ID. StorePayPlugin.paid decides whether the store
 * answers paid. Tests that check listener answers first call initWithRecorder so that
 * await(String) can read what the game listener was told, and told.clear() between steps makes
 * each await wait for a newer answer.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.applog.AppLog;
import com.peldadex.demo.wxapi.WXEntryActivity;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.impl.SimpleDefaultUser;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.verify.UToken;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.PurchaseActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.StorePayPlugin;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.ViewsClassKey;
import com.xiaomi.onetrack.OneTrack;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ChannelServer;
import standin.PeldaDexServer;
import standin.WeChatApp;

/** Pay, the account calls, products and share through the osdk plugins. */
public class OsdkPlayTest extends OsdkTestBase {

    /**
     * The toast that marks a paid order; an unpaid run shows "支付取消" instead.
     */
    private static final String PAID = "客户端支付成功，发货请以游戏服务器端收到回调通知为准";

    /**
     * The game's pay request as JSON. Price 6.5 comes back as the order money "650", a hundred
     * times the price.
     */
    private static String payJson() throws Exception {
        return new JSONObject()
                .put("BuyNum", 2).put("CoinNum", 600).put("Extension", "ext-1").put("Price", 6.5)
                .put("ProductId", "gem_60").put("ProductName", "60 宝石").put("ProductDesc", "一袋宝石")
                .put("CurrencyType", "RMB").put("RoleId", "r7").put("RoleLevel", 12)
                .put("RoleName", "勇者").put("ServerId", "s1").put("ServerName", "一区").put("Vip", "3")
                .put("PayNotifyUrl", "https://pay.demo-game.example/notify").put("GameOrderId", "g-42").toString();
    }

    /** The game pays; the channel's pay screen is up and the store is picked there. */
    private MiGameOrder payAtTheStore() throws Exception {
        // The pay screen is the next activity started, told apart by its ViewsClassKey.CLASS_KEY
        // extra. Opening it from that intent and clicking the "应用商店" row makes the store pay, and
        // the store's answer follows StorePayPlugin.paid. The order handed to the channel rides in
        // the same intent, so it can be read after the click.
        activity.pay(payJson());
        Intent screen = started();
        assertEquals(ViewsClassKey.KEY_PURCHASE_PAY_VIEW, screen.getStringExtra(ViewsClassKey.CLASS_KEY));
        clickRow(open(PurchaseActivity.class, screen).findViewById(R.id.rv_login_container), "应用商店");
        return (MiGameOrder) screen.getSerializableExtra("EXTRA_ORDER_DATA");
    }

    @Test
    public void payMakesThePeldaDexOrderAndPaysItOnTheChannel_unpaidIsCancelled_paidIsCompleted() throws Exception {
        // The ad channel is set before start because the reporters are picked at init (see
        // SdkLifecycleTest); the AppLog and OneTrack checks at the end read their purchase events.
        PeldaDexServer.setAdChannel(1, 4);
        start();
        weChatLogin();

        // First run: StorePayPlugin.paid is still false from setUp, so the store cancels and the
        // order stays unpaid.
        MiGameOrder order = payAtTheStore();
        await(() -> ShadowToast.showedToast("支付取消"));
        String orderID = PeldaDexPay.getInstance().getCurrPayParams().getOrderID();
        // The channel order carries the PeldaDex order ID as its CP order ID, and the money in
        // hundredths: 6.5 gives "650".
        assertEquals(orderID, order.getCpOrderId());
        assertEquals("650", order.getMoney());
        assertEquals("650", PeldaDexServer.order(orderID).get("money"));
        assertNull(PeldaDexServer.order(orderID).get("paid"));

        // Second run: the store answers paid, and getCurrPayParams now holds this newer order,
        // whose channel order ID keys ChannelServer.orders.
        StorePayPlugin.paid = true;
        payAtTheStore();
        await(() -> ShadowToast.showedToast(PAID));
        PayParams paid = PeldaDexPay.getInstance().getCurrPayParams();
        assertEquals("true", PeldaDexServer.order(paid.getOrderID()).get("paid"));
        assertEquals(ChannelServer.STATE_PAID, ChannelServer.orders.get(paid.getChannelOrderID()).state);
        // Only prefixes are matched, so whatever a reporter writes after the money is not checked.
        assertTrue(AppLog.events.stream().anyMatch(e -> e.startsWith("purchase 一袋宝石 60 宝石 gem_60 2 sdk RMB true 650")));
        assertTrue(OneTrack.events.stream().anyMatch(e -> e.startsWith("c_purchase {amount=2, currency=RMB, money=650, productid=gem_60, productname=60 宝石, result=true")));
    }

    @Test
    public void aPayFailsWithoutAnOrder_andForTheChannelsVisitor() throws Exception {
        // Pays before any login: no PeldaDex order can be made, so the listener gets code 11 with
        // "get order failed".
        start();
        initWithRecorder();
        activity.pay(payJson());
        assertEquals(Arrays.asList("onPayResult", 11, "get order failed"), Arrays.asList(await("onPayResult")));

        // Clearing the record makes the next awaits wait for new answers instead of returning the
        // ones already told.
        told.clear();
        activity.touristLogin();
        // The first argument of onLoginResult; a tourist login answers 4 here.
        assertEquals(4, await("onLoginResult")[1]);
        activity.pay(payJson());
        // As a tourist the PeldaDex order is made, but the channel refuses it with "52002", so the
        // order exists on PeldaDexServer and stays unpaid.
        assertEquals(Arrays.asList("onPayResult", 11, "52002"), Arrays.asList(await("onPayResult")));
        assertNull(PeldaDexServer.order(PeldaDexPay.getInstance().getCurrPayParams().getOrderID()).get("paid"));
    }

    @Test
    public void theAccountCallsReachTheChannel() throws Exception {
        start();
        PeldaDexPlatform platform = PeldaDexPlatform.getInstance();
        UToken before = PeldaDexSDK.getInstance().getUToken();
        // loginCustom with "2" skips the login screen: the next started activity is the WeChat
        // entry itself. awaitLoginCallBack then waits for a token other than the one held before.
        platform.loginCustom(activity, "2");
        open(WXEntryActivity.class, started());
        UToken token = awaitLoginCallBack(before);

        platform.openUserCenter();
        assertEquals(UserCenterActivity.class.getName(), started().getComponent().getClassName());
        platform.showAccountCenter();
        assertEquals(UserCenterActivity.class.getName(), started().getComponent().getClassName());

        // payCustom pays on the pay channel it names, with no pay screen
        platform.payCustom(activity, params(), "1");
        await(() -> ShadowToast.showedToast("支付取消"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Lets the loading page close, as OsdkTestBase.idleFor notes, before the next login reuses
        // it.
        idleFor(2000);
        // switchAccount drops the token at once and then puts the login screen up; picking WeChat
        // logs the same user back in.
        platform.switchAccount();
        assertNull(PeldaDexSDK.getInstance().getUToken());
        pickWeChat();
        await(() -> PeldaDexSDK.getInstance().getUToken() != null);
        assertEquals(token.getUserID(), PeldaDexSDK.getInstance().getUToken().getUserID());
        await(() -> ShadowLog.getLogsForTag("PeldaDexSDK").stream().anyMatch(log -> log.msg.startsWith("the login test url is")));

        // Logout drops the token, stops ProtectionManager's timer and stores isLogin as false.
        // Passing true as the default to getBoolean makes a missing key fail the assert.
        platform.logout();
        assertNull(PeldaDexSDK.getInstance().getUToken());
        assertNull(ReflectionHelpers.getField(ProtectionManager.getInstance(), "mTimer"));
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean("isLogin", true));
        idleFor(2000);
        // awaitLoginCallBack(null) accepts any token, since logout left none.
        platform.signInUser(activity, null, false);
        pickWeChat();
        assertEquals(token.getUserID(), awaitLoginCallBack(null).getUserID());

        boolean[] exited = new boolean[1];
        // exitSDK runs the callback before it returns, so the flag is read with no await.
        platform.exitSDK(() -> exited[0] = true);
        assertTrue(exited[0]);
    }

    /**
     * A small PayParams for payCustom: price 1 and an empty extension, with buy count and order
     * fields left unset.
     */
    private static PayParams params() {
        PayParams params = new PayParams();
        params.setPrice(1);
        params.setProductId("gem_10");
        params.setProductName("10 宝石");
        params.setProductDesc("一把宝石");
        params.setCurrencyType("RMB");
        params.setExtension("");
        params.setRoleId("r7");
        params.setRoleName("勇者");
        params.setServerId("s1");
        params.setServerName("一区");
        return params;
    }

    @Test
    public void productsComeFromTheChannelsStore_withoutAUserPluginAFailure() {
        start();
        initWithRecorder();
        // Only gem_60 gets a store price; gem_300 has none but is still asked for.
        StorePayPlugin.prices.put("gem_60", "6.50");
        PeldaDexPlatform.getInstance().fetchProducts(activity, Arrays.asList("gem_60", "gem_300"));
        // The answer is code 52011 with a product map keyed in the order the IDs were asked, both
        // IDs present.
        Object[] result = await("onFetchProductsResult");
        assertEquals(52011, result[1]);
        @SuppressWarnings("unchecked")
        Map<String, PeldaDexProduct> products = (Map<String, PeldaDexProduct>) result[2];
        assertEquals(Arrays.asList("gem_60", "gem_300"), Arrays.asList(products.keySet().toArray()));
        assertEquals("6.50", products.get("gem_60").getPrice());

        // queryProducts names no product: the store answers none
        told.clear();
        PeldaDexPlatform.getInstance().queryProducts(activity);
        result = await("onFetchProductsResult");
        assertEquals(520012, result[1]);
        assertNull(result[2]);

        // a build with no user plugin answers a failure
        told.clear();
        // Swapping the user singleton's userPlugin field for a SimpleDefaultUser makes
        // queryProducts answer code 5.
        ReflectionHelpers.setField(PeldaDexUser.getInstance(), "userPlugin", new SimpleDefaultUser());
        PeldaDexPlatform.getInstance().queryProducts(activity);
        assertEquals(5, await("onFetchProductsResult")[1]);
    }

    @Test
    public void sharesReachWeChat_aChannelWithoutShareAnswers24() {
        start();
        // share and shareLink both take the link and sharePhoto takes the image name; each call
        // adds one entry to WeChatApp.shared, in call order.
        ShareParams link = new ShareParams();
        link.setTitle("Join me");
        link.setUrl("https://example.org/i");
        ShareParams photo = new ShareParams();
        photo.setTitle("My score");
        photo.setImageName("migame_icon_close.xml");
        PeldaDexPlatform platform = PeldaDexPlatform.getInstance();
        platform.share(activity, link);
        platform.shareLink(activity, link);
        platform.sharePhoto(activity, photo);
        assertEquals(3, WeChatApp.shared.size());
        // Index 0 is share's webpage object carrying the URL, index 1 is shareLink's message with
        // the title, and index 2 is sharePhoto's image.
        assertEquals("https://example.org/i", ((WXWebpageObject) WeChatApp.shared.get(0).message.mediaObject).webpageUrl);
        assertEquals("Join me", WeChatApp.shared.get(1).message.title);
        assertTrue(WeChatApp.shared.get(2).message.mediaObject instanceof WXImageObject);

        // With ChannelServer's share plugins cleared, initWithRecorder inits again so the listener
        // is told. shareLink then answers 24 "unsupport channel jar", and WeChatApp gets nothing
        // more.
        ChannelServer.sharePlugins.clear();
        initWithRecorder();
        platform.shareLink(activity, link);
        assertEquals(Arrays.asList("onShareResult", 24, "unsupport channel jar"), Arrays.asList(await("onShareResult")));
        assertEquals(3, WeChatApp.shared.size());
    }
}
