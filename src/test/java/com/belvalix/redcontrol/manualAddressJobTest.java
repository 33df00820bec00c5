package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import camstandin.CameraStandIn;

/** APP_MANUAL IP...: "host" and "host:ctrl" add a camera each, an emptied entry is refused, a long press clears the list. */
@RunWith(RobolectricTestRunner.class)
public class manualAddressJobTest {
    @Test
    public void manualAddressesAddCamerasAndLongPressClearsThem() throws Exception {
        hostRun.start();
        hostRun.acceptLicence();
        // Ends the scan first, so adding a camera does not connect it at once.
        hostRun.scanEnded();                        // no camera known yet; a single one found later would be connected at once
        CameraStandIn a = hostRun.startCamera();
        // On the default ports a bare host reaches this camera, while "host:port" reaches the
        // other one.
        CameraStandIn b = new CameraStandIn(9998, 9090, hostRun.freePort(), hostRun.freePort(), hostRun.freePort());   // the default ports
        b.start();
        b.setParam("CAMERA_ID", "BETA");
        b.setParam("CAMERA_PIN", "50607080");
        String h = CameraStandIn.HOST;
        RecyclerView rows = hostRun.act.findViewById(R.id.conCollecView);

        hostRun.tapButton("APP_MANUAL IP...");
        hostRun.typeDialog(h);
        // The bare host is enough to list the camera on the default ports.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && hostRun.texts(rows).contains("BETA"), 10000));
        hostRun.tapButton("APP_MANUAL IP...");      // the field shows the last entry
        hostRun.typeDialog("");                     // emptied, CHECK is refused and the dialog stays
        assertTrue(hostRun.shownTags().contains("dia"));
        // The refused entry leaves the stored set as it was.
        assertEquals(Set.of(h), known());
        // Typed into the dialog still open from the refused entry.
        hostRun.typeDialog(h + ":" + a.controlPort);
        // Both entries now give a row each.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && rows.getChildCount() == 2, 10000));
        assertEquals(Set.of(h, h + ":" + a.controlPort), known());

        View m = hostRun.button("APP_MANUAL IP...").getView().findViewById(R.id.mbFullButton);
        hostRun.apart();                            // not a double tap
        hostRun.touch(m, MotionEvent.ACTION_DOWN, m.getWidth() / 2f, m.getHeight() / 2f);
        // Held past 5 s with no move; the clear message must show while the finger is still down.
        hostRun.idle(5200);
        View w = hostRun.act.getWindow().getDecorView();
        assertTrue(hostRun.waitFor(() -> hostRun.texts(w).contains("MANUAL CAMERAS CLEARED"), 5000));
        hostRun.touch(m, MotionEvent.ACTION_UP, m.getWidth() / 2f, m.getHeight() / 2f);
        // The list is emptied on the long hold itself, before or at release.
        assertTrue(known().isEmpty());
        assertTrue(hostRun.waitFor(() -> !rows.isShown() || rows.getChildCount() == 0, 10000));
    }

    /**
     * An empty set when nothing has been stored yet.
     */
    static Set<String> known() { return fool.preferences.getStringSet("knownCams", new HashSet<>()); }
}
