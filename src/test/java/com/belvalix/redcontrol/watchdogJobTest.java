package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Disconnect: a camera that stops answering is dropped by the watchdog (7 s, then 5 s for the probe) and the app returns to the connect page. */
@RunWith(RobolectricTestRunner.class)
public class watchdogJobTest {
    @Test
    public void silentCameraIsDroppedByTheWatchdog() throws Exception {
        hostRun.connect();
        hostRun.cam.setParam("ISO", 1600);     // a last message, then silence
        // The app has taken in the last message before the silence starts.
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("ISO").val == 1600, 8000));
        hostRun.cam.hung = true;
        hostRun.idle(11000);
        // 11 s of silence is under 7 + 5 = 12 s, so the app is still connected.
        assertTrue(fool.camUI.isConnected);
        hostRun.idle(2500);   // past 7 s of silence and the probe's 5 s, in app time
        assertFalse(fool.camUI.isConnected);
        hostRun.idle(1000);
        // A second later the app is back on the connect page (700), with its manual IP button.
        assertEquals(700, fool.topMode);
        assertTrue(hostRun.buttonIds().toString(), hostRun.button("APP_MANUAL IP...") != null);
    }
}
