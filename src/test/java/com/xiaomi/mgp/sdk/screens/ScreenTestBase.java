package com.xiaomi.mgp.sdk.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.TestChannelPlugin;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ChannelServer;
import standin.StandInServer;
import testsupport.Wait;

/**
 * The channel SDK initialised against the stand-in server, in a plain game activity, with the
 * test channel plugin and a bridge that records what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected Activity host;
    protected final List<Integer> loginCodes = new ArrayList<>();
    protected final List<Integer> payCodes = new ArrayList<>();
    protected final List<Integer> linkCodes = new ArrayList<>();

    @Before
    public void initSdk() throws Exception {
        // Another build on this machine may hold the server's port: wait until it is free.
        for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(250)) {
            try {
                StandInServer.start();
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        ChannelServer.loginPlugins.replaceAll((code, name) -> TestChannelPlugin.class.getName());
        ChannelServer.payPlugins.replaceAll((code, name) -> TestChannelPlugin.class.getName());
        ChannelServer.sharePlugins.clear();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] inited = new boolean[1];
        MiGameSdk.getInstance().init(host, new MiGameSdk.SdkListener() {
            public void onInitFinished(boolean success) {
                inited[0] = success;
            }

            public void onLoginCompleted(int code, MiGameUser user) {
                loginCodes.add(code);
            }

            public void onPayCompleted(int code, int payChannel, String payData) {
                payCodes.add(code);
            }

            public void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback) {
                callback.OnVisitorRegisterFinished(true, "visitor-1");
            }

            public void onLinkVisitorCompleted(int code, MiGameUser user, OnVisitorLinkCallback callback) {
                linkCodes.add(code);
            }

            public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products) {
            }
        });
        Wait.until(() -> inited[0]);
    }

    @After
    public void stopTimer() {
        ProtectionManager.getInstance().stopTimer();
        // lets the loading page, which the next login reuses, close
        idleFor(5000);
        MiGameSdk.getInstance().getLoginListeners().removeIf(listener -> !(listener instanceof CnUserRouter));
    }

    /** A channel user of the stand-in server, stored as the logged-in user. */
    protected ChannelServer.User signIn(int channelId) {
        ChannelServer.User user = ChannelServer.addUser(channelId, "account-of-" + channelId);
        UserDataManager.getInstance().updateUserData(channelId, user.userId, user.token, user.username, "", "");
        return user;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return intent;
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of a list's rows, each row's texts joined by a space. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    protected static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
