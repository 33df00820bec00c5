/*
 * Runs under the landscape qualifier and drives the live view through a double tap into the
 * full-screen fragment and back. Inside, the AF slider is checked both ways: a camera change moves
 * it, and a drag on it sends a new focus position. A close button then returns to the live page.
 * The live fragment's live_mode is checked for 2169 inside and 169 after closing.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Landscape: a double tap on the live picture opens the full-screen view with its side buttons and AF slider; closing returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class landscapeJobTest {
    @Test
    public void doubleTapOpensLandscapeWithAfSliderAndCloseReturns() throws Exception {
        connect();
        // Gestures are only sent once the stream runs, so the touch surface already has its size
        // for the centre point.
        assertTrue(waitFor(() -> fool.camStream.isStreaming, 20000));
        View touch = fool.livefragment.getView().findViewById(R.id.liveTouch);
        float x = touch.getWidth() / 2f, y = touch.getHeight() / 2f;
        // Two down/up pairs at the same centre point make the double tap.
        gesture(touch, new float[]{MotionEvent.ACTION_DOWN, x, y}, new float[]{MotionEvent.ACTION_UP, x, y},
                new float[]{MotionEvent.ACTION_DOWN, x, y}, new float[]{MotionEvent.ACTION_UP, x, y});
        View land = fool.landscapeFragment.getView();
        assertTrue(waitFor(() -> fool.livefragment.live_mode == 2169 && land.isShown() && button("APP_CLOSE_LANDSCAPE") != null, 8000));
        // isUnder checks that the live fragment's view now sits inside the landscape view.
        assertTrue(isUnder(fool.livefragment.getView(), land));                  // the live picture moved into it

        SeekBar af = land.findViewById(R.id.land_af_slider);
        assertTrue(waitFor(af::isShown, 5000));
        cam.setParam("HAND_CONTROLLER_FOCUS_POS", 16384);                        // the slider follows the camera
        // A camera value of 16384 must show as progress 16384, so the slider keeps the camera's
        // raw scale.
        assertTrue(waitFor(() -> af.getProgress() == 16384, 5000));
        // The drag runs from a quarter to three quarters of the slider's width, so its last value
        // should lie past 32768.
        drag(af, af.getWidth() / 4f, af.getHeight() / 2f, af.getWidth() * 3 / 4f, af.getHeight() / 2f);
        assertTrue(waitFor(() -> {   // the drag's last set, past the middle, reaches the camera
            int sent = lastSet("HAND_CONTROLLER_FOCUS_POS").optInt("value");
            // The camera must hold the same value as the last set, which shows that the set
            // reached it.
            return sent > 32768 && cam.intValue("HAND_CONTROLLER_FOCUS_POS") == sent;
        }, 8000));

        pressButton("APP_CLOSE_LANDSCAPE");
        // After closing, the landscape view must be hidden and the live view shown again.
        assertTrue(waitFor(() -> fool.livefragment.live_mode == 169 && !land.isShown() && fool.livefragment.getView().isShown(), 8000));
    }
}
