package com.belvalix.redcontrol;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An audio gain whose list ends at 0 dB: the editor's slider spans the list, so a drag picks a gain below 0 dB. */
@RunWith(RobolectricTestRunner.class)
public class gainEditorTest {
    @Test
    public void sliderSpansAGainListEndingAtZero() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_704));
        View slider = hostRun.open("RCP_AUDIO_EXTERNAL_LEFT_GAIN", "edit").findViewById(R.id.edit_slider);
        assertTrue(slider.isShown());
        float y = slider.getHeight() / 2f;
        // Drags from 2 px inside the right end to 30% of the width, dispatched back to back.
        hostRun.drag(slider, slider.getWidth() - 2, y, slider.getWidth() * 0.3f, y);
        assertTrue(hostRun.sets("AUDIO_EXTERNAL_LEFT_GAIN").toString(), hostRun.waitFor(() -> hostRun.cam.intValue("AUDIO_EXTERNAL_LEFT_GAIN") <= -5000, 8000));
    }
}
