/*
 * Connects and changes values in three ways, each time waiting until the camera holds the new
 * value and the button shows it. Swipes step ISO from 800 to 1000 and back and move the aperture;
 * two taps on the record button start and stop recording; and a tap on the tally button turns it
 * off.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Changing values: a swipe steps a listed value, the record button starts and stops, a tap flips a toggle. */
@RunWith(RobolectricTestRunner.class)
public class valueChangeJobTest {
    static List<String> shows(String id) { return hostRun.texts(hostRun.button(id).getView()); }
    /**
     * Returns the last rcp_set message the camera received, or an empty object when none came, so
     * that optString gives an empty ID instead of throwing.
     */
    static JSONObject lastSet() { List<JSONObject> s = hostRun.cam.received("rcp_set"); return s.isEmpty() ? new JSONObject() : s.get(s.size() - 1); }

    @Test
    public void swipeTapAndRecord() throws Exception {
        hostRun.connect();
        hostRun.swipe("RCP_ISO", 300);
        // A +300 swipe moves ISO one step up, from 800 to 1000; the swipe back returns it to 800.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("ISO") == 1000 && shows("RCP_ISO").contains("1000"), 8000));
        hostRun.swipe("RCP_ISO", -300);
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("ISO") == 800 && shows("RCP_ISO").contains("800"), 8000));
        hostRun.swipe("RCP_APERTURE", 300);   // a list of fewer than ten entries still moves one step (reversed for the aperture)
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("APERTURE") == 40, 8000));

        hostRun.tapButton("APP_RECBUTTON");
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("RECORD_STATE") == 1 && shows("APP_RECBUTTON").contains("RECORDING"), 8000));
        hostRun.tapButton("APP_RECBUTTON");
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("RECORD_STATE") == 0 && !shows("APP_RECBUTTON").contains("RECORDING"), 8000));
        // Exactly two RECORD_STATE sets, one for each tap.
        assertEquals(2, hostRun.sets("RECORD_STATE").size());

        hostRun.tapButton("APP_x16");
        assertTrue(hostRun.waitFor(() -> hostRun.button("RCP_TALLY_LED_ENABLE") != null && shows("RCP_TALLY_LED_ENABLE").contains("ON"), 8000));
        hostRun.tapButton("RCP_TALLY_LED_ENABLE");
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("TALLY_LED_ENABLE") == 0 && shows("RCP_TALLY_LED_ENABLE").contains("OFF"), 8000));
        assertEquals("TALLY_LED_ENABLE", lastSet().optString("id"));
    }
}
