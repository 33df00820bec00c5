package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exposure: the difference in stops between initial and new T-stop, ND, frame rate and shutter. */
@RunWith(RobolectricTestRunner.class)
public class exposureJobTest {
    @Test
    public void exposureDifference() {
        View rt = hostRun.openRedTool("EXPOSURE");
        hostRun.slide((SeekBar) rt.findViewById(R.id.rt_ex_tstopslider2), 3);   // 1, 1.4, 2, 2.8
        assertEquals("2.8", textOf(rt, R.id.rt_ex_tstopbox2));
        hostRun.tap(rt.findViewById(R.id.rt_ex_ndmenu2));
        hostRun.pickPopup("ND 0.6");
        hostRun.type(rt.findViewById(R.id.rt_ex_shutabox2), "90");
        assertEquals("SHUTTER SPEED: 1/192sec", textOf(rt, R.id.rt_ex_shutspeedlab2));   // 360 / 90 x 48 fps
        // initial T4, no ND, 24 fps, 180°; new T2.8, ND 0.6 (2 stops), 48 fps (the default), 90°
        double diff = Math.log((90 / 48.0) / (180 / 24.0)) / Math.log(2)
                + (Math.log(4) - Math.log(2.8)) / Math.log(Math.sqrt(2)) + (0 - 2);
        // Shutter time -2 stops (1.875 against 7.5), T-stop about +1.03, ND -2: about -2.97 in
        // all.
        assertEquals(diff, Double.parseDouble(textOf(rt, R.id.rt_ex_resu1)), 0.005);
    }
}
