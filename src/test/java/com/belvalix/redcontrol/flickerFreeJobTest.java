package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Flicker-free video: shutter angles and speeds that span whole light pulses at the mains frequency and frame rate. */
@RunWith(RobolectricTestRunner.class)
public class flickerFreeJobTest {
    /**
     * Fifty hertz mains gives 100 light pulses a second. The frame rate is typed in after the
     * frequency is picked, and each answer is read back from the two result fields.
     */
    @Test
    public void flickerFreeShutters() {
        View rt = hostRun.openRedTool("FLICKER FREE VIDEO");
        hostRun.tap(rt.findViewById(R.id.rt_ff_pw_menu));
        hostRun.pickPopup("50 HZ");
        hostRun.type(rt.findViewById(R.id.rf_ff_fpsbox), "30");
        // 100 pulses a second over 30 fps is no whole number: angles i x 180 x 30 / 50 up to 360, as 1/(360 x 30 / angle) s
        assertEquals("108, 216, 324°", textOf(rt, R.id.rt_ff_resu1));
        // The speeds follow from the angles above: 360 x 30 / 108 = 100, 360 x 30 / 216 = 50 and
        // 360 x 30 / 324 = 33.33.
        assertEquals("1/100, 1/50, 1/33.33", textOf(rt, R.id.rt_ff_resu2));
        hostRun.tap(rt.findViewById(R.id.rt_ff_pw_menu));   // the frequency chosen already, picked again
        hostRun.pickPopup("50 HZ");
        // Picking the same frequency again must leave the results as they were.
        assertEquals("108, 216, 324°", textOf(rt, R.id.rt_ff_resu1));
        hostRun.type(rt.findViewById(R.id.rf_ff_fpsbox), "25");   // 100 / 25 = 4 pulses a frame
        assertEquals("Use Any", textOf(rt, R.id.rt_ff_resu1));
        hostRun.type(rt.findViewById(R.id.rf_ff_fpsbox), "120");  // fewer pulses than frames
        // At 120 fps no speed spans a whole pulse.
        assertEquals("None", textOf(rt, R.id.rt_ff_resu2));
    }
}
