package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lens coverage: the image of a lens at a focal length and setting, a frame-line box over it, two lenses compared. */
@RunWith(RobolectricTestRunner.class)
public class lensCoverageJobTest {
    @Test
    public void lensImageWithFrameLineBox() {
        View rt = hostRun.openRedTool("LENS COVERAGE");
        hostRun.tap(rt.findViewById(R.id.rt_lc_lens1_menu));
        hostRun.pickPopup("Zoom 24-70mm f/4");
        hostRun.tap(rt.findViewById(R.id.rt_lc_lens1_focal_menu));
        hostRun.pickPopup("70mm");
        // The label is the lens name, two spaces, "@" and the focal length, then the setting in
        // parentheses. No setting is picked for lens 1, so it shows f/4.
        assertEquals("Zoom 24-70mm f/4  @70mm (f/4)", textOf(rt, R.id.rt_lc_result_desc_lab));
        assertTrue(rt.findViewById(R.id.rt_lc_image).isShown());
        // the frame line's label is not all capitals; the box is its share of the 8192 x 4320 full frame
        hostRun.tap(rt.findViewById(R.id.rt_lc_frameline_menu));
        hostRun.pickPopup("6K 17:9 CROP");
        View box = rt.findViewById(R.id.rt_lc_redbox);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) box.getLayoutParams();
        assertTrue(box.isShown());
        // 6144 / 8192 = 0.75 of the width, within 0.001.
        assertEquals(6144 / 8192f, lp.matchConstraintPercentWidth, 0.001);
        // 3240 / 4320 = 0.75 of the height.
        assertEquals(3240 / 4320f, lp.matchConstraintPercentHeight, 0.001);
        // Comparison is switched on before lens 2's menus are used.
        hostRun.tap(rt.findViewById(R.id.rt_lc_comparisonSwitch));
        hostRun.tap(rt.findViewById(R.id.rt_lc_lens2_menu));
        hostRun.pickPopup("Prime 50mm f/1.8");
        hostRun.tap(rt.findViewById(R.id.rt_lc_lens2_setting_menu));
        hostRun.pickPopup("f/5.6");
        // The toggle shows lens 2's result. Its 50mm focal length comes from the prime without
        // being picked.
        hostRun.tap(rt.findViewById(R.id.rt_lc_toggle_lens));
        assertEquals("Prime 50mm f/1.8  @50mm (f/5.6)", textOf(rt, R.id.rt_lc_result_desc_lab));
    }
}
