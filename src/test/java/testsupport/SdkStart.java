package testsupport;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.impl.SimpleDefaultUser;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.plugin.ReportSDK;
import com.peldadex.sdk.plugin.impl.OneReporter;
import com.peldadex.sdk.verify.UToken;

import demo.JSBridge;
import demo.MainActivity;

import layaair.game.browser.ConchJNI;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity (the stand-in server must be up) and waits until the SDK's init is done. */
public final class SdkStart {

    private SdkStart() {
    }

    public static ActivityController<MainActivity> start() {
        JSBridge.canTouristLoginFlag = false;
        ConchJNI.scripts.clear();
        ActivityController<MainActivity> controller = startAwaitingPoints();
        Wait.until(() -> JSBridge.canTouristLoginFlag);
        return controller;
    }

    /**
     * Starts MainActivity and waits until the points plugin, which inits on a worker of its own,
     * has added its reporters (the OneTrack one last), so no init runs on into the next test.
     */
    public static ActivityController<MainActivity> startAwaitingPoints() {
        // ReportSDK lives as long as the process; each start here stands for a new one
        ReportSDK.getInstance().getReportersList().clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> ReportSDK.getInstance().getReportersList().contains(OneReporter.getInstance()));
        return controller;
    }

    /**
     * start(), then the user plugin of a build that names none (SimpleDefaultUser): tourist login
     * and bind go to the PeldaDex server alone.
     */
    public static ActivityController<MainActivity> startWithoutChannel() {
        ActivityController<MainActivity> controller = start();
        ReflectionHelpers.setField(PeldaDexUser.getInstance(), "userPlugin", new SimpleDefaultUser());
        return controller;
    }

    /** The game's tourist login on a start without a channel; answers the tourist's token. */
    public static UToken touristLogin(MainActivity activity) {
        activity.touristLogin();
        Wait.until(() -> PeldaDexSDK.getInstance().getUToken() != null);
        return PeldaDexSDK.getInstance().getUToken();
    }
}
