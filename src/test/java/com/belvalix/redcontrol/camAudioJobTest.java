/*
 * Hooks every AudioTrack write through Robolectric's shadow listener, then connects, opens top tab
 * 704 and toggles APP_AUDIOCAM. It checks three things: the count of bytes written, whether loud
 * samples are present, and the track's left volume, read by reflection. The listener's counters
 * are shared with the waiting lambdas, so they are atomics.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Camera audio: on, the app plays the stand-in's audio stream at the chosen volume; off stops it. */
@RunWith(RobolectricTestRunner.class)
public class camAudioJobTest {
    @Test
    public void audioOnPlaysTheCameraStreamAtTheLevelOffStops() throws Exception {
        AtomicInteger played = new AtomicInteger(), loud = new AtomicInteger();           // the device's speaker
        AtomicReference<AudioTrack> track = new AtomicReference<>();
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            track.set(t);
            played.addAndGet(data.length);
            // Reads each byte pair as a little-endian signed 16-bit PCM sample; one sample above
            // 1000 in magnitude marks the whole buffer loud, and the loop stops there.
            for (int i = 0; i + 1 < data.length; i += 2) if (Math.abs((short) (data[i] & 255 | data[i + 1] << 8)) > 1000) { loud.incrementAndGet(); break; }
        });
        connect();
        press(act.findViewById(R.id.topB_704));
        pressButton("APP_AUDIOCAM");
        assertTrue(waitFor(() -> played.get() > 48000 && loud.get() > 5, 10000));          // over half a second of the camera's tone
        assertEquals(0.25f, (float) ReflectionHelpers.getField(track.get(), "mLeftVolume"), 0.001f);

        pressButton("APP_AUDIOLEVEL");                                                      // one step up
        assertTrue(waitFor(() -> (float) ReflectionHelpers.getField(track.get(), "mLeftVolume") == 0.5f, 5000));

        pressButton("APP_AUDIOCAM");                                                        // off
        idle(1000);
        int stopped = played.get();
        // Waits in real time after idling the app, so any writes still arriving after audio is
        // turned off would raise the count above the snapshot.
        Thread.sleep(1000);
        assertEquals(stopped, played.get());
    }
}
