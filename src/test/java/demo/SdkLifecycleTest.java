/*
 * Checks that the game activity's lifecycle and result calls reach the IActivityCallback set on
 * PeldaDexSDK and the reporters. It also checks that the ad channel set on PeldaDexServer decides
 * which reporters ReportSDK holds. Each test runs against a server started in setUp and stopped in
 * tearDown.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.applog.AppLog;
import com.peldadex.sdk.IActivityCallback;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.ReportSDK;
import com.peldadex.sdk.plugin.impl.GDTReporter;
import com.peldadex.sdk.plugin.impl.OneReporter;
import com.peldadex.sdk.plugin.impl.TTReporter;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.xiaomi.mgp.sdk.plugins.protection.ProtectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.PeldaDexServer;
import standin.StandInServer;
import testsupport.SdkStart;
import testsupport.Wait;

/** The Activity's events reach PeldaDexSDK and its plugins; the ads config picks reporters. */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Keeps only the message texts of a tag's logs, so containsAll can match them as plain
     * strings.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void activityEventsReachTheSdkAndItsPlugins() {
        // Ad channel 1, 4 gives TTReporter, then OneReporter; comparing the lists checks the order
        // too.
        PeldaDexServer.setAdChannel(1, 4);
        ActivityController<MainActivity> controller = SdkStart.start();
        assertEquals(Arrays.asList(TTReporter.getInstance(), OneReporter.getInstance()),
                ReportSDK.getInstance().getReportersList());
        assertTrue(AppLog.events.contains("init 164201 osdk uri=0 play=true"));
        // Waits until start has stored a non-empty pointSession.
        Wait.until(() -> !SharedPreferenceUtil.getInstance(controller.get()).getString("pointSession").isEmpty());

        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // The callback is set after the activity was created, so no "create" is recorded.
        PeldaDexSDK.getInstance().setActivityCallback(new IActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode + " " + data.getStringExtra("k"));
            }
            public void onCreate() {
                events.add("create");
            }
            public void onStart() {
                events.add("start");
            }
            public void onPause() {
                events.add("pause");
            }
            public void onResume() {
                events.add("resume");
            }
            public void onNewIntent(Intent newIntent) {
                events.add("newIntent " + newIntent.getAction());
            }
            public void onStop() {
                events.add("stop");
            }
            public void onDestroy() {
                events.add("destroy");
            }
            public void onRestart() {
                events.add("restart");
            }
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                events.add("permission " + requestCode + " " + permissions[0] + " " + grantResults[0]);
            }
        });
        // restart brings onRestart and then onStart, so "restart" is followed by "start" before
        // "resume".
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("game.AGAIN"));
        // RESULT_OK is -1, which shows up as "result 51804 -1 v".
        controller.get().onActivityResult(51804, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        controller.get().onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {0});
        // The second pause and stop come from this teardown, before destroy.
        controller.pause().stop().destroy();
        // the game's end ends the channel SDK's guard thread too: later tests are a new process
        ReflectionHelpers.setStaticField(ProtectionManager.class, "mInstance", null);

        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "resume", "newIntent game.AGAIN", "result 51804 -1 v",
                "permission 3 android.permission.CAMERA 0", "pause", "stop", "destroy"), events);
        // OneReporter logs under ReportSDK with the spelling "onDestory", while TTReporter logs
        // pause and resume under the PeldaDexSDK tag.
        assertTrue(logs("ReportSDK").containsAll(Arrays.asList("OneReporter onPause", "OneReporter onResume", "OneReporter onDestory")));
        assertTrue(logs("PeldaDexSDK").containsAll(Arrays.asList("TTReporter call report onPause", "TTReporter call report onResume")));
    }

    @Test
    public void adsConfigNamesTheReporters() {
        SdkStart.start();
        // Set after start, the ad channel only counts for the init that reportersAfterInit runs:
        // 112 gives GDTReporter, then OneReporter.
        PeldaDexServer.setAdChannel(1, 112);
        assertEquals(Arrays.asList(GDTReporter.getInstance(), OneReporter.getInstance()), reportersAfterInit());

        // Ad channel 7 leaves OneReporter alone.
        PeldaDexServer.setAdChannel(1, 7);
        assertEquals(Collections.singletonList(OneReporter.getInstance()), reportersAfterInit());

        // With the server down, no ads config can be fetched, and OneReporter is still added.
        StandInServer.stop();
        assertEquals(Collections.singletonList(OneReporter.getInstance()), reportersAfterInit());
    }

    /**
     * Empties the reporter list, inits the points again and waits for OneReporter, which all three
     * cases add. GDTReporter, listed before it, is already in by then. A copy is returned so the
     * next clear does not empty it.
     */
    private static List<?> reportersAfterInit() {
        ReportSDK.getInstance().getReportersList().clear();
        PeldaDexPoints.getInstance().init();
        Wait.until(() -> ReportSDK.getInstance().getReportersList().contains(OneReporter.getInstance()));
        return new ArrayList<>(ReportSDK.getInstance().getReportersList());
    }
}
