package demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peldadex.demo.wxapi.WXEntryActivity;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.activity.UserActivity;
import com.xiaomi.mgp.sdk.plugins.helper.WXHelperUtil;
import com.xiaomi.mgp.sdk.plugins.pay.StorePayPlugin;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.presenter.ShareProxy;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ConchJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import standin.WeChatApp;
import testsupport.SdkStart;
import testsupport.Wait;

/**
 * The game with the osdk channel: MainActivity started against the stand-in server, the WeChat
 * app and the store answering unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OsdkTestBase {

    protected MainActivity activity;
    /** What the recorder (a game listener) was told: the method's name, then its arguments. */
    protected final List<Object[]> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WeChatApp.reset();
        StorePayPlugin.paid = false;
        StorePayPlugin.prices.clear();
        // each test is a fresh app: the channel singletons that keep the first activity go
        MiGameSdk.getInstance().getExternalsListeners().clear();
        ReflectionHelpers.setStaticField(WXHelperUtil.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ShareProxy.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        ProtectionManager.getInstance().stopTimer();
        idleFor(5000);
        StandInServer.stop();
    }

    /** Moves the main looper's clock on: the loading page, which the next login reuses, closes. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void start() {
        activity = SdkStart.start().get();
    }

    /** Inits the platform again, as the game does, with a listener that records what it is told. */
    protected void initWithRecorder() {
        PeldaDexInitListener recorder = (PeldaDexInitListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PeldaDexInitListener.class}, (proxy, method, args) -> {
                    Object[] entry = new Object[args.length + 1];
                    entry[0] = method.getName();
                    System.arraycopy(args, 0, entry, 1, args.length);
                    told.add(entry);
                    return null;
                });
        PeldaDexPlatform.getInstance().init(activity, recorder);
        Object[] init = await("onInitResult");
        if (!init[1].equals(1)) {
            throw new AssertionError("init failed");
        }
    }

    /** What the recorder was told last by the method, once it has been. */
    protected Object[] await(String method) {
        await(() -> told.stream().anyMatch(entry -> entry[0].equals(method)));
        Object[] last = null;
        for (Object[] entry : told) {
            last = entry[0].equals(method) ? entry : last;
        }
        return last;
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        Wait.untilAdvancing(condition);
    }

    /** The next activity the app starts. */
    protected Intent started() {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the row of a channel screen's list that shows the text. */
    protected static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The login screen is up: WeChat is picked and the WeChat app answers. */
    protected void pickWeChat() {
        UserActivity screen = open(UserActivity.class, started());
        clickRow(screen.findViewById(R.id.rv_login_container), "微信");
        open(WXEntryActivity.class, started());
    }

    /** A new token that reached JS through loginCallBack. */
    protected UToken awaitLoginCallBack(UToken before) {
        await(() -> PeldaDexSDK.getInstance().getUToken() != null && PeldaDexSDK.getInstance().getUToken() != before);
        UToken token = PeldaDexSDK.getInstance().getUToken();
        String js = "loginCallBack(\"" + token.getToken() + "|" + token.getUserID() + "\")";
        await(() -> ConchJNI.scripts.contains(js));
        return token;
    }

    /** The game's login: the login screen, WeChat, the channel login, then the PeldaDex auth. */
    protected UToken weChatLogin() {
        UToken before = PeldaDexSDK.getInstance().getUToken();
        activity.login();
        pickWeChat();
        return awaitLoginCallBack(before);
    }
}
