package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Panning speed: the seven-second rule (at 24 fps) over the horizontal field of view of sensor, resolution and lens. */
@RunWith(RobolectricTestRunner.class)
public class panningSpeedJobTest {
    /**
     * The expected values are recomputed from the same inputs the test types in, so a change to
     * the sensor, resolution or lens entries must change both.
     */
    @Test
    public void panDurationAndSpeed() {
        View rt = hostRun.openRedTool("PANNING SPEED");
        hostRun.tap(rt.findViewById(R.id.rt_ps_sensor_menu));
        hostRun.pickPopup("S35 6K");
        hostRun.tap(rt.findViewById(R.id.rt_ps_res_menu));
        hostRun.pickPopup("4K 17:9");
        hostRun.type(rt.findViewById(R.id.rt_ps_focalbox), "35");
        hostRun.type(rt.findViewById(R.id.rt_ps_fpsbox), "48");
        hostRun.type(rt.findViewById(R.id.rt_ps_tpabox), "180");
        // width used at 4K on the 27.03 mm, 6144 px sensor, as the tool rounds it
        double w = Math.round(27.03 * 4096 / 6144 * 100) / 100.0;
        // Horizontal field of view is 2·atan(w / 2f). Here w = 27.03 · 4096 / 6144 = 18.02 mm at f
        // = 35 mm, giving about 28.87°.
        double fov = 2 * Math.toDegrees(Math.atan(w / 2 / 35));
        // Seven seconds per field of view at 24 fps, halved for 48 fps and scaled to a 180° pan:
        // 0.5 · 7 · 180 / 28.87 ≈ 21.8 s.
        double secs = 24.0 / 48 * 7 * 180 / fov;
        // A tolerance just above 0.05 lets a result rounded to one decimal still pass.
        assertEquals(secs, Double.parseDouble(textOf(rt, R.id.rt_ps_resu1)), 0.051);
        // Speed is degrees per second over the same pan, about 180 / 21.8 ≈ 8.3.
        assertEquals(180 / secs, Double.parseDouble(textOf(rt, R.id.rt_ps_resu2)), 0.051);
    }
}
