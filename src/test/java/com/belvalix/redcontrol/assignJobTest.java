package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvalix.redcontrol.fragments.customFragment;
import com.belvalix.redcontrol.mains.buttonFactory;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Button assignment: double tap on a free slot, the picker's category and search filters, assign, restart, clear. */
@RunWith(RobolectricTestRunner.class)
public class assignJobTest {
    static customFragment picker() { return fool.customFragment; }

    static void openPicker() {
        hostRun.doubleTap(hostRun.slot(709).getView().findViewById(R.id.mbFullButton));
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("custo") && picker().custom_collection.isShown(), 60000));
    }

    static void toX16() {
        hostRun.tapButton("APP_x16");
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7014 && hostRun.slot(709) != null, 10000));
    }

    @Test
    public void assignKeepAndClear() throws Exception {
        hostRun.connect();
        toX16();
        assertEquals("APP_ASSIGN", hostRun.slot(709).id);
        openPicker();
        int all = picker().collecData.size();

        hostRun.tap(picker().getView().findViewById(R.id.cust_t3));   // a category
        String cat = ((TextView) picker().getView().findViewById(R.id.cust_t3)).getText().toString();
        assertTrue(picker().collecData.size() > 0 && picker().collecData.size() < all);
        for (buttonFactory b : picker().collecData)
            assertTrue(b.name, String.join(" ", b.sort).contains(cat) || b.name.contains(cat) || String.join(" ", b.coms).contains(cat));

        hostRun.tap(picker().getView().findViewById(R.id.cust_b4));   // search
        hostRun.typeDialog("tally");
        assertTrue(hostRun.waitFor(() -> picker().custom_collection.getChildCount() == 1, 8000));
        assertEquals("TALLY_LED_ENABLE", picker().collecData.get(0).name);
        hostRun.tap(picker().custom_collection.getChildAt(0));
        hostRun.tap(picker().getView().findViewById(R.id.custom_assignB));
        assertTrue(hostRun.waitFor(() -> !hostRun.shownTags().contains("custo") && "RCP_TALLY_LED_ENABLE".equals(hostRun.slot(709).id), 8000));

        hostRun.restart();
        assertTrue(hostRun.waitFor(() -> fool.camUI.isConnected && fool.subMode == 7014 && hostRun.slot(709) != null, 90000));
        assertEquals("RCP_TALLY_LED_ENABLE", hostRun.slot(709).id);

        openPicker();
        hostRun.tap(picker().getView().findViewById(R.id.custom_clearB));
        assertTrue(hostRun.waitFor(() -> "APP_ASSIGN".equals(hostRun.slot(709).id), 8000));
    }
}
