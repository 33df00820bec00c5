package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Crop factor (the calculators' default tool): a sensor at a resolution, or a film stock, against a reference frame. */
@RunWith(RobolectricTestRunner.class)
public class cropFactorJobTest {
    @Test
    public void cropFactorAndEquivalentFocalLength() {
        View rt = hostRun.openRedTool("CROP FACTOR");
        hostRun.tap(rt.findViewById(R.id.rt_cf_sensor_menu));
        hostRun.pickPopup("VV 8K");
        hostRun.tap(rt.findViewById(R.id.rt_cf_res_menu));
        hostRun.pickPopup("4K 17:9");
        hostRun.tap(rt.findViewById(R.id.rt_cf_ref_menu));
        hostRun.pickPopup("SUPER 35MM 4-PERF");
        hostRun.type(rt.findViewById(R.id.rt_cf_focalbox), "35");
        // diagonal of the reference over that of the part of the 40.96 x 21.6 mm, 8192 x 4320 sensor that 4K uses
        double crop = Math.hypot(24.89, 18.66) / Math.hypot(40.96 * 4096 / 8192, 21.6 * 2160 / 4320);
        // Here the crop is 31.11 / 23.15, about 1.34. The sensor part is 20.48 x 10.8 mm.
        assertEquals(crop, Double.parseDouble(textOf(rt, R.id.rt_cf_resu1)), 0.005);
        // The equivalent is the focal length times the crop, about 47 mm for 35 mm. The looser
        // tolerance allows for rounding in the shown value.
        assertEquals(35 * crop, Double.parseDouble(textOf(rt, R.id.rt_cf_resu2)), 0.5);
        // a film stock has no resolutions: its own size counts and the resolution menu hides
        hostRun.tap(rt.findViewById(R.id.rt_cf_sensor_menu));
        hostRun.pickPopup("SUPER 16MM");
        assertEquals(View.INVISIBLE, rt.findViewById(R.id.rt_cf_res_menu).getVisibility());
        // Super 16 against Super 35: 31.11 / 14.55, about 2.14.
        assertEquals(Math.hypot(24.89, 18.66) / Math.hypot(12.52, 7.41), Double.parseDouble(textOf(rt, R.id.rt_cf_resu1)), 0.005);
    }
}
