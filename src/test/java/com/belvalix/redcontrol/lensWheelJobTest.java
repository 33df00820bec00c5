package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.intSets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The lens wheel (top tab 706): the knob drives focus, iris or shutter by mode, within near/far limits; AF start/stop. */
@RunWith(RobolectricTestRunner.class)
public class lensWheelJobTest {
    /**
     * Returns -1 when nothing was sent, so the assert fails instead of throwing.
     */
    static int last(String id) { List<Integer> s = intSets(id); return s.isEmpty() ? -1 : s.get(s.size() - 1); }
    /**
     * These are the focus sets made since the count n was taken.
     */
    static List<Integer> since(int n) { List<Integer> s = intSets("HAND_CONTROLLER_FOCUS_POS"); return s.subList(n, s.size()); }

    @Test
    public void knobByModeWithinLimits() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));   // the NPZ sliders first, then the wheel
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));
        View lens = fool.squareLens.getView(), knob = lens.findViewById(R.id.touchKnob);
        assertTrue(lens.isShown());
        hostRun.tap(lens.findViewById(R.id.lens_AFstart));
        hostRun.tap(lens.findViewById(R.id.lens_AFstop));
        // AF start sends 3 and AF stop sends 0, in that order.
        assertEquals(List.of(3, 0), intSets("AF_STATE"));
        // one turn spans the whole range; the camera's focus stands at 32768 (0.5): a quarter turn adds 0.25
        hostRun.turnKnob(knob, 10, 100);
        // 0.75·65535 ≈ 49151, within 2.
        assertEquals(0.75 * 65535, last("HAND_CONTROLLER_FOCUS_POS"), 2);
        // The near limit is set at the current 0.75.
        hostRun.tapButton("LENS_MIN");   // near limit here: turning back stops at it
        int n = intSets("HAND_CONTROLLER_FOCUS_POS").size();
        hostRun.turnKnob(knob, 10, -170);
        // An empty list passes, because a turn held at the limit may send nothing.
        assertTrue(since(n).isEmpty() || Collections.min(since(n)) >= 0.75 * 65535 - 2);
        hostRun.turnKnob(knob, 10, 100);   // a quarter turn now spans a quarter of the window 0.75..1
        // 0.8125·65535 ≈ 53247.
        assertEquals((0.75 + 0.25 / 4) * 65535, last("HAND_CONTROLLER_FOCUS_POS"), 2);
        // The far limit is set at the current 0.8125, so the window is now 0.75 to 0.8125.
        hostRun.tapButton("LENS_MAX");
        n = intSets("HAND_CONTROLLER_FOCUS_POS").size();
        hostRun.turnKnob(knob, 10, 190);
        assertTrue(since(n).isEmpty() || Collections.max(since(n)) <= (0.75 + 0.25 / 4) * 65535 + 2);
        hostRun.tap(lens.findViewById(R.id.lens_modeB));   // iris, from 32768 again
        hostRun.turnKnob(knob, 10, 100);
        assertEquals(0.75 * 65535, last("HAND_CONTROLLER_IRIS_POS"), 2);
        hostRun.tap(lens.findViewById(R.id.lens_modeB));   // shutter angle, shown as an angle on the camera
        assertEquals(1, last("SHUTTER_DISPLAY_MODE"));
        hostRun.turnKnob(knob, 10, 100);   // from 180°
        // The quarter turn takes 180° to 270°, sent as 270000 within 40.
        assertEquals(270000, last("EXPOSURE_ANGLE"), 40);
    }
}
