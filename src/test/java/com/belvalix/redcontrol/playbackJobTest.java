/*
 * Checks entering playback: connect() prunes cached thumbnails by age, then the clip grid fills
 * from the camera and each clip's thumbnail is fetched, written to the private "thumbnails" folder
 * and shown. Two cached files are aged on either side of the 14-day limit before connecting, so
 * exactly one should survive.
 */
package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Entering playback: the clip grid, each thumbnail fetched from the camera over HTTP and kept; thumbnails older than 14 days go at the start. */
@RunWith(RobolectricTestRunner.class)
public class playbackJobTest {
    @Test
    public void playbackShowsTheClipGridWithFetchedThumbnails() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir("thumbnails", Context.MODE_PRIVATE);
        File old = new File(dir, "X001_C001.rtn"), recent = new File(dir, "X001_C002.rtn");
        // Milliseconds in one day: 24 * 3,600,000 = 86,400,000.
        long day = 24 * 3600000L;
        for (File f : new File[]{old, recent}) Files.write(f.toPath(), new byte[]{1});
        // 15 days old is past the limit and must be removed; the recent file, at 13 days, must
        // stay.
        old.setLastModified(System.currentTimeMillis() - 15 * day);
        recent.setLastModified(System.currentTimeMillis() - 13 * day);

        connect();
        // The pruning has already happened by the time connect() returns, before playback is
        // entered.
        assertFalse(old.exists());
        assertTrue(recent.exists());
        tapButton("RCP_PLAYBACK_STATE");
        RecyclerView grid = act.findViewById(R.id.pb_collection);
        assertTrue(waitFor(() -> cam.intValue("PLAYBACK_STATE") == 1 && fool.camUI.isInPlayback && fool.topMode == 701
                && grid.isShown() && grid.getChildCount() == 3, 15000));
        for (int i = 1; i <= 3; i++) {
            // Clips are named A001_C001 to A001_C003, one per grid row in that order.
            File f = new File(dir, "A001_C00" + i + ".rtn");
            // A copy of i - 1 that the lambda can capture; row n holds clip n + 1.
            int n = i - 1;
            // A file longer than 18 bytes counts as fetched, and the shown bitmap must be 160 px
            // wide.
            assertTrue(f.getName(), waitFor(() -> f.length() > 18 && texts(grid.getChildAt(n)).contains("A001_C00" + (n + 1)) && thumb(grid, n).getWidth() == 160, 15000));
        }
    }

    /**
     * Assumes the row's image view holds a BitmapDrawable; any other drawable fails with a
     * ClassCastException.
     */
    static Bitmap thumb(RecyclerView grid, int i) {
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.clip_imageView)).getDrawable()).getBitmap();
    }
}
