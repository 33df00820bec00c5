/*
 * Checks the log download end to end: connect, trigger Save Log Internal from the camera's System
 * menu, then wait up to 20 s for the "logform" fragment. It then checks the rcp_set the camera
 * received, that the downloaded file matches the camera's log text as UTF-8, and that the form
 * points at that file and names it.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Get the log: the camera menu's Save Log Internal asks the camera, the app downloads /log into the log folder and opens the log form. */
@RunWith(RobolectricTestRunner.class)
public class getLogJobTest {
    @Test
    public void getLogDownloadsTheCameraLogAndOpensTheForm() throws Exception {
        hostRun.connect();
        hostRun.saveCameraLog();
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("logform"), 20000));
        // findFirst().get() throws if no SAVE_LOG_INTERNAL set arrived, which fails the test;
        // endsWith matches the id with or without a prefix.
        JSONObject ask = hostRun.cam.received("rcp_set").stream().filter(j -> j.optString("id").endsWith("SAVE_LOG_INTERNAL")).findFirst().get();
        assertEquals(0, ask.getInt("value"));
        // The log folder is named after the log file with ".txt" removed.
        File log = new File(fileSystem.getBaseLogDir(hostRun.cam.logName.replace(".txt", "")), hostRun.cam.logName);
        assertEquals(hostRun.cam.logText, new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        assertEquals(log.getPath(), fool.logFormFragment.logpath);
        assertEquals(hostRun.cam.logName, ((TextView) hostRun.act.findViewById(R.id.lform_file)).getText().toString());
    }
}
