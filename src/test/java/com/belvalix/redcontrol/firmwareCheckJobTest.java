/*
 * Points the app's firmware index at the camera's URL, runs a manual check and compares the .zip
 * names in the app's CAM_FW directory with the expected releases; connecting must then show the
 * update banner. Toggling INCLUDE BETA BUILDS adds and then removes beta archives, and turning
 * AUTO FW CHECK off empties the directory and drops the badge. The checkbox glyph in each dialog
 * label must match the setting's current state: unchecked before enabling, checked before
 * disabling.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Firmware check: the index (a setting) is read from the FIRMWARE menu; the newest builds are downloaded,
 *  unlisted ones removed; the camera row with older firmware shows the badge and the connect banner offers the update. */
@RunWith(RobolectricTestRunner.class)
public class firmwareCheckJobTest {
    static final File FW = org.robolectric.RuntimeEnvironment.getApplication().getDir("CAM_FW", 0);

    /**
     * Sorts the names so the list compares equal to the expected release list, which is in
     * alphabetical order.
     */
    static List<String> zips() {
        String[] n = FW.list((d, f) -> f.endsWith(".zip"));
        Arrays.sort(n);
        return Arrays.asList(n);
    }

    /**
     * Reads the first row of the connection list, which this flow expects to be the camera, and
     * returns all its texts as one string.
     */
    static String badge() {
        View row = ((RecyclerView) hostRun.act.findViewById(R.id.conCollecView)).getChildAt(0);
        return hostRun.texts(row).toString();
    }

    @Test
    public void newestBuildsDownloadedAndOffered() throws Exception {
        List<String> releases = List.of("KOMODO-X_1.7.3.zip", "KOMODO_1.7.3.zip", "RAPTOR_1.7.3.zip");
        hostRun.start();
        hostRun.acceptLicence();
        hostRun.startCamera();
        hostRun.userSetting("fwIndexUrl", hostRun.cam.fwIndexUrl());
        hostRun.tapButton("APP_FW");
        hostRun.tapDialog("CHECK NOW FOR NEWER BUILDS");
        assertTrue(hostRun.waitFor(() -> zips().equals(releases), 20000));
        hostRun.connectCamera();
        assertTrue(hostRun.waitFor(() -> hostRun.banner().equals("AVAILABLE FW UPDATE : 1.7.3"), 10000));

        hostRun.tap(fool.topfragment.topButs.get(700));
        hostRun.tapButton("APP_FW");
        hostRun.tapDialog("\u2610 INCLUDE BETA BUILDS");
        assertTrue(hostRun.waitFor(() -> zips().size() == 6 && zips().contains("KOMODO_1.8.0beta.zip"), 20000));
        assertTrue(hostRun.waitFor(() -> badge().contains("1.7.3 RELEASE") && badge().contains("1.8.0 BETA"), 10000));

        hostRun.tapButton("APP_FW");
        hostRun.tapDialog("\u2612 INCLUDE BETA BUILDS");
        assertTrue(hostRun.waitFor(() -> zips().equals(releases), 20000));

        hostRun.tapButton("APP_FW");
        hostRun.tapDialog("\u2612 AUTO FW CHECK");
        assertTrue(hostRun.waitFor(() -> zips().isEmpty() && !badge().contains("RELEASE"), 10000));
    }
}
