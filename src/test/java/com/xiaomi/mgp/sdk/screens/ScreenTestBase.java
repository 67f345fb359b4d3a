/*
 * Base for the channel screen tests. Before each test it empties ChannelServer.sharePlugins and
 * runs initSdk; after each test it strips the SDK's login listeners back to CnUserRouter
 * instances. Its bridge callbacks put every login, pay and link code into a list in the order they
 * arrive. Subclasses sign in with signIn and take launched screens from started.
 */
package com.xiaomi.mgp.sdk.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.ChannelSdkTest;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.OnVisitorLinkCallback;
import com.xiaomi.mgp.sdk.OnVisitorRegisterCallback;
import com.xiaomi.mgp.sdk.plugins.helper.CnUserRouter;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.ChannelServer;

/**
 * The channel SDK initialised against the stand-in server, in a plain game activity, with the
 * test channel plugin and a bridge that records every code it is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase extends ChannelSdkTest {

    /**
     * Tests compare these lists whole, so one extra callback fails an assertion.
     */
    protected final List<Integer> loginCodes = new ArrayList<>();
    protected final List<Integer> payCodes = new ArrayList<>();
    protected final List<Integer> linkCodes = new ArrayList<>();

    @Before
    public void initScreens() {
        // The list is static on ChannelServer, so it is cleared before initSdk to keep plugins
        // shared in an earlier test out of this one.
        ChannelServer.sharePlugins.clear();
        initSdk();
    }

    @After
    public void dropTestListeners() {
        // The listener list belongs to the SDK singleton and outlives the test. This removes the
        // anonymous listeners a test added and keeps the CnUserRouter entries.
        MiGameSdk.getInstance().getLoginListeners().removeIf(listener -> !(listener instanceof CnUserRouter));
    }

    @Override
    public void onLoginCompleted(int code, MiGameUser user) {
        loginCodes.add(code);
    }

    @Override
    public void onPayCompleted(int code, int payChannel, String payData) {
        payCodes.add(code);
    }

    @Override
    public void onGenerateVisitorCompleted(boolean isSameVisitor, OnVisitorRegisterCallback callback) {
        // Registration always succeeds with the id visitor-1, which the visitor tests later read
        // back as visitorId and as a preference key.
        callback.OnVisitorRegisterFinished(true, "visitor-1");
    }

    @Override
    public void onLinkVisitorCompleted(int code, MiGameUser user, OnVisitorLinkCallback callback) {
        linkCodes.add(code);
    }

    /** A channel user of the stand-in server, stored as the logged-in user. */
    protected ChannelServer.User signIn(int channelId) {
        ChannelServer.User user = ChannelServer.addUser(channelId, "account-of-" + channelId);
        // The user is stored under its own username, which the user center later shows as the
        // nickname.
        storeUser(user, user.username);
        return user;
    }

    protected static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A missing launch becomes an assertion failure here, not a NullPointerException in the
        // caller.
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return intent;
    }
}
