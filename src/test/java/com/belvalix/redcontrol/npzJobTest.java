package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.intSets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The NPZ sliders (top tab 706): iris, focal and focus positions, the zoom rocker's speed, the iris label's editor. */
@RunWith(RobolectricTestRunner.class)
public class npzJobTest {
    @Test
    public void slidersRockerAndIrisEditor() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));
        View npz = fool.squareNPZ.getView();
        assertTrue(npz.isShown());
        int[] bars = {R.id.npz_iris_seekbar, R.id.npz_focal_seekbar, R.id.npz_focus_seekbar};
        String[] ids = {"HAND_CONTROLLER_IRIS_POS", "HAND_CONTROLLER_ZOOM_POS", "HAND_CONTROLLER_FOCUS_POS"};
        for (int i = 0; i < 3; i++) {   // a tap a quarter down a bar sets 75 of 100
            // A tap a quarter of the way down sets 75 of 100.
            View bar = npz.findViewById(bars[i]);
            hostRun.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 4f);
            hostRun.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 4f);
            hostRun.idle(300);
            // One set per bar, scaled to 0..65535: 75 * 65535 / 100 = 49151 after integer
            // division.
            assertEquals(ids[i], List.of(75 * 65535 / 100), intSets(ids[i]));
        }
        // the rocker: 0..100 is a speed of -12..12, pushed up to 80 then to the top; released, it stops the zoom
        View rocker = npz.findViewById(R.id.npz_zoom_seekbar);
        float x = rocker.getWidth() / 2f, h = rocker.getHeight();
        // 20% down is a rocker value of 80, a speed of 30 * 12 / 50 = 7.2, sent as 7.
        hostRun.touch(rocker, MotionEvent.ACTION_DOWN, x, h * 0.2f);
        hostRun.touch(rocker, MotionEvent.ACTION_MOVE, x, 0);
        hostRun.idle(300);
        // At the top, 100 gives the maximum speed of +12.
        assertEquals("SPEED +12", hostRun.textOf(npz, R.id.npz_zoom_valueB));
        hostRun.touch(rocker, MotionEvent.ACTION_UP, x, 0);
        hostRun.idle(300);
        // 7 on the push, 12 at the top, 0 on release to stop the zoom.
        assertEquals(List.of(7, 12, 0), intSets("LENS_POWER_ZOOM_CONTROL"));
        // The rocker springs back to its centre of 50; the field is read by reflection.
        assertEquals(50, (int) org.robolectric.util.ReflectionHelpers.getField(rocker, "progress"));
        hostRun.tap(npz.findViewById(R.id.npz_iris_valueB));
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("edit"), 5000));
        // A tap on the iris label opens the value editor titled APERTURE.
        assertEquals("APERTURE", hostRun.textOf(fool.editFragment.getView(), R.id.editorTitle));
    }
}
