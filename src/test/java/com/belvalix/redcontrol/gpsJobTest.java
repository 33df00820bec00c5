/*
 * Drives APP_GPS through the location permission flow on tab 703. answer() taps the button, takes
 * the request Robolectric recorded and replies as the system dialog would. The test answers first
 * with a denial, then with a grant, and after each checks the button text and the stored gpsDefS
 * preference (0 after the denial, 1 after the grant). A last plain tap turns GPS off.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** GPS: APP_GPS shows off; turning it on asks for location (702); refusing shows the denial, granting turns it on; a tap turns it off. */
@RunWith(RobolectricTestRunner.class)
public class gpsJobTest {
    /**
     * The extra keys the platform's permission request intent uses for the asked names and the
     * per-permission results.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * Fine then coarse location; assertArrayEquals also checks this order.
     */
    static final String[] LOC = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void gpsAsksForLocationAndShowsItsState() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_703));
        // The tab's buttons appear some time after the tap, so waiting here avoids a null button.
        assertTrue(hostRun.waitFor(() -> hostRun.button("APP_GPS") != null, 5000));
        hostRun.shows("APP_GPS", "GPS OFF");

        answer(PackageManager.PERMISSION_DENIED);
        hostRun.shows("APP_GPS", "GPS ACCESS DENIED");
        assertTrue(hostRun.waitFor(() -> hostRun.texts(hostRun.act.getWindow().getDecorView()).contains("LOCATION ACCESS DENIED IN DEVICE SETTINGS !"), 3000));
        assertEquals(0, fool.preferences.getInt(fool.camUI.connectedCam.gpsDefS(), 0));

        answer(PackageManager.PERMISSION_GRANTED);
        hostRun.shows("APP_GPS", "GPS ON");
        assertEquals(1, fool.preferences.getInt(fool.camUI.connectedCam.gpsDefS(), 0));

        hostRun.tapButton("APP_GPS");
        hostRun.shows("APP_GPS", "GPS OFF");
    }

    /** Taps APP_GPS, which asks for location (code 702), and answers in the system's permission dialog as the user does. */
    static void answer(int result) {
        hostRun.tapButton("APP_GPS");
        ShadowActivity.IntentForResult ask = shadowOf(hostRun.act).getNextStartedActivityForResult();
        assertEquals(702, ask.requestCode);
        assertArrayEquals(LOC, ask.intent.getStringArrayExtra(NAMES));
        // Granting in the shadow application too makes later permission checks pass; a denial
        // leaves both ungranted.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(hostRun.act.getApplication()).grantPermissions(LOC);
        // The results array holds one entry for each name in LOC, so both permissions get the same
        // answer.
        shadowOf(hostRun.act).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, LOC).putExtra(RESULTS, new int[]{result, result}));
        // Lets the main looper handle the result before the caller reads the button.
        hostRun.idle(500);
    }
}
