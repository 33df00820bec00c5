package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live view: the stand-in's frames follow one another in the live picture, and the picture comes back after the stream drops. */
@RunWith(RobolectricTestRunner.class)
public class liveViewJobTest {
    /**
     * Null until the view holds a bitmap, and for any other drawable; callers wait for non-null
     * before using it.
     */
    static Bitmap shown() {
        Drawable d = fool.livefragment.liveImage.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void liveFramesAdvanceAndReopenAfterADrop() throws Exception {
        connect();
        assertTrue(waitFor(() -> fool.camStream.isStreaming && shown() != null, 20000));
        Bitmap first = shown();
        // Checks object and pixels: a new Bitmap may carry the same picture, so sameAs decides
        // whether the frame really moved on.
        assertTrue(waitFor(() -> shown() != first && !shown().sameAs(first), 5000));   // the next frame differs
        assertTrue(shown().getWidth() <= fool.livefragment.liveImage.getWidth());        // scaled to the view

        cam.dropVideo();
        idle(300);
        Bitmap cut = shown();
        // The last frame before the drop stays in the view; a different object appears only after
        // the stream reopens.
        assertTrue(waitFor(() -> shown() != cut, 20000));                                   // only a new connection brings it
        assertTrue(fool.camStream.isStreaming);
    }
}
