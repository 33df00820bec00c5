/*
 * Checks that the lock tab stops every kind of input from reaching the camera. While locked, taps,
 * a swipe and a long press leave both the count of received rcp_set messages and the camera's
 * values unchanged, and the padlock's hint appears instead. After unlocking, the icon changes back
 * and a tap reaches the camera again.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lock (top tab 707): no sets go out while locked, the padlock flashes instead; unlocking lets them through again. */
@RunWith(RobolectricTestRunner.class)
public class lockJobTest {
    /**
     * Number of rcp_set messages the camera has received so far; compared before and after the
     * locked inputs.
     */
    static int sets() { return hostRun.cam.received("rcp_set").size(); }
    static View full(String id) { return hostRun.button(id).getView().findViewById(R.id.mbFullButton); }

    @Test
    public void lockedSendsNothing() throws Exception {
        hostRun.connect();
        hostRun.tapButton("APP_x16");
        // Turning power out off first gives the long press, which would turn it back on, a visible
        // effect if it got through.
        hostRun.cam.setParam("POWER_OUT_ENABLE", 0);   // its long press sets the default (on) again
        assertTrue(hostRun.waitFor(() -> hostRun.button("RCP_POWER_OUT_ENABLE") != null
                && hostRun.texts(hostRun.button("RCP_POWER_OUT_ENABLE").getView()).contains("OFF"), 10000));

        ImageButton lock = hostRun.act.findViewById(R.id.topB_707);
        hostRun.tap(lock);
        // The lock state is kept in preferences as well as shown by the padlock icon.
        assertTrue(fool.prefs_getBool("locked"));
        assertEquals(R.drawable.locked_top, shadowOf(lock.getDrawable()).getCreatedFromResId());
        int before = sets();
        hostRun.tapButton("RCP_TALLY_LED_ENABLE");
        hostRun.tapButton("RCP_TALLY_LED_ENABLE");   // a second flash of the padlock within 3 s tells why
        assertTrue(hostRun.texts(hostRun.act.getWindow().getDecorView()).toString(),
                hostRun.texts(hostRun.act.getWindow().getDecorView()).contains("SCREEN IS LOCKED. TAP ON PADLOCK TO DISABLE."));
        hostRun.swipe("RCP_TALLY_LED_ENABLE", 300);
        hostRun.longPress(full("RCP_POWER_OUT_ENABLE"), 3500);
        hostRun.idle(2500);
        assertEquals(hostRun.cam.received("rcp_set").toString(), before, sets());
        // Still 1 means the two taps and the swipe were swallowed, not merely counted wrongly.
        assertEquals(1, hostRun.cam.intValue("TALLY_LED_ENABLE"));

        hostRun.tap(lock);
        assertEquals(R.drawable.unlocked_top, shadowOf(lock.getDrawable()).getCreatedFromResId());
        hostRun.tapButton("RCP_TALLY_LED_ENABLE");
        // Starting from 1, the first tap after unlocking must bring it to 0.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("TALLY_LED_ENABLE") == 0, 8000));
    }
}
