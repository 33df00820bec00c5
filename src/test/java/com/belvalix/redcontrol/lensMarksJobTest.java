package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.intSets;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        assertEquals(1, fool.preferences.getInt("rackCurve_0", 0));
        hostRun.tapButton("LENS_RACKSPEED");
        ViewGroup grid = fool.editFragment.getView().findViewById(R.id.edit_collection);
        assertTrue(hostRun.waitFor(() -> grid.isShown() && grid.getChildCount() > 2, 5000));
        for (int i = 0; i < grid.getChildCount(); i++)
            if (hostRun.texts(grid.getChildAt(i)).contains("1 S")) hostRun.tap(grid.getChildAt(i));
        hostRun.tap(fool.editFragment.getView().findViewById(R.id.edit_doneB));
        assertEquals(1f, fool.preferences.getFloat("rackSpeed_0", 3), 0);
        int n = intSets("HAND_CONTROLLER_FOCUS_POS").size();
        View rackBar = fool.squareLens.getView().findViewById(R.id.lens_rackprogress);
        ProgressBar knobBar = fool.squareLens.getView().findViewById(R.id.lens_progress);
        hostRun.pressButton("LENS_M0");   // the rack starts 0.6 s after the tap
        // 0.6 s more in 5 ms steps (hostRun.idle's 50 ms steps would hold back the rack's own pace)
        for (int i = 0; i < 120; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertTrue(rackBar.isShown());   // 0.8 s into the 1 s rack
        hostRun.idle(2000);
        // 1 s at 20 steps a second: the soft curve's points after its start, from 0.75 back to the mark at 0.5
        List<Integer> want = new ArrayList<>();
        ArrayList<PointF> curve = fool.squareLens.createBezier(fool.rackCurves().get(1).points, 1 * 20 - 1);
        for (int i = 1; i < curve.size(); i++) want.add((int) ((0.75f - 0.25f * curve.get(i).y) * 65535));
        List<Integer> got = intSets("HAND_CONTROLLER_FOCUS_POS").subList(n, intSets("HAND_CONTROLLER_FOCUS_POS").size());
        assertEquals(want.size(), got.size());
        for (int i = 0; i < got.size(); i++) assertEquals(want.get(i), got.get(i), 3);
        // M1 at 0.75: a press on it while racking to M0 turns the rack there, and the knob then follows the camera
        hostRun.turnKnob(knob, 10, 100);
        hostRun.tapButton("LENS_M1");
        hostRun.pressButton("LENS_M0");
        hostRun.pressButton("LENS_M1");
        hostRun.idle(2000);
        assertEquals(0.75 * 65535, hostRun.lastSet("HAND_CONTROLLER_FOCUS_POS").optInt("value"), 3);
        hostRun.cam.setParam("HAND_CONTROLLER_FOCUS_POS", 16384);
        assertTrue(hostRun.waitFor(() -> Math.abs(knobBar.getProgress() - 25) <= 1, 5000));
        // a press on M0 just after a rack to M1 ends runs the whole rack
        hostRun.pressButton("LENS_M1");
        assertTrue(hostRun.waitFor(() -> !rackBar.isShown(), 5000));
        hostRun.pressButton("LENS_M0");
        hostRun.idle(2000);
        assertEquals(0.5 * 65535, hostRun.lastSet("HAND_CONTROLLER_FOCUS_POS").optInt("value"), 3);
        // a rack cut short by leaving the lens page leaves the knob following the camera
        hostRun.pressButton("LENS_M1");
        hostRun.tap(hostRun.act.findViewById(R.id.topB_701));
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));
        assertTrue(knob.isShown());
        hostRun.cam.setParam("HAND_CONTROLLER_FOCUS_POS", 16384);
        assertTrue(hostRun.waitFor(() -> Math.abs(knobBar.getProgress() - 25) <= 1, 5000));
        hostRun.longPress(hostRun.button("LENS_M1").getView().findViewById(R.id.mbFullButton), 3500);   // M1 first: the slots sort the marks
        hostRun.longPress(hostRun.button("LENS_M0").getView().findViewById(R.id.mbFullButton), 3500);   // a long press clears it
        assertFalse(fool.markFocusDict.get(0).isSet);
        assertTrue(hostRun.waitFor(() -> hostRun.texts(hostRun.button("LENS_M0").getView()).equals(List.of("▽")), 5000));
    }
}
