/*
 * Walks the four record pages by their selector buttons, then assigns a custom TALLY button to the
 * empty slot 709 through the custom fragment. The memory menu behind APP_x13's long press is then
 * driven through save, reset, apply and restore, reading slot 709's button ID after each step.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Record page layouts chosen by the page selector, and the layout memory behind its long press. */
@RunWith(RobolectricTestRunner.class)
public class recPagesJobTest {
    /**
     * Waits until both the sub mode and a button typical of the page are present, then checks the
     * page number stored under recPageMode; the default of -1 makes a missing key fail.
     */
    static void page(String selector, int mode, int sub, String shows) {
        hostRun.tapButton(selector);
        assertTrue(selector, hostRun.waitFor(() -> fool.subMode == sub && hostRun.button(shows) != null, 10000));
        assertEquals(mode, fool.preferences.getInt("recPageMode", -1));
    }

    static void memory(String entry) {
        // The 3500 ms hold opens the memory dialog, whose entry is then tapped by its exact label;
        // the 1500 ms idle gives the layout change time to be applied before the slot is read.
        hostRun.longPress(hostRun.button("APP_x13").getView().findViewById(R.id.mbFullButton), 3500);
        hostRun.tapDialog(entry);
        hostRun.idle(1500);
    }

    /**
     * Slot 709 was filled while page 1 was shown, so that page is selected again before the slot's
     * button ID is returned.
     */
    static String slot709() {
        page("APP_x16", 1, 7014, "RCP_CAMERA_ID");
        return hostRun.slot(709).id;
    }

    @Test
    public void pagesAndLayoutMemory() throws Exception {
        hostRun.connect();
        page("APP_x16_2", 2, 7015, "RCP_RECORD_CODEC");
        page("APP_x16_3", 3, 7016, "RCP_PEAKING_ENABLE");
        page("APP_x13", 0, 7011, "RCP_ISO");
        page("APP_x16", 1, 7014, "RCP_CAMERA_ID");

        // a button of the user's own in the empty slot 709
        View slot = hostRun.slot(709).getView().findViewById(R.id.mbFullButton);
        hostRun.doubleTap(slot);
        assertTrue(hostRun.waitFor(() -> fool.customFragment.custom_collection.isShown(), 60000));
        hostRun.tap(fool.customFragment.getView().findViewById(R.id.cust_b4));
        hostRun.typeDialog("TALLY");
        assertTrue(hostRun.waitFor(() -> fool.customFragment.custom_collection.getChildCount() == 1, 8000));
        hostRun.tap(fool.customFragment.custom_collection.getChildAt(0));
        hostRun.tap(fool.customFragment.getView().findViewById(R.id.custom_assignB));
        assertEquals("RCP_TALLY_LED_ENABLE", hostRun.slot(709).id);

        memory("➤  SAVE CURRENT TO MEMORY 1");
        memory("☆ RESET TO DEFAULT");
        assertEquals("APP_ASSIGN", slot709());
        memory("APPLY LAYOUT MEMORY 1");
        assertEquals("RCP_TALLY_LED_ENABLE", slot709());
        memory("☆ RESET TO DEFAULT");
        assertEquals("APP_ASSIGN", slot709());
        memory("RESTORE AUTO-SAVED");
        assertEquals("RCP_TALLY_LED_ENABLE", slot709());
    }
}
