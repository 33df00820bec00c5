/*
 * Runs the app from its start and checks that the licence screen is shown before anything else.
 * Once accepted, the screen goes away, the licence version is stored in preferences, and the top
 * mode becomes 700, where the connect page's scan and manual-IP buttons are laid out.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the licence screen first, then the connect page. */
@RunWith(RobolectricTestRunner.class)
public class licenceJobTest {

    @Test
    public void licenceScreenFirstThenConnectPage() {
        hostRun.start();
        assertTrue(hostRun.shownTags().contains("license"));
        Button accept = hostRun.act.findViewById(R.id.license_accept);
        hostRun.tap(accept);                      // not read to the end yet: accept does nothing
        assertTrue(hostRun.shownTags().contains("license"));
        hostRun.acceptLicence();
        assertFalse(hostRun.shownTags().contains("license"));
        // The stored key records which licence text was accepted.
        assertEquals("license_01test", fool.preferences.getString("licenseV", ""));
        assertEquals(700, fool.topMode);
        for (String id : new String[]{"APP_RE-SCAN", "APP_MANUAL IP..."}) {
            // Each button must be laid out with a nonzero size, not only marked visible.
            View b = hostRun.button(id).getView();
            // The id is the failure message, naming the button that failed.
            assertTrue(id, b.isShown() && b.getWidth() > 0 && b.getHeight() > 0);
        }
    }
}
