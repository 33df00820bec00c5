/*
 * Drives the playback transport end to end: load a clip from the grid, play and stop, follow
 * camera seeks on the slider, step frames, reverse, jump to the ends and across clips, loop, and
 * seek by dragging. Every check goes through expect, which polls a condition and on timeout
 * reports the camera's and the app's play state, the clip, the position and what was sent. Each
 * step starts from the state the step before it left, so the order of the steps matters.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback: a tap loads a clip; the transport buttons send their sets and show the camera's state; the slider seeks and follows. */
@RunWith(RobolectricTestRunner.class)
public class playbackTransportJobTest {
    /**
     * The drawable resource that the button's full image was created from, used to tell the play
     * icon from the stop icon.
     */
    static int image(String id) {
        return shadowOf(((ImageView) button(id).getView().findViewById(R.id.mbFullImage)).getDrawable()).getCreatedFromResId();
    }
    static int pos() {return cam.intValue("PLAYBACK_POS");}
    /**
     * waitFor with a diagnostic message: on timeout it names the camera's play value, position and
     * clip, the app's cached play value, whether stop is shown, and every value sent for play and
     * position.
     */
    static void expect(java.util.function.BooleanSupplier c, long ms) {
        if (!waitFor(c, ms)) throw new AssertionError("camera: play " + cam.intValue("PLAYBACK_PLAY_PAUSE") + " pos " + pos()
                + " clip " + cam.intValue("PLAYBACK_LOAD") + "; app: play " + fool.camUI.getCache("PLAYBACK_PLAY_PAUSE").val
                + (button("PB_PLAY_PAUSE") != null && image("PB_PLAY_PAUSE") == R.drawable.pb_stop ? " (stop shown)" : "") + "; sets of play " + sets("PLAYBACK_PLAY_PAUSE") + ", pos " + sets("PLAYBACK_POS"));
    }

    @Test
    public void clipLoadsAndTransportAndSliderDriveTheCamera() throws Exception {
        connect();
        tapButton("RCP_PLAYBACK_STATE");
        RecyclerView grid = act.findViewById(R.id.pb_collection);
        expect(() -> grid.isShown() && grid.getChildCount() == 3, 15000);
        // Row index 1 is the second clip, so the camera's zero-based PLAYBACK_LOAD becomes 1.
        tap(grid.getChildAt(1));                                                        // load the second clip
        TextView name = act.findViewById(R.id.pb_clipName), frames = act.findViewById(R.id.pb_frameCount);
        expect(() -> cam.intValue("PLAYBACK_LOAD") == 1 && name.getText().toString().equals("A001_C002"), 10000);
        int len = cam.intValue("PLAYBACK_LENGTH");
        // The counter is one-based: position 0 reads "1 / len".
        expect(() -> frames.getText().toString().equals("1 / " + len), 8000);

        tapButton("PB_PLAY_PAUSE");                                                     // play: it runs, the button offers stop
        expect(() -> pos() > 0 && image("PB_PLAY_PAUSE") == R.drawable.pb_stop, 10000);
        tapButton("PB_PLAY_PAUSE");
        // A second tap pauses: the camera's value is 1 and the icon goes back to play.
        expect(() -> cam.intValue("PLAYBACK_PLAY_PAUSE") == 1 && image("PB_PLAY_PAUSE") == R.drawable.pb_play, 8000);

        cam.setParam("PLAYBACK_POS", 100);                                              // the slider follows the camera
        SeekBar slider = act.findViewById(R.id.pb_slider);
        // Camera position 100 moves the slider to 100 and the counter to "101 / len".
        expect(() -> slider.getProgress() == 100 && frames.getText().toString().equals("101 / " + len), 8000);
        tapButton("PB_NEXT_FRAME");
        expect(() -> pos() == 101 && slider.getProgress() == 101, 8000);
        tapButton("PB_PREV_FRAME");
        expect(() -> pos() == 100 && slider.getProgress() == 100, 8000);
        tapButton("PB_REVERSE");
        // Reverse sets play to 4; falling below 95 from 100 shows it is running backwards.
        expect(() -> cam.intValue("PLAYBACK_PLAY_PAUSE") == 4 && pos() < 95, 8000);
        tapButton("PB_PREV_FRAME");                                                     // a frame step pauses first
        expect(() -> cam.intValue("PLAYBACK_PLAY_PAUSE") == 1, 8000);

        tapButton("PB_LAST");
        expect(() -> pos() == len - 1 && fool.pbFragment.curPosition == len - 1, 8000);
        // PB_LAST while already on the last frame loads the next clip, index 2.
        tapButton("PB_LAST");                                                           // at the end: the next clip
        expect(() -> cam.intValue("PLAYBACK_LOAD") == 2 && name.getText().toString().equals("A001_C003"), 8000);
        // PB_FIRST right after a clip loads goes to the clip before, back to index 1.
        tapButton("PB_FIRST");                                                          // at the start: the clip before
        expect(() -> cam.intValue("PLAYBACK_LOAD") == 1 && name.getText().toString().equals("A001_C002"), 8000);
        tapButton("PB_LAST");
        expect(() -> pos() == len - 1, 8000);
        // Here PB_FIRST stays on clip 1 and seeks to frame 0, because the clip was not freshly
        // loaded.
        tapButton("PB_FIRST");
        expect(() -> pos() == 0 && cam.intValue("PLAYBACK_LOAD") == 1, 8000);

        tapButton("PB_LOOP");
        expect(() -> cam.intValue("PLAYBACK_LOOP") == 1 && image("PB_LOOP") == R.drawable.pb_loop, 8000);

        // Down at the slider's middle, a 1 px move, then up, make a drag; the slider's own
        // progress afterwards is the target.
        float x = slider.getWidth() / 2f, y = slider.getHeight() / 2f;                 // a drag on the slider seeks
        touch(slider, MotionEvent.ACTION_DOWN, x, y);
        touch(slider, MotionEvent.ACTION_MOVE, x + 1, y);
        touch(slider, MotionEvent.ACTION_UP, x + 1, y);
        int want = slider.getProgress();
        // The target must lie well inside the clip, at least 10 frames from either end.
        assertTrue(want > 10 && want < len - 10);
        // Both the camera and the app must end within 2 frames of the target.
        expect(() -> Math.abs(pos() - want) <= 2 && Math.abs(fool.pbFragment.curPosition - want) <= 2, 8000);
    }
}
