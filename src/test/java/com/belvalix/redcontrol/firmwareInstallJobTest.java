/*
 * Downloads firmware as in the check flow, then starts the camera update. A wrong FTPS password is
 * stored under psw_10203040 and refused, which reopens the dialog; the right one replaces it and
 * unlocks the upload choice. The test then waits for an UPGRADE_CAMERA_FIRMWARE set with value 0,
 * compares the uploaded .bin byte for byte with the entry of the same name in the downloaded zip,
 * and expects the installing banner.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** Install: UPGRADE FW logs in to the camera's FTP with the stored password (a wrong one opens the password dialog,
 *  a new one is stored), uploads the firmware's .bin to uploads/upgrade/ and starts the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class firmwareInstallJobTest {
    /**
     * Returns the shown dialog's texts as one string, or an empty string when no dialog tag is
     * shown, so contains checks simply fail until a dialog appears.
     */
    static String dialog() {
        return hostRun.shownTags().contains("dia") ? hostRun.texts(hostRun.act.getSupportFragmentManager().findFragmentByTag("dia").getView()).toString() : "";
    }

    @Test
    public void uploadsTheFirmwareOverFtpAndStartsTheUpgrade() throws Exception {
        hostRun.connect();
        hostRun.tap(fool.topfragment.topButs.get(700));
        hostRun.userSetting("fwIndexUrl", hostRun.cam.fwIndexUrl());
        hostRun.tapButton("APP_FW");
        hostRun.tapDialog("CHECK NOW FOR NEWER BUILDS");
        File zip = new File(fool.context.getDir("CAM_FW", 0), "KOMODO_1.7.3.zip");
        assertTrue(hostRun.waitFor(zip::exists, 20000));
        hostRun.tapButton("APP_FW_UPDATECAM");
        assertTrue(hostRun.waitFor(() -> dialog().contains("CAMERA FTPS PASSWORD"), 15000));
        hostRun.typeDialog("notThisOne");
        assertEquals("notThisOne", fool.preferences.getString("psw_10203040", ""));
        hostRun.idle(4000);                                // the camera refuses it: the password dialog again
        assertTrue(dialog().contains("CAMERA FTPS PASSWORD"));
        hostRun.typeDialog(hostRun.cam.password);
        assertEquals(hostRun.cam.password, fool.preferences.getString("psw_10203040", ""));
        assertTrue(hostRun.waitFor(() -> dialog().contains("FTPS ACCESS AND PASSWORD : OK"), 15000));
        hostRun.tapDialog("UPLOAD AND INSTALL 1.7.3 [RELEASE]");

        File bin = new File(hostRun.cam.ftpRoot(), "uploads/upgrade/KOMODO_1.7.3.bin");
        // The id is matched by its ending, so any prefix the request carries before
        // UPGRADE_CAMERA_FIRMWARE is accepted; a missing value reads as -1 and never matches.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.received("rcp_set").stream()
                .anyMatch(j -> j.optString("id").endsWith("UPGRADE_CAMERA_FIRMWARE") && j.optInt("value", -1) == 0), 20000));
        try (ZipFile z = new ZipFile(zip)) {
            assertArrayEquals(z.getInputStream(z.getEntry("KOMODO_1.7.3.bin")).readAllBytes(), Files.readAllBytes(bin.toPath()));
        }
        assertTrue(hostRun.waitFor(() -> hostRun.banner().startsWith("INSTALLING KOMODO_1.7.3.BIN"), 15000));
    }
}
