/*
 * Checks that the points plugin's ads config request carries the OAID from the maker's id service.
 * A Huawei IdService binder is registered, the SDK is started, and the oaid of the first request
 * is read from PeldaDexServer. With a Nokia manufacturer, the plugin is then initialised again and
 * the second request carries an empty oaid.
 */
package com.xiaomi.onetrack.oaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.peldadex.sdk.plugin.PeldaDexPoints;
import com.peldadex.sdk.plugin.ReportSDK;
import com.peldadex.sdk.plugin.impl.OneReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.PeldaDexServer;
import standin.StandInServer;
import testsupport.SdkStart;
import testsupport.Wait;

/** The points plugin's ads config request carries the OAID the maker's service gives. */
@RunWith(RobolectricTestRunner.class)
public class OaidReportTest {

    @Before
    public void setUp() throws Exception {
        // StandInServer runs for each test and is stopped after it.
        StandInServer.start();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void adsConfigRequestCarriesTheMakersOaid() throws Exception {
        String huawei = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.huawei.hwid", "com.huawei.hwid.IdService"), new DeviceIdTest.IdService(huawei, 1));
        ShadowBuild.setManufacturer("HUAWEI");
        SdkStart.start();
        assertEquals("oaid-of-" + huawei, PeldaDexServer.adsConfigsRequests().get(0).getString("oaid"));

        ShadowBuild.setManufacturer("Nokia");
        // Clearing the reporters and waiting for OneReporter to come back shows the new init has
        // finished before the second request is read.
        ReportSDK.getInstance().getReportersList().clear();
        PeldaDexPoints.getInstance().init();
        Wait.until(() -> ReportSDK.getInstance().getReportersList().contains(OneReporter.getInstance()));
        assertEquals("", PeldaDexServer.adsConfigsRequests().get(1).getString("oaid"));
    }
}
