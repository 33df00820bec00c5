/*
 * Starts the app without a camera, accepts the licence and taps each settings button of the
 * connect page. After each tap it checks the stored preference, its effect on the activity window
 * and the label the button shows. The auto-start button first asks for the overlay permission
 * through a dialog that opens the system settings, and the test grants that permission while the
 * activity is stopped.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** The settings buttons of the connect page toggle their preference and show it. */
@RunWith(RobolectricTestRunner.class)
public class settingsJobTest {
    @Test
    public void settingsButtonsToggleAndShowTheirPreference() {
        hostRun.start();
        hostRun.acceptLicence();

        hostRun.shows("APP_TICK SOUND", "SOUND OFF");
        hostRun.tapButton("APP_TICK SOUND");
        assertTrue(fool.prefs_getBool("tickSound"));
        hostRun.shows("APP_TICK SOUND", "TICK SOUND");

        hostRun.shows("APP_BATTERY SAVE", "SLEEP OFF");
        // Before battery save is turned on, the window keeps the screen on; turning it on clears
        // FLAG_KEEP_SCREEN_ON.
        assertTrue(keepsScreenOn());
        hostRun.tapButton("APP_BATTERY SAVE");
        assertTrue(fool.prefs_getBool("batterySave"));
        assertFalse(keepsScreenOn());
        hostRun.shows("APP_BATTERY SAVE", "BATTERY SAVE");

        hostRun.shows("APP_ORIENTLOCK", "ORIENTATION UNLOCKED");
        hostRun.tapButton("APP_ORIENTLOCK");
        // The lock cycles: the first tap stores 1 and asks for sensor portrait, and the second tap
        // goes back to the full sensor.
        assertEquals(1, fool.preferences.getInt("orientationLock", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, hostRun.act.getRequestedOrientation());
        hostRun.shows("APP_ORIENTLOCK", "PORTRAIT LOCK");
        hostRun.tapButton("APP_ORIENTLOCK");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, hostRun.act.getRequestedOrientation());
        hostRun.shows("APP_ORIENTLOCK", "ORIENTATION UNLOCKED");

        hostRun.shows("APP_AUTOSTART", "AUTO LAUNCH AT BOOT : OFF");
        hostRun.tapButton("APP_AUTOSTART");               // no overlay permission yet: the dialog asks first
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("dia"), 3000));
        assertFalse(fool.prefs_getBool("autostart"));
        hostRun.tap(hostRun.act.findViewById(R.id.dia_b0));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(hostRun.act).getNextStartedActivity().getAction());
        // The preference is already on once the dialog's first button is tapped, before the
        // permission has been granted.
        assertTrue(fool.prefs_getBool("autostart"));
        hostRun.ctl.pause().stop();                        // the system settings screen: the user grants it there
        ShadowSettings.setCanDrawOverlays(true);
        hostRun.ctl.restart().resume();
        hostRun.idle(500);
        hostRun.shows("APP_AUTOSTART", "AUTO LAUNCH AT BOOT : ON");
        hostRun.tapButton("APP_AUTOSTART");
        assertFalse(fool.prefs_getBool("autostart"));
        hostRun.shows("APP_AUTOSTART", "AUTO LAUNCH AT BOOT : OFF");
    }

    /**
     * Reads the flag straight from the window attributes, so it shows what the activity actually
     * set rather than what a stored preference says.
     */
    static boolean keepsScreenOn() {
        return (hostRun.act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
