/*
 * Exercises the licence screen's EXPORT and REFUSE buttons. EXPORT must start a chooser that wraps
 * an ACTION_SEND intent carrying the licence text unchanged. REFUSE must then finish the activity.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence screen's other buttons: EXPORT offers its text through a share intent, REFUSE closes the app. */
@RunWith(RobolectricTestRunner.class)
public class licenceButtonsJobTest {
    @Test
    public void exportSharesTheTextAndRefuseClosesTheApp() {
        hostRun.start();
        hostRun.tap(hostRun.act.findViewById(R.id.license_export));
        // The chooser is the next activity the export tap started.
        Intent chooser = shadowOf(hostRun.act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent travels wrapped inside the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = ((TextView) hostRun.act.findViewById(R.id.license_text)).getText().toString();
        // A real text is required, so the equality below can't pass on two empty strings.
        assertTrue(text.length() > 100);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        // The activity is still running before REFUSE, so the finish below comes from that tap
        // alone.
        assertFalse(hostRun.act.isFinishing());
        hostRun.tap(hostRun.act.findViewById(R.id.license_refuse));
        assertTrue(hostRun.act.isFinishing());
        // While finishing, the licence fragment stays among the shown tags.
        assertTrue(hostRun.shownTags().contains("license"));
    }
}
