/*
 * Starts its own camera with slate off before connecting on five free loopback ports;
 * connectCamera reuses it because hostRun.cam is no longer null. The test checks that APP_GPS
 * reads "GPS OFF NO SLATE" before and after a tap, that the tap starts no permission request, and
 * that the stored GPS preference stays 0.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camstandin.CameraStandIn;

/** GPS with a camera that has no slate: APP_GPS shows so, and a tap asks for no location. */
@RunWith(RobolectricTestRunner.class)
public class gpsNoSlateJobTest {
    @Test
    public void cameraWithoutSlateOffersNoGps() throws Exception {
        hostRun.cam = new CameraStandIn(hostRun.freePort(), hostRun.freePort(), hostRun.freePort(), hostRun.freePort(), hostRun.freePort());
        hostRun.cam.slate = false;
        hostRun.cam.start();
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_703));
        hostRun.shows("APP_GPS", "GPS OFF NO SLATE");
        hostRun.tapButton("APP_GPS");
        // Null means no activity was started for a result, so nothing asked for location.
        assertNull(shadowOf(hostRun.act).getNextStartedActivityForResult());
        hostRun.shows("APP_GPS", "GPS OFF NO SLATE");
        assertEquals(0, fool.preferences.getInt(fool.camUI.connectedCam.gpsDefS(), 0));
    }
}
