package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.UIblocks.foolPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IP editor: four octet wheels start at the camera's address; DONE sends it packed, first octet lowest. */
@RunWith(RobolectricTestRunner.class)
public class ipEditorJobTest {
    @Test
    public void octetWheelsSendThePackedAddress() throws Exception {
        hostRun.connect();
        hostRun.openMenu("SYSTEM");
        View ip = hostRun.open("RCP_WIFI_IP_ADDRESS", "ip");
        int[] ids = {R.id.editip_foolpicker0, R.id.editip_foolpicker1, R.id.editip_foolpicker2, R.id.editip_foolpicker3};
        String start = "";
        // Joins each wheel's latestStr with a dot before every part but the first, giving the
        // address in wheel order.
        for (int id : ids) start += (start.isEmpty() ? "" : ".") + ((foolPicker) ip.findViewById(id)).latestStr;
        assertEquals("192.168.1.20", start);
        // The third octet goes from 1 to 0 and the fourth from 20 to 25, as the packed value below
        // shows.
        hostRun.scrollPicker(ip.findViewById(ids[2]), -1, 9);
        hostRun.scrollPicker(ip.findViewById(ids[3]), 5, 9);
        hostRun.tap(ip.findViewById(R.id.editip_doneB));
        // 192 + 168·256 + 0·65536 + 25·16777216 = 419473600, which fits in an int.
        assertEquals(192 + 168 * 256 + 25 * 16777216, hostRun.sets("WIFI_IP_ADDRESS").get(0));
        // The button's texts serve as the failure message, so a wrong address is shown in the
        // report.
        assertTrue(hostRun.texts(hostRun.button("RCP_WIFI_IP_ADDRESS").getView()).toString(), hostRun.waitFor(() -> hostRun.texts(hostRun.button("RCP_WIFI_IP_ADDRESS").getView()).contains("192.168.0.25"), 8000));
    }
}
