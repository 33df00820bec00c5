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
    @Test
    public void connectShowsTheCameraValuesOnTheRecordPage() throws Exception {
        hostRun.connect();
        hostRun.cam.setParam("ISO", 1600);
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("ISO").val == 1600
                && hostRun.texts(hostRun.act.getWindow().getDecorView()).contains("1600"), 8000));
    }
}
