/*
 * Taps tab 702 twice with a camera connected and checks that the live view and the assign row swap
 * places each time. Then, with the camera's LIVESTREAM_ENABLE set to 0 and the connect page 700
 * open, one tap on the tab must switch to page 701, set the stream back to 1 and show the live
 * view.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen tab (702): the live picture against the row of assign buttons; from the connect page it turns the stream on. */
@RunWith(RobolectricTestRunner.class)
public class screenJobTest {
    static boolean live() { return hostRun.act.findViewById(R.id.top_screen).isShown(); }
    /**
     * The row counts as shown only when its container is shown and slot 800 holds a button.
     */
    static boolean assignRow() { return hostRun.act.findViewById(R.id.assign8x).isShown() && hostRun.slot(800) != null; }

    @Test
    public void screenTogglesLiveAndAssignRow() throws Exception {
        hostRun.connect();
        View tab = hostRun.act.findViewById(R.id.topB_702);
        assertTrue(live());
        assertFalse(assignRow());
        hostRun.tap(tab);
        assertTrue(hostRun.waitFor(() -> !live() && assignRow(), 10000));
        hostRun.tap(tab);
        assertTrue(hostRun.waitFor(() -> live() && !assignRow(), 10000));

        hostRun.cam.setParam("LIVESTREAM_ENABLE", 0);
        hostRun.tap(hostRun.act.findViewById(R.id.topB_700));
        assertTrue(hostRun.waitFor(() -> fool.topMode == 700, 5000));
        hostRun.tap(tab);
        assertTrue(hostRun.waitFor(() -> fool.topMode == 701 && hostRun.cam.intValue("LIVESTREAM_ENABLE") == 1 && live(), 10000));
    }
}
