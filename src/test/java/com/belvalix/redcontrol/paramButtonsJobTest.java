/*
 * Checks that a parameter button shows the camera's label and value, colours the value by its
 * status, and redraws when the camera pushes a new value, including on a button that appears only
 * after switching to the x16 layout.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Parameter buttons: the camera's label and value in its status colour, and what the camera pushes next. */
@RunWith(RobolectricTestRunner.class)
public class paramButtonsJobTest {
    /**
     * Texts of the button's view in order, so ["ISO", "800"] needs the label before the value.
     */
    static List<String> shows(String id) { return hostRun.texts(hostRun.button(id).getView()); }

    @Test
    public void buttonsShowAndFollowTheCamera() throws Exception {
        hostRun.connect();
        assertEquals(List.of("ISO", "800"), shows("RCP_ISO"));
        TextView value = hostRun.button("RCP_ISO").getView().findViewById(R.id.mbVariable_02);
        assertEquals(fool.cx.darkfool90p, value.getCurrentTextColor());   // status NORMAL
        hostRun.cam.setParam("ISO", 3200);
        assertTrue(hostRun.waitFor(() -> shows("RCP_ISO").equals(List.of("ISO", "3200")), 8000));

        hostRun.tapButton("APP_x16");
        // The CAMERA_ID button exists only once APP_x16 has switched layouts, hence the null check
        // inside the wait.
        assertTrue(hostRun.waitFor(() -> hostRun.button("RCP_CAMERA_ID") != null && shows("RCP_CAMERA_ID").equals(List.of("CAMERA ID", "A")), 8000));
        // Slot 714 is expected to hold POW_1 in that layout.
        assertEquals("POW_1", hostRun.slot(714).id);   // BATTERY 1 / 2 in its x16 slot
        hostRun.cam.setParam("CAMERA_ID", "B7");
        assertTrue(hostRun.waitFor(() -> shows("RCP_CAMERA_ID").equals(List.of("CAMERA ID", "B7")), 8000));
    }
}
