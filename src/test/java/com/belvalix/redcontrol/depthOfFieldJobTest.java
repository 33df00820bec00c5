package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Depth of field: format, focal length, aperture and focus distance give the near and far limits and the hyperfocal distance. */
@RunWith(RobolectricTestRunner.class)
public class depthOfFieldJobTest {
    @Test
    public void nearFarAndHyperfocal() {
        View rt = hostRun.openRedTool("DEPTH OF FIELD");
        hostRun.tap(rt.findViewById(R.id.rt_dof_sensor_menu));
        hostRun.pickPopup("SUPER 16MM");
        hostRun.type(rt.findViewById(R.id.rt_dof_focalbox), "25");
        hostRun.type(rt.findViewById(R.id.rt_dof_apbox), "4");
        // The distance box is read in cm: 200 becomes s = 2000 mm below.
        hostRun.type(rt.findViewById(R.id.rt_dof_distbox), "200");
        // circle of confusion: the 12.52 x 7.41 mm diagonal / 1500; all in mm, shown in m
        double coc = Math.hypot(12.52, 7.41) / 1500, f = 25, s = 2000, h = f * f / (4 * coc) + f;
        // coc is about 0.0097 mm and h about 16.13 m, which puts near at about 1.78 m and far at
        // about 2.28 m.
        assertEquals(s * (h - f) / (h + s - 2 * f) / 1000, Double.parseDouble(textOf(rt, R.id.rt_dof_resu1)), 0.005);
        assertEquals(s * (h - f) / (h - s) / 1000, Double.parseDouble(textOf(rt, R.id.rt_dof_resu2)), 0.005);
        assertEquals(h / 1000, Double.parseDouble(textOf(rt, R.id.rt_dof_resu3)), 0.005);
        hostRun.type(rt.findViewById(R.id.rt_dof_distbox), "100000");   // beyond the hyperfocal distance
        // 100000 cm is 1000 m, past h, where h - s turns negative, so the far limit shows as
        // infinity.
        assertEquals("\u221E", textOf(rt, R.id.rt_dof_resu2));
    }
}
