package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;

import com.belvalix.redcontrol.tools.fileSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

/** Background sending: a log zip still waiting when the app leaves is sent by the alarm (backG); nothing when nothing waits. */
@RunWith(RobolectricTestRunner.class)
public class backgroundLogJobTest {
    static final String SENT = "LOG FILE SUCCESSFULLY SENT TO ACME SUPPORT";

    /** The app goes to the background; 31.5 s later the host fires the alarm it set. */
    static void backgroundAndAlarm() throws Exception {
        hostRun.ctl.pause().stop();
        hostRun.idle(32000);
        ShadowAlarmManager am = shadowOf((AlarmManager) hostRun.act.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
        assertTrue(a != null && a.interval > 0);
        a.operation.send();
        hostRun.idle(3000);
    }

    @Test
    public void waitingZipIsSentFromTheBackground() throws Exception {
        File s3 = Files.createTempDirectory("s3").toFile(), bucket = new File(s3, "example-log-bucket");
        File offline = new File(s3, "offline");
        offline.createNewFile();                        // S3 out of reach: its folder can't be made
        System.setProperty("s3.localDir", offline.getPath());
        hostRun.connect();
        hostRun.saveCameraLog();
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("logform"), 20000));
        ((EditText) hostRun.act.findViewById(R.id.lform_desc)).setText("Fan noise");
        hostRun.tap(hostRun.act.findViewById(R.id.lform_sendB));
        File logs = fileSystem.getBaseLogDir("");
        assertTrue(hostRun.waitFor(() -> logs.listFiles(File::isFile).length == 1, 10000));
        hostRun.idle(3000);
        assertEquals(1, logs.listFiles(File::isFile).length);

        System.setProperty("s3.localDir", s3.getPath());  // S3 reachable again
        backgroundAndAlarm();
        assertTrue(hostRun.waitFor(() -> bucket.exists() && bucket.list().length == 1 && logs.listFiles(File::isFile).length == 0, 20000));
        hostRun.ctl.restart().resume();
        assertTrue(hostRun.waitFor(() -> hostRun.banner().equals(SENT), 10000));

        hostRun.idle(6000);                             // nothing waits now
        backgroundAndAlarm();
        hostRun.ctl.restart().resume();
        hostRun.idle(5000);
        assertEquals(1, bucket.list().length);
        assertTrue(!hostRun.banner().equals(SENT));
    }
}
