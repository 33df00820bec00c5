package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belvalix.redcontrol.mains.baseActivity;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Disconnect: a stopped activity closes the camera link after 30 s; coming back before that keeps it. */
@RunWith(RobolectricTestRunner.class)
public class stopActivityJobTest {
    @Test
    public void stopClosesTheLinkAfter30sUnlessTheAppReturns() throws Exception {
        hostRun.connect();
        hostRun.ctl.pause().stop();
        hostRun.idle(20000);
        hostRun.ctl.restart().resume();
        hostRun.idle(20000);
        assertTrue(fool.camUI.isConnected && fool.camUI.connectedCam.isConnected);
        assertEquals(701, fool.topMode);

        hostRun.ctl.pause().stop();
        hostRun.idle(28000);
        assertTrue(fool.camUI.connectedCam.isConnected);
        assertTrue(hostRun.waitFor(() -> !fool.camUI.isConnected && !fool.camUI.connectedCam.isConnected, 10000));
        assertFalse(hostRun.act.isFinishing());
        // re-created from saved state (after a configuration change, or in a new process), the app is built afresh
        Bundle saved = new Bundle();
        hostRun.ctl.restart().resume().pause().saveInstanceState(saved).stop().destroy();
        hostRun.act = (hostRun.ctl = Robolectric.buildActivity(baseActivity.class)).setup(saved).get();
        assertTrue(hostRun.waitFor(() -> fool.baseActivity == hostRun.act && fool.camUI.getView().isShown(), 5000));
    }
}
