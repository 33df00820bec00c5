/*
 * Opens the timecode editor from the SYSTEM menu, moves each of its three wheels one step and
 * confirms. It checks that the camera received the wheels' values as a six-digit string and that
 * the button then shows the first four digits as HH:MM.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.UIblocks.foolPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timecode editor: hours, minutes and seconds from its wheels go to the camera as HHMMSS. */
@RunWith(RobolectricTestRunner.class)
public class tcEditorJobTest {
    @Test
    public void wheelsSendTheTimecode() throws Exception {
        hostRun.connect();
        hostRun.openMenu("SYSTEM");
        View tc = hostRun.open("RCP_TIMECODE", "tc");
        String want = "";
        for (int id : new int[]{R.id.editTC_foolpicker0, R.id.editTC_foolpicker1, R.id.editTC_foolpicker2}) {
            foolPicker p = tc.findViewById(id);
            // Each wheel steps down when it reads above zero and up otherwise, so it never goes
            // below 00; for example, 00 becomes 01 and 37 becomes 36.
            int v = Integer.parseInt(p.latestStr), n = v > 0 ? -1 : 1;
            hostRun.scrollPicker(p, n, 9);
            want += String.format("%02d", v + n);
        }
        hostRun.tap(tc.findViewById(R.id.editTC_doneB));
        assertEquals(want, hostRun.sets("TIMECODE").get(0));
        String shown = want.substring(0, 2) + ":" + want.substring(2, 4);
        assertTrue(hostRun.waitFor(() -> hostRun.texts(hostRun.button("RCP_TIMECODE").getView()).contains(shown), 8000));
    }
}
