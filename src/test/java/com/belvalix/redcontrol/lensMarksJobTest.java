package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.intSets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Lens marks: M0 set where the lens is, a rack back to it along the chosen curve at the chosen speed, then cleared. */
@RunWith(RobolectricTestRunner.class)
public class lensMarksJobTest {
    @Test
    public void markSetRackAndClear() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));   // the NPZ sliders first, then the wheel
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));
        View knob = fool.squareLens.getView().findViewById(R.id.touchKnob);
        hostRun.tapButton("LENS_M0");   // the focus stands at 0.5
        assertTrue(fool.markFocusDict.get(0).isSet);
        assertTrue(hostRun.waitFor(() -> hostRun.texts(hostRun.button("LENS_M0").getView()).equals(List.of("▼")), 5000));
        hostRun.turnKnob(knob, 10, 100);   // to 0.75
        hostRun.tapButton("LENS_TOOLS");
        hostRun.tapButton("LENS_RACK_CURVE");   // "normal" to "soft"
        // The tap steps the curve index from 0 to 1, stored under "rackCurve_0".
        assertEquals(1, fool.preferences.getInt("rackCurve_0", 0));
        hostRun.tapButton("LENS_RACKSPEED");
        ViewGroup grid = fool.editFragment.getView().findViewById(R.id.edit_collection);
        assertTrue(hostRun.waitFor(() -> grid.isShown() && grid.getChildCount() > 2, 5000));
        for (int i = 0; i < grid.getChildCount(); i++)
            if (hostRun.texts(grid.getChildAt(i)).contains("1 S")) hostRun.tap(grid.getChildAt(i));
        hostRun.tap(fool.editFragment.getView().findViewById(R.id.edit_doneB));
        // The default of 3 differs from 1, so a pass proves the speed was saved.
        assertEquals(1f, fool.preferences.getFloat("rackSpeed_0", 3), 0);
        // Only the sets made after this count belong to the rack.
        int n = intSets("HAND_CONTROLLER_FOCUS_POS").size();
        hostRun.tapButton("LENS_M0");
        // Two seconds covers the one-second rack.
        hostRun.idle(2000);
        // 1 s at 20 steps a second: the soft curve's points after its start, from 0.75 back to the mark at 0.5
        List<Integer> want = new ArrayList<>();
        // The first curve point is the starting position, so it is skipped below.
        ArrayList<PointF> curve = fool.squareLens.createBezier(fool.rackCurves().get(1).points, 1 * 20 - 1);
        // For example, y = 0 gives 0.75·65535 ≈ 49151 and y = 1 gives 0.5·65535 ≈ 32767, the mark.
        for (int i = 1; i < curve.size(); i++) want.add((int) ((0.75f - 0.25f * curve.get(i).y) * 65535));
        List<Integer> got = intSets("HAND_CONTROLLER_FOCUS_POS").subList(n, intSets("HAND_CONTROLLER_FOCUS_POS").size());
        assertEquals(want.size(), got.size());
        // A tolerance of 3 allows for float rounding.
        for (int i = 0; i < got.size(); i++) assertEquals(want.get(i), got.get(i), 3);
        hostRun.longPress(hostRun.button("LENS_M0").getView().findViewById(R.id.mbFullButton), 3500);   // a long press clears it
        assertFalse(fool.markFocusDict.get(0).isSet);
        assertTrue(hostRun.waitFor(() -> hostRun.texts(hostRun.button("LENS_M0").getView()).equals(List.of("▽")), 5000));
    }
}
