/*
 * Connects, waits until fool.camStream streams, and points the content resolver's next image
 * insert at an in-memory stream so that the saved JPEG can be decoded. SNAPSHOT on tab 703 must
 * store a 640x360 image/jpeg. A 2.6 s long press on the same button must then start a chooser
 * wrapping an ACTION_SEND whose stream file decodes to the same width.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Stills: SNAPSHOT saves the live frame to the device's pictures; a long press shares it through a share intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class stillsJobTest {
    @Test
    public void snapshotSavesTheFrameAndLongPressSharesIt() throws Exception {
        connect();
        assertTrue(waitFor(() -> fool.camStream.isStreaming, 20000));
        ShadowContentResolver gallery = shadowOf(fool.context.getContentResolver());   // the device's pictures
        // The first insert gets ID 1, so its URI is the pictures collection plus /1, which is the
        // URI the output stream is registered for on the next lines.
        gallery.setNextDatabaseIdForInserts(1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);

        press(act.findViewById(R.id.topB_703));
        pressButton("SNAPSHOT");
        assertTrue(waitFor(() -> saved.size() > 0, 5000));
        // The MIME type is read from the first insert statement, the one made by SNAPSHOT.
        assertEquals("image/jpeg", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap still = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertEquals(640, still.getWidth());                                            // the camera's full frame
        assertEquals(360, still.getHeight());

        View b = button("SNAPSHOT").getView().findViewById(R.id.mbFullButton);          // held: share
        longPress(b, 2600);
        // The share is expected as a chooser that wraps the real intent in EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI's path is used as a file path, so the shared still must be a plain file
        // that decodes directly.
        File f = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap shared = BitmapFactory.decodeFile(f.getPath());
        assertEquals(640, shared.getWidth());
    }
}
