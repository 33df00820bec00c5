/*
 * Connects with the camera's AF off, opens the lens tools under top tab 706 and walks
 * APP_FACE_TRACKING through its states, reading the button's label each time. The label shows
 * disabled while AF is off or magnify is on, FIRST when tracking is allowed, then LAST and OFF on
 * further presses. Counts of AF_POINT sets show whether the app is sending points; where it must
 * not, the count is taken, time is idled, and the count must not grow.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** App-side face-tracking AF: with a face in the frames the app sends its centre as AF_POINT; off or a conflicting tool disables it, with the reason shown. */
@RunWith(RobolectricTestRunner.class)
public class faceAfJobTest {
    /**
     * Returns the button's label words, or, when the button is absent, the shown button ids and
     * both modes, so a failed wait explains itself in the assertion message.
     */
    static String shows() {
        return button("APP_FACE_TRACKING") == null ? "no button among " + buttonIds() + " top " + fool.topMode + " sub " + fool.subMode
                : String.join(" ", texts(button("APP_FACE_TRACKING").getView()));
    }

    static int afPoints() {return sets("AF_POINT").size();}

    @Test
    public void faceCentreBecomesTheAfPointUnlessOffOrConflicting() throws Exception {
        connect();
        cam.setParam("AF_ENABLE", 0);                                                 // the camera's AF starts off
        assertTrue(waitFor(() -> fool.camStream.isStreaming && fool.camUI.getCache("AF_ENABLE").val == 0, 20000));
        press(act.findViewById(R.id.topB_706));
        pressButton("LENS_TOOLS");
        assertTrue(waitFor(() -> button("APP_FACE_TRACKING") != null && shows().contains("OFF"), 8000));

        pressButton("APP_FACE_TRACKING");                                             // on, but the camera's AF is off
        assertTrue(shows(), waitFor(() -> shows().contains("DISABLED") && shows().contains("(AF)"), 8000));
        idle(2000);
        assertEquals(0, afPoints());

        cam.setParam("AF_ENABLE", 1);
        assertTrue(shows(), waitFor(() -> shows().contains("FIRST"), 8000));
        assertTrue(waitFor(() -> afPoints() >= 3, 15000));
        JSONObject p = lastSet("AF_POINT");                                          // the face: centred a third down, within its path
        // Expects y near 3240 / 3 = 1080, within 200; x must lie within 400 of the range 1536 to
        // 4608.
        assertEquals(3240 / 3, p.optInt("y"), 200);
        assertTrue(p.toString(), p.optInt("x") > 1536 - 400 && p.optInt("x") < 4608 + 400);
        assertEquals(2, lastSet("AF_STATE").optInt("value"));

        cam.setParam("MAGNIFY_ENABLE_TOP_LCD", 1);                                  // a conflicting tool
        assertTrue(shows(), waitFor(() -> shows().contains("DISABLED") && shows().contains("(MAGNIFIED)"), 8000));
        idle(1000);
        // Idles a second first so points sent before the conflict took effect are not counted,
        // then checks that three more seconds add none.
        int n = afPoints();
        idle(3000);
        assertEquals(n, afPoints());

        cam.setParam("MAGNIFY_ENABLE_TOP_LCD", 0);
        assertTrue(shows(), waitFor(() -> shows().contains("FIRST"), 8000));
        pressButton("APP_FACE_TRACKING");
        assertTrue(shows(), waitFor(() -> shows().contains("LAST"), 8000));
        pressButton("APP_FACE_TRACKING");
        assertTrue(shows(), waitFor(() -> shows().contains("OFF"), 8000));
        idle(1000);
        int m = afPoints();
        idle(3000);
        assertEquals(m, afPoints());
    }
}
