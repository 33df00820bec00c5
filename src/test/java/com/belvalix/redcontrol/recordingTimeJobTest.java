package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.textOf;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recording time: camera, resolution, frame rate, usable space and REDCODE give the data rate and the time. */
@RunWith(RobolectricTestRunner.class)
public class recordingTimeJobTest {
    @Test
    public void dataRateAndRecordingTime() {
        View rt = hostRun.openRedTool("RECORDING TIME");
        hostRun.tap(rt.findViewById(R.id.rt_rt_sensor_menu));
        hostRun.pickPopup("S35 6K CAMERA");
        hostRun.tap(rt.findViewById(R.id.rt_rt_res_menu));
        hostRun.pickPopup("4K 17:9");
        hostRun.type(rt.findViewById(R.id.rt_rt_fpsbox), "48");
        hostRun.type(rt.findViewById(R.id.rt_rt_usableBox), "512");
        hostRun.idle(2000);   // the usable space is taken 1.5 s after typing stops
        hostRun.tap(rt.findViewById(R.id.rt_rc_lq));
        // 4096 x 2160 px, factor 16 bits, LQ at its lowest ratio 8:1, 48 fps: MB/s
        double rate = 4096.0 * 2160 * 16 / 8 / 8 * 48 / 1e6;
        // 4096 x 2160 x 16 / 8 / 8 x 48 / 1e6 gives about 106.17 MB/s. The field shows it rounded
        // up, so 107.
        assertEquals("" + (int) Math.ceil(rate), textOf(rt, R.id.rt_rt_resu1));
        // 5 % margin; this camera counts 1000 MB to the GB
        double minutes = 512 / (rate * 1.05) / 60 * 1000;
        // 512 / (106.17 x 1.05) / 60 x 1000 is about 76.5 minutes. The hours show unpadded as 1
        // and the minutes as two digits, 16.
        assertEquals("" + (int) (minutes / 60), textOf(rt, R.id.rt_rt_resu2_hour));
        assertEquals(String.format("%02d", (int) (minutes % 60)), textOf(rt, R.id.rt_rt_resu2_min));
    }
}
