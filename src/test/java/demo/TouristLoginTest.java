/*
 * Checks, against PeldaDexServer with SimpleDefaultUser as the user plugin, that a tourist login
 * hands its token and user id to the JS side and is refused once touristsAllowed is false. It also
 * checks that binding a tourist keeps the user id and succeeds only once. Each test gets its own
 * StandInServer run and a freshly started MainActivity from SdkStart.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.verify.UToken;

import layaair.game.browser.ConchJNI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PeldaDexServer;
import standin.StandInServer;
import testsupport.SdkStart;
import testsupport.Wait;

/** Tourist login and tourist bind, with no channel user plugin (SimpleDefaultUser). */
@RunWith(RobolectricTestRunner.class)
public class TouristLoginTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = SdkStart.startWithoutChannel().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void touristLoginHandsTokenAndUidToJs() {
        UToken token = SdkStart.touristLogin(activity);
        assertTrue(token.isTouristAccount());
        String expected = token.getToken() + "|" + token.getUserID();
        // The login callback script must contain token|userId; for example, token abc and user 42
        // need a script that starts with loginCallBack and contains abc|42.
        Wait.until(() -> ConchJNI.scripts.stream().anyMatch(s -> s.startsWith("loginCallBack") && s.contains(expected)));

        PeldaDexServer.touristsAllowed = false;
        activity.touristLogin();
        Wait.until(() -> ShadowToast.showedToast("不允许游客登录"));
        // The reason toast was shown earlier; the latest one must be the generic failure text.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touristBindShowsTheServersAnswer() {
        String touristId = SdkStart.touristLogin(activity).getUserID();
        activity.bindTouristLogin();
        Wait.until(() -> ShadowToast.showedToast("游客绑定成功"));
        UToken bound = PeldaDexSDK.getInstance().getUToken();
        assertFalse(bound.isTouristAccount());
        assertEquals(touristId, bound.getUserID());

        // the tourist is one no more
        activity.bindTouristLogin();
        Wait.until(() -> ShadowToast.showedToast("游客绑定失败"));
    }
}
