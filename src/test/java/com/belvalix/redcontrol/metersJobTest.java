package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Meters: the histogram traffic light and the audio VU meters draw the camera's pushed data; a VU swipe changes the input gain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class metersJobTest {
    /**
     * Pixel counts need real drawing, which the class's native graphics mode provides.
     */
    static View canvasOf(String id) {return button(id).getView().findViewById(R.id.mbCanvas);}

    @Test
    public void metersDrawPushedDataAndVuSwipeSetsGain() throws Exception {
        connect();
        // the stand-in's frames have black and pure-colour areas: every channel clips at the bottom, so the lights turn on
        assertTrue(waitFor(() -> fool.camUI.connectedCam.cachedHisto.bottom_clip_r > 0
                && pixels(canvasOf("APP_TRAFFIC"), fool.cx.brightRed) > 0 && pixels(canvasOf("APP_TRAFFIC"), fool.cx.foolblue) > 0, 20000));
        // its audio runs between -26 and -6 dB: the VU segments up to -30 dB light up in green
        assertTrue(waitFor(() -> fool.camUI.connectedCam.cachedAudioVU.input_db.length == 2
                && pixels(canvasOf("APP_AUDIOVU"), fool.cx.green) > 0, 20000));

        // A quarter of the width lies in the left half, which drives the left channel.
        View vu = button("APP_AUDIOVU").getView().findViewById(R.id.mbFullButton);   // swipe up from its left half: left gain up
        int before = cam.intValue("AUDIO_INTERNAL_LEFT_GAIN");
        float x = vu.getWidth() / 4f;
        touch(vu, MotionEvent.ACTION_DOWN, x, vu.getHeight() / 2f);
        // Moves to y = -40 and then -80, above the view's top. The pauses keep it a drag, not a
        // fling.
        for (int i = 1; i <= 2; i++) { Thread.sleep(250); touch(vu, MotionEvent.ACTION_MOVE, x, -40f * i); }   // a finger's pace
        touch(vu, MotionEvent.ACTION_UP, x, -80f);
        assertTrue(waitFor(() -> cam.intValue("AUDIO_INTERNAL_LEFT_GAIN") > before, 5000));
        // The app's cached value must follow the camera's new gain, not just the set sent out.
        assertTrue(waitFor(() -> fool.camUI.getCache("AUDIO_INTERNAL_LEFT_GAIN").val == cam.intValue("AUDIO_INTERNAL_LEFT_GAIN"), 5000));
    }
}
