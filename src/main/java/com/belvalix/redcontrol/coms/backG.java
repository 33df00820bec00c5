package com.belvalix.redcontrol.coms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvalix.redcontrol.tools.fool;

/**
 * Alarm target while the app is in the background (baseActivity.closeCon, every 6 s or more):
 * sends the waiting log zips once the background upload is scheduled and not yet confirmed.
 */
public class backG extends BroadcastReceiver {
    /**
     * Static, so the limit holds only within one process. A restart for the alarm resets it.
     */
    private static long lastSend = 0;   // one upload at a time: the zip is only deleted once sent

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // the process may have been restarted just for the alarm
        if (fool.context == null) fool.context = ctx.getApplicationContext();
        // Mode 0 is MODE_PRIVATE. The name must match the rest of the app to see the same flags.
        if (fool.preferences == null) fool.preferences = ctx.getApplicationContext().getSharedPreferences("FOOL_PREFS", 0);
        // Does nothing unless the upload is scheduled and not yet confirmed.
        if (!fool.preferences.getBoolean("scheduledBGlogTask", false) || fool.preferences.getBoolean("successBGlogTask", false)) return;
        // At most one attempt every 10 minutes (600000 ms). elapsedRealtime keeps counting through
        // sleep.
        if (lastSend != 0 && SystemClock.elapsedRealtime() - lastSend < 10 * 60000) return;
        lastSend = SystemClock.elapsedRealtime();
        try {
            fool.aws_fool_s3.zippedLogWaiting(true);
        } catch (Exception e) {fool.l("BG LOG UPLOAD " + e.getMessage());}
    }
}
