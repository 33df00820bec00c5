package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Disconnect: on the connect page APP_DISCONNECT closes the link and the app stays on the connect page, ready to connect. */
@RunWith(RobolectricTestRunner.class)
public class disconnectJobTest {
    @Test
    public void disconnectButtonReturnsToTheConnectPage() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_700));
        assertEquals(700, fool.topMode);
        hostRun.tapButton("APP_DISCONNECT");
        // Both the UI flag and the camera link must drop.
        assertTrue(hostRun.waitFor(() -> !fool.camUI.isConnected && !fool.camUI.connectedCam.isConnected, 10000));
        hostRun.idle(1000);
        assertEquals(700, fool.topMode);
        // The connect page offers connecting again and no disconnect button. The ids are printed
        // on failure.
        assertTrue(hostRun.buttonIds().toString(), hostRun.button("APP_MANUAL IP...") != null && hostRun.button("APP_DISCONNECT") == null);
        hostRun.tap(hostRun.act.findViewById(R.id.topB_701));
        assertEquals(700, fool.topMode);      // no record page without a camera
    }
}
