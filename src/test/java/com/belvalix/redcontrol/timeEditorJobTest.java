package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.UIblocks.foolPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

/** Date/time editor: DONE sends DATE and TIME from the wheels; the device button sends the phone's clock. */
@RunWith(RobolectricTestRunner.class)
public class timeEditorJobTest {
    /**
     * The last value the app sent for this parameter.
     */
    static String last(String id) {List<Object> s = hostRun.sets(id); return String.valueOf(s.get(s.size() - 1));}

    @Test
    public void wheelsAndDeviceClockSetTheCameraClock() throws Exception {
        hostRun.connect();
        hostRun.cam.setParam("DATE", "2026-01-31");    // a 31st: the day wheel is built for January, not for the app's first month
        hostRun.openMenu("SYSTEM");
        View t = hostRun.open("RCP_TIME", "time");
        hostRun.idle(1500);   // the camera's clock, asked for by the TIME button just before, has come
        foolPicker hours = t.findViewById(R.id.editTime_foolpicker0);
        // Two hours forward before noon and two back after, so h + n stays within 0 to 23: 10
        // gives 12, 15 gives 13.
        int h = Integer.parseInt(hours.latestStr), n = h < 12 ? 2 : -2;
        hostRun.scrollPicker(hours, n, 9);
        hostRun.tap(t.findViewById(R.id.editTime_doneB));
        // The date wheels were not moved, yet DATE goes out once with the camera's own date.
        assertEquals(1, hostRun.sets("DATE").size());
        assertEquals("2026-01-31", last("DATE"));
        assertTrue(last("TIME"), last("TIME").startsWith(String.format("%02d:", h + n)));
        // Both the camera's clock and the button must show the new hour.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.strValue("TIME").startsWith(String.format("%02d:", h + n))
                && String.join(" ", hostRun.texts(hostRun.button("RCP_TIME").getView())).contains(String.format("%02d:", h + n)), 8000));

        t = hostRun.open("RCP_TIME", "time");
        // The device button sends the phone's clock. Within 30 s of now counts as a match.
        hostRun.tap(t.findViewById(R.id.editTime_deviceB));
        LocalDateTime sent = LocalDateTime.parse(last("DATE") + "T" + last("TIME"));
        assertTrue(sent.toString(), Math.abs(Duration.between(LocalDateTime.now(), sent).getSeconds()) < 30);
        assertTrue(hostRun.waitFor(() -> Math.abs(Duration.between(LocalDateTime.now(),
                LocalDateTime.parse(hostRun.cam.strValue("DATE") + "T" + hostRun.cam.strValue("TIME"))).getSeconds()) < 30, 8000));
    }
}
