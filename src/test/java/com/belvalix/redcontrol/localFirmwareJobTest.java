/*
 * Drives the firmware update from a local file end to end. It builds a zip holding a firmware
 * image plus an entry whose name climbs out of its folder, serves that zip through the docs
 * provider, and walks the app through the password dialog and the document picker. It then checks
 * the result on the camera's FTP root. The provider and the test share the static picked field, so
 * picked must be set before the picker result is delivered. The test passes when the camera
 * reports the upgrade set with value 0, the uploaded bytes match, and the climbing entry was not
 * written into the app's CAM_FW directory.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Local file: SELECT LOCAL FW FILE... opens the document picker (code 769); the picked zip is installed over FTP. */
@RunWith(RobolectricTestRunner.class)
public class localFirmwareJobTest {
    /**
     * Assigned by the test before the picker result arrives; every URI opened through docs
     * resolves to this one file, whatever its path.
     */
    static File picked;

    /** The host's documents provider: serves the one file the user picks. */
    public static class docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/zip"; }
        /**
         * Ignores both uri and mode and opens picked read-only.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picked, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The flow never queries, inserts, deletes or updates, so these return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedZipIsInstalled() throws Exception {
        byte[] fw = new byte[200000];
        // Multiplication and shift bind tighter than ^, so each byte is the low byte of (i*7) ^
        // (i>>9); for example i=512 gives 3584 ^ 1 = 3585, low byte 1. Varying content makes the
        // byte-for-byte comparison at the end meaningful.
        for (int i = 0; i < fw.length; i++) fw[i] = (byte) (i * 7 ^ i >> 9);
        picked = Files.createTempFile("KOMODO_1.7.4", ".zip").toFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(picked))) {
            z.putNextEntry(new ZipEntry("KOMODO_1.7.4/KOMODO_1.7.4.bin"));
            z.write(fw);
            z.putNextEntry(new ZipEntry("../../notes.txt"));   // a name that climbs out of the unzip folder
            z.write(1);
        }
        // Registers docs under the authority test.documents, which the picker result URI below
        // names.
        Robolectric.setupContentProvider(docs.class, "test.documents");
        hostRun.connect();
        hostRun.tap(fool.topfragment.topButs.get(700));
        hostRun.tapButton("APP_FW_UPDATECAM");
        // Each wait is gated on the dialog's own text, so the password is typed only once the
        // password dialog is up and the file button is tapped only after the OK dialog.
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("dia") && fool.dialogFragment.getView().isShown()
                && hostRun.texts(fool.dialogFragment.getView()).toString().contains("CAMERA FTPS PASSWORD"), 15000));
        hostRun.typeDialog(hostRun.cam.password);
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("dia") && fool.dialogFragment.getView().isShown()
                && hostRun.texts(fool.dialogFragment.getView()).toString().contains("FTPS ACCESS AND PASSWORD : OK"), 15000));
        hostRun.tapDialog("SELECT LOCAL FW FILE...");
        // Throws if the app started no activity for result, so this also proves the picker was
        // requested.
        Intent pick = shadowOf(hostRun.act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // RESULT_OK with a URI under the registered authority makes the app read picked through
        // docs.openFile.
        shadowOf(hostRun.act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.documents/document/1")));

        File bin = new File(hostRun.cam.ftpRoot(), "uploads/upgrade/KOMODO_1.7.4.bin");
        // Matches an rcp_set whose id ends with UPGRADE_CAMERA_FIRMWARE and whose value is 0; the
        // -1 default keeps a set without a value from matching.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.received("rcp_set").stream()
                .anyMatch(j -> j.optString("id").endsWith("UPGRADE_CAMERA_FIRMWARE") && j.optInt("value", -1) == 0), 20000));
        // Read only after the wait above, once the camera has reported the upgrade set.
        assertArrayEquals(fw, Files.readAllBytes(bin.toPath()));
        assertFalse(new File(fool.context.getDir("CAM_FW", 0), "notes.txt").exists());
    }
}
