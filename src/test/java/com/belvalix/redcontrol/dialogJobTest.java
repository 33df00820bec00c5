package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camstandin.CameraStandIn;

/** Dialogs and the warning bar: typed text reaches the caller filtered, buttons run their action and close, the bar times out or closes on its button. */
@RunWith(RobolectricTestRunner.class)
public class dialogJobTest {
    /**
     * Returns the visible slot among the eight whose text contains the label. Hidden slots are
     * skipped, so a leftover label cannot match.
     */
    static View button(View dia, String text) {
        for (int id : new int[]{R.id.dia_b0, R.id.dia_b1, R.id.dia_b2, R.id.dia_b3, R.id.dia_b4, R.id.dia_b5, R.id.dia_b6, R.id.dia_b7})
            if (dia.findViewById(id).isShown() && hostRun.texts(dia.findViewById(id)).contains(text)) return dia.findViewById(id);
        throw new AssertionError("no " + text + " in " + hostRun.texts(dia));
    }

    @Test
    public void dialogsAndWarningBar() throws Exception {
        hostRun.start();
        hostRun.acceptLicence();
        hostRun.startCamera();
        // a text dialog: empty text disables its first button, refused characters are dropped, the text reaches the caller
        View dia = hostRun.open("APP_MANUAL IP...", "dia");
        hostRun.type(dia.findViewById(R.id.dia_textField), "");
        assertFalse(button(dia, "CHECK").isEnabled());
        String addr = CameraStandIn.HOST + ":" + hostRun.cam.controlPort + ":" + hostRun.cam.videoPort;
        // Spaces and '!' are dropped and colons kept, so the padded input reads back as exactly
        // host:control:video.
        hostRun.type(dia.findViewById(R.id.dia_textField), "  " + addr.replace(":", " :!"));
        assertEquals(addr, ((TextView) dia.findViewById(R.id.dia_textField)).getText().toString());
        hostRun.tap(button(dia, "CHECK"));
        assertFalse(hostRun.shownTags().contains("dia"));
        // CHECK stores the address as lastManIP and closes the dialog before the connect list
        // shows it.
        assertEquals(addr, fool.preferences.getString("lastManIP", ""));
        RecyclerView rows = hostRun.act.findViewById(R.id.conCollecView);
        // The manual address yields exactly one row.
        assertTrue(hostRun.waitFor(() -> rows.isShown() && rows.getChildCount() == 1, 10000));
        hostRun.tap(rows.getChildAt(0));
        assertTrue(hostRun.waitFor(() -> fool.camUI.isConnected && fool.topMode == 701, 30000));
        hostRun.idle(2000);

        // a dialog of actions: one saves the button layout, the green bar says so and goes after its time
        hostRun.longPress(hostRun.button("APP_x16").getView().findViewById(R.id.mbFullButton), 3500);
        dia = hostRun.fragView("dia");
        assertTrue(hostRun.shownTags().contains("dia"));
        hostRun.tap(button(dia, "➤  SAVE CURRENT TO MEMORY 1"));
        assertFalse(hostRun.shownTags().contains("dia"));
        // Saving copies the current layout preference into memory 1 unchanged.
        assertEquals(fool.preferences.getString("customBPrefs", "nope"), fool.preferences.getString("customButtonsM1", ""));
        View warn = hostRun.fragView("warn");
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("warn") && hostRun.texts(warn).contains("SAVED CURRENT LAYOUT IN MEMORY 1"), 8000));
        hostRun.idle(2500);   // the bar's 2 s, in app time
        assertFalse(hostRun.shownTags().contains("warn"));

        // another action; the bar's button closes it before its time
        hostRun.longPress(hostRun.button("APP_x16").getView().findViewById(R.id.mbFullButton), 3500);
        // The warn view found above is reused, since the same bar shows the next message.
        hostRun.tap(button(hostRun.fragView("dia"), "APPLY LAYOUT MEMORY 1 ➤"));
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("warn") && hostRun.texts(warn).contains("APPLIED LAYOUT MEMORY 1"), 8000));
        // The bar's button closes it at once, without waiting out its 2 s.
        hostRun.tap(warn.findViewById(R.id.warning_button));
        assertFalse(hostRun.shownTags().contains("warn"));
    }
}
