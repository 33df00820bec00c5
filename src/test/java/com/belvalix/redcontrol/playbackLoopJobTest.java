/*
 * Checks loop points in playback: IN and OUT are taken from the app's current position, loop mode
 * is turned on, and playing from inside the range seeks back to the in point each time it reaches
 * the out point. PB_CLEAR removes both marks so playback runs to the clip's last frame. Each mark
 * waits for the app's curPosition first, because the mark is taken from the app's position and not
 * the camera's.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Loop points: PB_IN and PB_OUT mark the loaded clip, playback loops between them, PB_CLEAR clears them. */
@RunWith(RobolectricTestRunner.class)
public class playbackLoopJobTest {
    /**
     * The camera's current frame, zero-based.
     */
    static int pos() {return cam.intValue("PLAYBACK_POS");}

    @Test
    public void inAndOutPointsLoopPlaybackUntilCleared() throws Exception {
        connect();
        tapButton("RCP_PLAYBACK_STATE");
        RecyclerView grid = act.findViewById(R.id.pb_collection);
        assertTrue(waitFor(() -> grid.isShown() && grid.getChildCount() == 3 && button("PB_IN") != null, 15000));
        // Read once here; the last frame is len - 1.
        int len = cam.intValue("PLAYBACK_LENGTH");

        cam.setParam("PLAYBACK_POS", 20);
        assertTrue(waitFor(() -> fool.pbFragment.curPosition == 20, 8000));
        tapButton("PB_IN");
        // The label shows the frame one-based: position 20 reads "IN 21", and OUT at 60 reads "OUT
        // 61".
        assertTrue(waitFor(() -> texts(button("PB_IN").getView()).contains("IN 21"), 8000));
        cam.setParam("PLAYBACK_POS", 60);
        assertTrue(waitFor(() -> fool.pbFragment.curPosition == 60, 8000));
        tapButton("PB_OUT");
        assertTrue(waitFor(() -> texts(button("PB_OUT").getView()).contains("OUT 61"), 8000));

        tapButton("PB_LOOP");
        assertTrue(waitFor(() -> cam.intValue("PLAYBACK_LOOP") == 1, 8000));
        cam.setParam("PLAYBACK_POS", 30);
        tapButton("PB_PLAY_PAUSE");                                     // plays to the out point, then from the in point again
        // A set of PLAYBACK_POS to 20 shows the app jumped back to the in point; the position then
        // has to lie strictly between the marks.
        assertTrue(waitFor(() -> sets("PLAYBACK_POS").contains(20) && pos() > 20 && pos() < 60, 20000));
        // For 4 s the position is polled every 100 ms; it must stay between 20 and 80, which gives
        // room above the out point at 60, and play must never fall back to 1.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            idle(100);
            assertTrue("position " + pos(), pos() >= 20 && pos() < 80 && cam.intValue("PLAYBACK_PLAY_PAUSE") != 1);
        }

        tapButton("PB_CLEAR");                                          // cleared: it plays on to the clip's end
        assertTrue(waitFor(() -> !texts(button("PB_IN").getView()).contains("IN 21") && !texts(button("PB_OUT").getView()).contains("OUT 61"), 8000));
        // Without marks, playback runs on until it reaches the last frame.
        assertTrue(waitFor(() -> pos() == len - 1, 20000));
    }
}
