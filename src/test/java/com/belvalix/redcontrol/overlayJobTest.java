/*
 * Checks the user-overlay screen end to end against a connected camera: three PNGs are put in the
 * overlay folder, the list is read back, and one is chosen with its opacity checked on the live
 * view. A picture is then imported through a ContentProvider registered as the media provider, and
 * renamed, exported, shared and deleted through the row's long-press dialog. The static grid is
 * set once the screen opens, and the row, rows, action and shows helpers all read it, so they only
 * work after that point. Rows are matched by their shown titles, which are the file names
 * upper-cased and without ".png".
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

/** User overlays over the live picture: list by record format, choose and opacity, import from the gallery, rename, export, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class overlayJobTest {
    /**
     * The overlay RecyclerView, looked up after the screen opens; every row helper reads it.
     */
    static RecyclerView grid;

    /**
     * Writes a 64x36 ARGB PNG that is transparent except for a 24x16 block at x 20..43, y 10..25,
     * and returns the file so tests can compare bytes or check that it exists.
     */
    static File png(File dir, String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_ARGB);
        for (int x = 20; x < 44; x++) for (int y = 10; y < 26; y++) img.setRGB(x, y, 0xFF2060C0);
        File f = new File(dir, name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /**
     * Collects every text in the visible rows into one set, so order and duplicates are lost.
     */
    static Set<String> rows() {
        Set<String> r = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) r.addAll(hostRun.texts(grid.getChildAt(i)));
        return r;
    }

    /**
     * Returns the first visible row whose texts include the title; on a miss the error lists what
     * is shown.
     */
    static View row(String title) throws InterruptedException {
        Thread.sleep(900);   // apart from the last touch, so it is no double tap
        for (int i = 0; i < grid.getChildCount(); i++) if (hostRun.texts(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
        throw new AssertionError("no overlay " + title + " among " + rows());
    }

    /** A long press on the row opens the overlay's actions; then the dialog button at index i. */
    static void action(String title, int i) throws Exception {
        hostRun.longPress(row(title), 1500);
        dialog(i);
    }

    /**
     * Finds the fragment tagged "dia" and taps its button whose id resource is named "dia_b" plus
     * i, for example dia_b2 for i = 2, with idle time before and after so the dialog can appear
     * and act.
     */
    static void dialog(int i) {
        hostRun.idle(600);
        View dia = hostRun.act.getSupportFragmentManager().findFragmentByTag("dia").getView();
        hostRun.tap(dia.findViewById(fool.context.getResources().getIdentifier("dia_b" + i, "id", fool.context.getPackageName())));
        hostRun.idle(700);
    }

    /**
     * True once the visible titles equal exactly this set, so an extra or missing row fails; waits
     * up to 10 s.
     */
    static boolean shows(String... titles) {
        return hostRun.waitFor(() -> rows().equals(new HashSet<>(java.util.Arrays.asList(titles))), 10000);
    }

    /** The host's gallery (Android's media provider): gives a picked picture's file path, takes in exported ones. */
    public static class gallery extends ContentProvider {
        /**
         * Folder that picked pictures are read from and exported ones are written to; set by the
         * test before the provider is registered.
         */
        static File dir;
        /**
         * Each insert's values in call order; its size also numbers the returned URIs.
         */
        static final List<ContentValues> added = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores everything but the URI's last segment and returns a one-row DATA column with
         * that file's path in dir, which is how the app learns where a picked picture lives.
         */
        @Override public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{new File(dir, u.getLastPathSegment()).getPath()});
            return c;
        }
        /**
         * The returned URI ends in the new count, so the first insert gives ".../1" and openFile
         * then writes to a file named "1" in dir.
         */
        @Override public Uri insert(Uri u, ContentValues v) { added.add(v); return Uri.withAppendedPath(u, "" + added.size()); }
        /**
         * Opens dir's file named by the last segment, in the mode the caller asks for, so exported
         * bytes land there.
         */
        @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(dir, u.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void overlaysListChooseImportRenameExportShareDelete() throws Exception {
        // Files are written only after connect(), using the folder it leaves in place, and before
        // the screen opens, so the first listing already sees them.
        hostRun.connect();
        File dir = fileSystem.getUserOverlay();
        png(dir, "17.9_frame.png");
        png(dir, "HD_grid.png");
        File logo = png(dir, "logo.png");
        hostRun.tab(703);
        hostRun.tapButton("FRAME_OVERLAY");
        grid = fool.overlayFragment.getView().findViewById(R.id.overlayRecyclerV);
        // The screen counts as open once subMode is 7036 and the grid is on screen.
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7036 && grid.isShown(), 5000));
        assertTrue(shows("17.9_FRAME", "LOGO"));   // the camera records 17:9: the HD_ one is left out

        // choose one: shown over the live picture, at the chosen opacity
        View over = fool.livefragment.getView().findViewById(R.id.userOverlay);
        // Choosing a row stores the file name, not the shown title, under "userOverlay".
        hostRun.tap(row("LOGO"));
        assertEquals("logo.png", fool.preferences.getString("userOverlay", ""));
        hostRun.tapButton("OVERLAY_50%");
        assertTrue(over.isShown());
        // The 50% button sets the overlay view's alpha to 0.5.
        assertEquals(0.5f, over.getAlpha(), 0.001f);

        // import from the gallery: the host grants access and hands back a picture
        gallery.dir = Files.createTempDirectory("gallery").toFile();
        File picked = png(gallery.dir, "17.9_safe.png");
        // Registered under MediaStore.AUTHORITY, so the app's queries and writes against media
        // URIs reach the gallery class above.
        Robolectric.setupContentProvider(gallery.class, MediaStore.AUTHORITY);
        // The URI's last segment is the file name, so query resolves it to
        // gallery.dir/17.9_safe.png.
        Uri pickedUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked.getName());
        hostRun.tapButton("OVERLAY_+");
        ShadowActivity host = shadowOf(hostRun.act);
        // The app may or may not ask for storage access; if it did, both permissions are granted
        // and the request's own code and permission list are passed back as granted.
        if (host.getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            hostRun.act.onRequestPermissionsResult(host.getLastRequestedPermission().requestCode, host.getLastRequestedPermission().requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
        // Tapping + has to start a pick activity for a result; its reply carries the picked URI.
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        host.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pickedUri));
        hostRun.idle(500);
        assertTrue(shows("17.9_FRAME", "LOGO", "17.9_SAFE"));
        // The import is a byte-for-byte copy under the same file name in the overlay folder.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(dir, "17.9_safe.png").toPath()));
        // The imported picture becomes the chosen overlay.
        assertEquals("17.9_safe.png", fool.preferences.getString("userOverlay", ""));

        // rename the chosen one: the file and the choice follow
        action("17.9_SAFE", 1);
        hostRun.typeDialog("17.9_look");
        assertTrue(shows("17.9_FRAME", "LOGO", "17.9_LOOK"));
        assertTrue(new File(dir, "17.9_look.png").exists() && !new File(dir, "17.9_safe.png").exists());
        assertEquals("17.9_look.png", fool.preferences.getString("userOverlay", ""));
        // After the rename the overlay view is still on screen, so the chosen overlay carries on
        // under the new name.
        assertTrue(over.isShown());

        // export to the gallery, then share
        action("17.9_LOOK", 2);
        dialog(0);
        assertEquals("17.9_look.png", gallery.added.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // The exported bytes are read from the file named "1", the path behind the first URI that
        // insert returned.
        assertArrayEquals(Files.readAllBytes(new File(dir, "17.9_look.png").toPath()), Files.readAllBytes(new File(gallery.dir, "1").toPath()));
        action("17.9_LOOK", 2);
        dialog(1);
        // Sharing goes through a chooser; the SEND intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a file URI that points straight at the overlay file.
        assertEquals(Uri.fromFile(new File(dir, "17.9_look.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete, confirmed
        action("LOGO", 0);
        dialog(0);
        assertTrue(shows("17.9_FRAME", "17.9_LOOK"));
        assertFalse(logo.exists());
    }
}
