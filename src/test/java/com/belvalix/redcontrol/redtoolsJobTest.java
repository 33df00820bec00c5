/*
 * Opens the calculators screen on the crop factor tool, then switches to EXPOSURE and to LENS
 * COVERAGE through the tool selector popup, setting a lens and a frame line. Tapping the logo must
 * return both menus to Prime 50mm f/1.8 and None and hide the red box.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calculators screen: crop factor first, the menu switches tool, the logo resets the current one. */
@RunWith(RobolectricTestRunner.class)
public class redtoolsJobTest {
    @Test
    public void menuSwitchesToolAndLogoResetsIt() {
        View rt = hostRun.openRedTool("CROP FACTOR");
        assertTrue(rt.findViewById(R.id.rt_cf_resu1).isShown());
        hostRun.tap(rt.findViewById(R.id.rt_toolselector));
        hostRun.pickPopup("EXPOSURE");
        assertEquals("EXPOSURE", textOf(rt, R.id.rt_toolselector));
        assertTrue(rt.findViewById(R.id.rt_ex_resu1).isShown());
        // Null, not just hidden: after the switch, the previous tool's views are no longer in the
        // screen's tree.
        assertNull(rt.findViewById(R.id.rt_cf_resu1));
        hostRun.tap(rt.findViewById(R.id.rt_toolselector));
        hostRun.pickPopup("LENS COVERAGE");
        hostRun.tap(rt.findViewById(R.id.rt_lc_lens1_menu));
        hostRun.pickPopup("Zoom 24-70mm f/4");
        hostRun.tap(rt.findViewById(R.id.rt_lc_frameline_menu));
        hostRun.pickPopup("8K 2.4:1");
        // The red box is shown once a frame line is picked, so the check after the logo tap proves
        // that the reset hides it.
        assertTrue(rt.findViewById(R.id.rt_lc_redbox).isShown());
        hostRun.tap(rt.findViewById(R.id.rt_image));
        assertEquals("Prime 50mm f/1.8", textOf(rt, R.id.rt_lc_lens1_menu));
        assertEquals("None", textOf(rt, R.id.rt_lc_frameline_menu));
        assertFalse(rt.findViewById(R.id.rt_lc_redbox).isShown());
    }
}
