/*
 * Exercises the log report form. A send with an empty description is refused; a filled form is
 * then zipped together with the camera log and written under the directory named by the
 * s3.localDir property. The check covers the zip's name pattern, the log's exact text and the
 * report's content, and confirms that the base log folder holds no files before and after.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/** Log form: an empty description is refused; with one, the log and the form go zipped to support, the banner confirms. */
@RunWith(RobolectricTestRunner.class)
public class logFormJobTest {
    @Test
    public void sendZipsAndUploadsTheLogWithTheForm() throws Exception {
        File s3 = Files.createTempDirectory("s3").toFile(), bucket = new File(s3, "example-log-bucket");
        // Set before connecting, so the upload lands in the temporary directory the test reads
        // back.
        System.setProperty("s3.localDir", s3.getPath());
        hostRun.connect();
        hostRun.saveCameraLog();
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("logform"), 20000));
        EditText desc = hostRun.act.findViewById(R.id.lform_desc);
        hostRun.tap(hostRun.act.findViewById(R.id.lform_sendB));
        hostRun.idle(2000);
        // A refused send keeps the form open, turns the description hint bright red and leaves no
        // file in the base log folder.
        assertTrue(hostRun.shownTags().contains("logform"));
        assertEquals(fool.cx.brightRed, desc.getCurrentHintTextColor());
        assertEquals(0, fileSystem.getBaseLogDir("").listFiles(File::isFile).length);

        ((EditText) hostRun.act.findViewById(R.id.lform_name)).setText("Ann Operator");
        desc.setText("Clip 3 stopped early");
        hostRun.tap(hostRun.act.findViewById(R.id.lform_sendB));
        assertTrue(hostRun.waitFor(() -> hostRun.banner().equals("LOG FILE SUCCESSFULLY SENT TO ACME SUPPORT"), 20000));
        assertFalse(hostRun.shownTags().contains("logform"));
        File[] sent = bucket.listFiles();
        String name = hostRun.cam.logName.replace(".txt", "");
        assertEquals(1, sent.length);
        // The name must be the log's name without .txt, then _report_ and six digits, as in
        // name_report_123456.zip.
        assertTrue(sent[0].getName(), sent[0].getName().matches(name + "_report_\\d{6}\\.zip"));
        try (ZipFile z = new ZipFile(sent[0])) {
            assertEquals(hostRun.cam.logText, new String(z.getInputStream(z.getEntry(hostRun.cam.logName)).readAllBytes(), "UTF-8"));
            String report = new String(z.getInputStream(z.getEntry("report.txt")).readAllBytes(), "UTF-8");
            assertTrue(report, report.contains("Ann Operator") && report.contains("Clip 3 stopped early"));
        }
        // After a successful send, no file remains in the base log folder.
        assertEquals(0, fileSystem.getBaseLogDir("").listFiles(File::isFile).length);
    }
}
