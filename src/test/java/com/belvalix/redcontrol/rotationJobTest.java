package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;

import com.belvalix.redcontrol.mains.camera;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rotation: turning the device rebuilds the pages in the new orientation on the same connection and page; locked, it does not rebuild. */
@RunWith(RobolectricTestRunner.class)
public class rotationJobTest {
    @Test
    public void rotationRebuildsThePagesUnlessLocked() throws Exception {
        hostRun.connect();
        camera cam = fool.camUI.connectedCam;
        View before = fool.camUI.getView();
        // The run starts in portrait, so the turn below really changes the orientation.
        assertTrue(before.getHeight() > before.getWidth());

        turn("+land");
        View after = fool.camUI.getView();
        assertNotSame(before, after);
        assertTrue(after.isShown() && after.getWidth() > after.getHeight());
        // The same camera object and connection survive the rebuild; only the views are new.
        assertSame(cam, fool.camUI.connectedCam);
        assertTrue(cam.isConnected && fool.camUI.isConnected);
        assertEquals(701, fool.topMode);

        // Back on the connect page (700) to reach the lock button. Locked while in landscape, the
        // preference holds 2.
        hostRun.tap(hostRun.act.findViewById(R.id.topB_700));
        hostRun.tapButton("APP_ORIENTLOCK");
        assertEquals(2, fool.preferences.getInt("orientationLock", 0));      // locked in landscape
        turn("+port");
        // Locked, a turn rebuilds nothing: the old page view stays and the mode stays 700.
        assertSame(after, fool.camUI.getView());
        assertEquals(700, fool.topMode);
    }

    /** The device turns: the host changes the configuration and tells the activity, which handles orientation itself. */
    static void turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // A copy of the configuration that now carries the new qualifiers, handed to the activity
        // as a change.
        hostRun.ctl.configurationChange(new Configuration(hostRun.act.getApplication().getResources().getConfiguration()));
        hostRun.idle(3000);
        // Gives the rebuild 3 s, then waits up to 5 s more for the new page to show.
        assertTrue(hostRun.waitFor(() -> fool.camUI.getView() != null && fool.camUI.getView().isShown(), 5000));
    }
}
