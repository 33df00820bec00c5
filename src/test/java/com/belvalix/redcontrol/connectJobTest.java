package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect: the manual address of the camera stand-in, a tap on its row, its values on the record page. */
@RunWith(RobolectricTestRunner.class)
public class connectJobTest {
    static long rectsAsked() {
        // Counts the rcp_get requests whose id names the SDI 1 record-format rect.
        return hostRun.cam.received("rcp_get").stream().filter(j -> j.optString("id").contains("RECORD_FORMAT_RECT_SDI_1")).count();
    }

    @Test
    public void connectShowsTheCameraValuesOnTheRecordPage() throws Exception {
        hostRun.start();
        hostRun.acceptLicence();
        hostRun.startCamera().setParam("CAMERA_TYPE", 51);   // a V-Raptor: the app asks for its outputs' rects
        hostRun.connectCamera();
        hostRun.cam.setParam("ISO", 1600);
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("ISO").val == 1600
                && hostRun.texts(hostRun.act.getWindow().getDecorView()).contains("1600"), 8000));

        // each answer is a RECORD_FORMAT update, and only a changed format asks again
        long asked = rectsAsked();
        // The V-Raptor type must have caused at least one request.
        assertTrue(asked > 0);
        hostRun.idle(3000);
        // Nothing changes the format during the idle, so the count must not grow.
        assertEquals(asked, rectsAsked());
    }
}
