/*
 * Walks four notification paths through the camera. An answered notification closes and reports
 * its response, one removed by the camera closes, and one re-raised with a 20 s timeout closes and
 * reports the timeout. A banner then shows in the warning bar. Shown text is upper-cased, and app
 * time moves forward only as the main looper is idled.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Camera notifications: shown with title, message, progress and answers; answered, removed, timed out; a banner in the warning bar. */
@RunWith(RobolectricTestRunner.class)
public class notificationsJobTest {
    static View card() {return fool.notifFragment.getView();}
    /**
     * Checks both the shown tags and isShown, since the fragment's view can exist while it is not
     * on screen.
     */
    static boolean shown() {return shownTags().contains("notif") && card().isShown();}

    @Test
    public void notificationsShowAnswerCloseTimeOutAndBanner() throws Exception {
        connect();
        cam.raiseNotification("MEDIA_FULL", "Media full", "Card is full. Offload it", 0, "Keep", "Offload");
        assertTrue(waitFor(() -> shown() && texts(card()).contains("MEDIA FULL") && texts(card()).contains("OFFLOAD"), 10000));
        // The message is upper-cased and the break after the first sentence becomes a newline:
        // "Card is full. Offload it" shows as "CARD IS FULL.\nOFFLOAD IT".
        assertEquals("CARD IS FULL.\nOFFLOAD IT", ((TextView) card().findViewById(R.id.notifMessage)).getText().toString());
        cam.notificationProgress("MEDIA_FULL", 40);
        ProgressBar bar = card().findViewById(R.id.notif_progress);
        assertTrue(waitFor(() -> bar.isShown() && bar.getProgress() == 40, 8000));

        // The notif_b1 button must send response 1 with the notification's id.
        tap(card().findViewById(R.id.notif_b1));                        // an answer goes to the camera, which closes it
        assertTrue(waitFor(() -> !shown(), 8000));
        // get(0) relies on this being the first response the camera has received.
        JSONObject r = cam.received("rcp_notification_response").get(0);
        assertEquals("MEDIA_FULL", r.optString("id"));
        assertEquals(1, r.optInt("response"));

        cam.raiseNotification("FAN_BLOCKED", "Fan", "Fan blocked", 0);          // removed by the camera
        assertTrue(waitFor(() -> shown() && texts(card()).contains("FAN BLOCKED"), 10000));
        cam.removeNotification("FAN_BLOCKED");
        assertTrue(waitFor(() -> !shown(), 8000));

        cam.raiseNotification("FORMAT_MEDIA", "Format", "Formatting", 0);        // then done, for 20 s: it times out
        assertTrue(waitFor(() -> shown() && texts(card()).contains("FORMATTING"), 10000));
        // Raising the same id again updates the card already shown, now with a 20 s timeout.
        cam.raiseNotification("FORMAT_MEDIA", "Format", "Format done", 20);
        assertTrue(waitFor(() -> texts(card()).contains("FORMAT DONE"), 8000));
        // Twenty-one one-second idles push app time past the 20 s; the short sleep gives other
        // threads a moment at each step.
        for (int s = 0; s < 21; s++) {                                  // 21 s of app time, well within the camera's own 20 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Exactly one timeout message must reach the camera.
        assertTrue(waitFor(() -> !shown() && cam.received("rcp_notification_timeout").size() == 1, 5000));
        assertEquals("FORMAT_MEDIA", cam.received("rcp_notification_timeout").get(0).optString("id"));

        cam.raiseBanner("LOW_BATTERY", "Low battery");                           // a banner in the warning bar
        // The result is kept so that a failure reports the shown tags and the bar's current text.
        boolean banner = waitFor(() -> shownTags().contains("warn") && "LOW BATTERY".equals(fool.warnFragment.warning_msg.getText().toString()), 15000);
        assertTrue(shownTags() + " " + fool.warnFragment.warning_msg.getText(), banner);
    }
}
