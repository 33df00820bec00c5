/*
 * Walks the help texts. On tab 700 it taps APP_TIPS, APP_ABOUT and APP_LIC in turn, and each must
 * show its asset file's text verbatim. Then it turns the livestream on from the camera, opens the
 * frame overlay on tab 703 and taps its "?" button, which must show overlayFragment.helpTxt.
 * showsAndCloses waits for the "help" fragment, compares the text, taps OK and waits for the
 * fragment to go.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Help texts: APP_TIPS, APP_ABOUT, APP_LIC and the overlay page's "?" show their text on the help screen, which OK closes. */
@RunWith(RobolectricTestRunner.class)
public class helpJobTest {
    @Test
    public void helpButtonsShowTheirTextsAndClose() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_700));
        String[][] helps = {{"APP_TIPS", asset("tips.txt")}, {"APP_ABOUT", asset("about.txt")}, {"APP_LIC", asset("license.txt")}};
        for (String[] h : helps) {
            hostRun.tapButton(h[0]);
            showsAndCloses(h[1]);
        }

        // FRAME_OVERLAY is waited for only once the app's cache shows the livestream enabled.
        hostRun.cam.setParam("LIVESTREAM_ENABLE", 1);
        hostRun.tap(hostRun.act.findViewById(R.id.topB_703));
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("LIVESTREAM_ENABLE").val == 1 && hostRun.button("FRAME_OVERLAY") != null, 5000));
        hostRun.tapButton("FRAME_OVERLAY");
        assertTrue(hostRun.waitFor(() -> hostRun.button("OVERLAY_?") != null, 5000));
        hostRun.tapButton("OVERLAY_?");
        showsAndCloses(fool.overlayFragment.helpTxt);
    }

    static void showsAndCloses(String text) {
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("help"), 3000));
        TextView shown = hostRun.act.findViewById(R.id.help_text);
        // The length floor stops two empty or near-empty texts from passing as equal.
        assertTrue(text.length() > 50 && shown.isShown());
        assertEquals(text, shown.getText().toString());
        hostRun.tap(hostRun.act.findViewById(R.id.help_ok));
        assertTrue(hostRun.waitFor(() -> !hostRun.shownTags().contains("help"), 3000));
    }

    static String asset(String name) throws Exception {
        // Reads the whole asset as UTF-8; try-with-resources closes the stream even if reading
        // fails.
        try (InputStream in = hostRun.act.getAssets().open(name)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}
