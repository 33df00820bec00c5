/*
 * Checks playback in landscape: after a clip loads, a double tap on the live view shows the
 * landscape fragment, whose PB_PLAY and PB_STOP buttons send play and stop to the camera. The test
 * runs with the "land" qualifier so the landscape layout is used throughout.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Landscape in playback: the side buttons are the transport; play and stop send their sets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class playbackLandscapeJobTest {
    @Test
    public void landscapePlaybackPlaysAndStops() throws Exception {
        connect();
        tapButton("RCP_PLAYBACK_STATE");
        RecyclerView grid = act.findViewById(R.id.pb_collection);
        assertTrue(waitFor(() -> grid.isShown() && grid.getChildCount() == 3, 15000));
        tap(grid.getChildAt(0));
        // PLAYBACK_LOAD 0 means the first row's clip, tapped just above, is loaded.
        assertTrue(waitFor(() -> fool.camUI.isInPlayback && cam.intValue("PLAYBACK_LOAD") == 0, 10000));

        View touch = fool.livefragment.getView().findViewById(R.id.liveTouch);
        // The centre of the touch view, where both taps land.
        float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
        // Two down-up pairs at the same point make a double tap, which brings up the landscape
        // transport.
        gesture(touch, new float[]{MotionEvent.ACTION_DOWN, x, y}, new float[]{MotionEvent.ACTION_UP, x, y},
                new float[]{MotionEvent.ACTION_DOWN, x, y}, new float[]{MotionEvent.ACTION_UP, x, y});
        assertTrue(waitFor(() -> fool.landscapeFragment.getView().isShown() && button("PB_PLAY") != null && button("PB_STOP") != null, 8000));
        pressButton("PB_PLAY");
        // Play sets PLAYBACK_PLAY_PAUSE to 2, and the position moving past 0 shows it is running.
        assertTrue(waitFor(() -> cam.intValue("PLAYBACK_PLAY_PAUSE") == 2 && cam.intValue("PLAYBACK_POS") > 0, 8000));
        pressButton("PB_STOP");
        // Stop brings PLAYBACK_PLAY_PAUSE back to 1.
        assertTrue(waitFor(() -> cam.intValue("PLAYBACK_PLAY_PAUSE") == 1, 8000));
    }
}
