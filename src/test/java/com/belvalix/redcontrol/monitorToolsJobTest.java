/*
 * Opens the monitor-tools popup from whichever of the traffic-light or histogram buttons exists,
 * then flips each listed per-output toggle. For each one it checks that the camera's value inverts
 * and that the popup's button follows. A final change made on the camera side must show in the
 * popup without any tap.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.mains.masterbutton;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Monitor-tools popup (from the traffic-light or histogram button): per-output toggles send their sets and show the camera's state. */
@RunWith(RobolectricTestRunner.class)
public class monitorToolsJobTest {
    /**
     * False while the popup has not yet built the RCP_ button, so waitFor keeps retrying;
     * otherwise true when OFF appears exactly when v is 0.
     */
    static boolean shows(View pop, String t, int v) {
        masterbutton b = buttonIn(pop, "RCP_" + t);
        return b != null && texts(b.getView()).contains("OFF") == (v == 0);
    }

    @Test
    public void popupTogglesSendAndFollowTheCamera() throws Exception {
        connect();
        masterbutton opener = button("APP_TRAFFIC") != null ? button("APP_TRAFFIC") : button("CAM_HISTO");
        assertTrue(buttonIds().toString(), opener != null);
        tap(opener.getView().findViewById(R.id.mbFullButton));
        View pop = fool.extraPopFragment.getView();
        String[] toggles = {"MAGNIFY_ENABLE_SDI_1", "SDI_1_TOOLS_ENABLE", "GUIDES_ENABLE_SDI_1", "OVERLAY_MODE_ENABLE_SDI_1",
                "MAGNIFY_ENABLE_TOP_LCD", "TOP_LCD_TOOLS_ENABLE", "TOP_LCD_GUIDES_ENABLE"};   // the camera is a type 50
        assertTrue(waitFor(() -> shownTags().contains("extra"), 8000));
        for (String t : toggles) {
            // Reading the current value lets each toggle start from either state; 1 - v turns 0
            // into 1 and 1 into 0.
            int v = cam.intValue(t);
            assertTrue(t, waitFor(() -> shows(pop, t, v), 10000));
            tap(buttonIn(pop, "RCP_" + t).getView().findViewById(R.id.mbFullButton));
            assertTrue(t, waitFor(() -> cam.intValue(t) == 1 - v && shows(pop, t, 1 - v), 8000));
        }
        // Read again after the loop, since every toggle, this one included, has just been
        // inverted.
        int g = cam.intValue("GUIDES_ENABLE_SDI_1");
        cam.setParam("GUIDES_ENABLE_SDI_1", 1 - g);                                                  // the camera's own change shows
        assertTrue(waitFor(() -> shows(pop, "GUIDES_ENABLE_SDI_1", 1 - g), 8000));
    }
}
