/*
 * Base for the channel SDK tests. Before each test it starts StandInServer, points every plugin
 * code in ChannelServer's login, pay and share maps at TestChannelPlugin, and builds a plain
 * activity. After each test it stops ProtectionManager's timer, runs the main looper five seconds
 * ahead, then stops the server. As MiGameSdk's listener it stores each callback's arguments in
 * fields, which tests wait on through await. Helpers read the intents Robolectric records as
 * started and the visible text of list rows.
 */
package com.xiaomi.mgp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;
import com.xiaomi.mgp.sdk.utils.DataAction;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.ChannelServer;
import standin.StandInServer;
import testsupport.Wait;

/**
 * Starts the stand-in server with the test plugin in its plugin list and a game activity, and
 * plays the bridge: records what MiGameSdk hands back.
 */
public abstract class ChannelSdkTest implements MiGameSdk.SdkListener {

    protected final MiGameSdk sdk = MiGameSdk.getInstance();
    protected Activity activity;

    /**
     * Boxed so that null means no init answer yet; initSdk sets it back to null before each init.
     */
    protected Boolean initResult;
    /**
     * loginCode and payCode stay 0 until their callback runs, which is what tests wait on, so a
     * test expecting a second answer must reset them.
     */
    protected int loginCode;
    protected MiGameUser loginUser;
    protected int payCode;
    protected int payChannel;
    protected String payData;
    protected Boolean sameVisitor;
    protected OnVisitorRegisterCallback visitorCallback;
    protected int linkCode;
    protected OnVisitorLinkCallback linkCallback;

    @Before
    public void startServer() throws Exception {
        // another test run on this machine may hold the port for a while
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(200)) {
            try {
                StandInServer.start();
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        String plugin = TestChannelPlugin.class.getName();
        // replaceAll keeps the codes each map lists but names TestChannelPlugin for all of them,
        // so any code the server lists loads the test plugin.
        ChannelServer.loginPlugins.replaceAll((code, name) -> plugin);
        ChannelServer.payPlugins.replaceAll((code, name) -> plugin);
        ChannelServer.sharePlugins.replaceAll((code, name) -> plugin);
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        // Stopping the protection timer first keeps it from firing while the looper idles below or
        // during the next test.
        ProtectionManager.getInstance().stopTimer();
        // lets delayed screens (the loading page) close before the next test
        idleFor(5000);
        StandInServer.stop();
    }

    protected void initSdk() {
        initResult = null;
        sdk.init(activity, this);
        // Returns only once onInitFinished has set initResult, whether to true or false.
        await(() -> initResult != null);
    }

    /** Saves the server's user as the logged-in one, as a login does. */
    protected void storeUser(ChannelServer.User user, String name) {
        UserDataManager.getInstance().updateUserData(user.channelId, user.userId, user.token, name, "", "");
    }

    protected static MiGameOrder order(String money) {
        // money is a string; for example order("600") arrives at the server as an order with money
        // 600.
        return new MiGameOrder("gem60", "60 gems", "a bag of gems", money, "CNY", "cp-1", "{}");
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        Wait.untilAdvancing(condition);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the game activity starts. */
    protected Intent started() {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so the next call sees the intent after it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static DataAction action(Intent intent) {
        // The DataAction is a parcelable under "action_request" inside the "action_bundle" bundle
        // extra; without that bundle this throws NullPointerException.
        return intent.getBundleExtra("action_bundle").getParcelable("action_request");
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of a list's rows, each row's texts joined by a space. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // trim drops the space that texts adds after the last visible TextView.
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    protected static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by substring on the row's joined texts and clicks only the first matching
            // row.
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The failure message lists every row's text.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Only TextView visibility is checked, so a visible TextView inside a hidden group
            // still counts; each text is followed by one space.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder text = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Override
    public void onInitFinished(boolean success) {
        initResult = success;
    }

    @Override
    public void onLoginCompleted(int code, MiGameUser user) {
        loginCode = code;
        loginUser = user;
    }

    @Override
    public void onPayCompleted(int code, int channel, String data) {
        payCode = code;
        payChannel = channel;
        payData = data;
    }

    @Override
    public void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback) {
        sameVisitor = isSameVisitor;
        visitorCallback = callback;
    }

    @Override
    public void onLinkVisitorCompleted(int code, MiGameUser user, OnVisitorLinkCallback callback) {
        // linkCallback is stored even when it is null, which the cancel case checks.
        linkCode = code;
        linkCallback = callback;
    }

    @Override
    public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> products) {
    }
}
