package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;

import camstandin.CameraStandIn;

/** Scan: APP_RE-SCAN and the app's start probe every known camera; those that answer show their ID, type and firmware, a dead address no row. */
@RunWith(RobolectricTestRunner.class)
public class scanJobTest {
    @Test
    public void reScanListsTheKnownCamerasThatAnswer() throws Exception {
        hostRun.start();
        hostRun.acceptLicence();
        hostRun.scanEnded();                        // no camera known yet; a single one found later would be connected at once
        CameraStandIn a = hostRun.startCamera();
        // Five fresh free ports, so the second camera does not collide with the first.
        CameraStandIn b = new CameraStandIn(hostRun.freePort(), hostRun.freePort(), hostRun.freePort(), hostRun.freePort(), hostRun.freePort());
        b.start();
        b.setParam("CAMERA_ID", "BETA");
        b.setParam("CAMERA_PIN", "50607080");
        b.setParam("CAMERA_TYPE", 51);
        String h = CameraStandIn.HOST;
        // The first entry has a control and a video port, the second only a control port, the
        // third a port where nothing listens.
        for (String entry : new String[]{h + ":" + a.controlPort + ":" + a.videoPort, h + ":" + b.controlPort, h + ":" + hostRun.freePort()}) {
            hostRun.tapButton("APP_MANUAL IP...");
            hostRun.typeDialog(entry);
        }
        // All three addresses are stored, the dead one too.
        assertEquals(3, fool.preferences.getStringSet("knownCams", new HashSet<>()).size());
        RecyclerView rows = hostRun.act.findViewById(R.id.conCollecView);
        // Only the two cameras that answer get a row.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && rows.getChildCount() == 2, 10000));
        hostRun.tapButton("APP_MANUAL IP...");
        hostRun.typeDialog(h + ":99o8");             // a typo in the port is kept; it gets no row and the scans go on

        a.setParam("CAMERA_ID", "ALPHA");          // the camera's ID changed since it was added
        hostRun.tapButton("APP_RE-SCAN");
        // A row shows the ID the camera reports now, not the one it had when added.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && hostRun.texts(rows).contains("ALPHA"), 10000));
        List<String> shown = hostRun.texts(rows);
        assertEquals(2, rows.getChildCount());
        assertTrue(shown.toString(), shown.contains("BETA") && shown.contains("6K S35 1.6.9") && shown.contains("8K VV 1.6.9"));
        // With two cameras answering, none is connected by itself.
        assertFalse(fool.camUI.isConnected);

        b.setParam("CAMERA_ID", "GAMMA");
        hostRun.ctl.pause().stop();
        hostRun.idle(32000);                        // away for more than 30 s: on its return the app starts afresh and scans
        hostRun.ctl.restart().resume();
        // After the fresh start the scan shows b's new ID, still with two rows.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && hostRun.texts(rows).contains("GAMMA") && rows.getChildCount() == 2, 10000));
    }
}
