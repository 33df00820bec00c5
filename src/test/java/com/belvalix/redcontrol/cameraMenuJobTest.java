package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertTrue;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Camera menu (top tab 705): the camera's menu tree as buttons, down a branch, a leaf's editor, a toggle, an action, back up, and out again. */
@RunWith(RobolectricTestRunner.class)
public class cameraMenuJobTest {
    @Test
    public void menuTreeNavigatesEditsTogglesActsAndReturns() throws Exception {
        connect();
        tap(act.findViewById(R.id.topB_705));
        // The tab opens the menu at its root, where Exposure is one of the top-level buttons.
        assertTrue(waitFor(() -> fool.topMode == 705 && buttonShowing("Exposure") != null, 10000));

        tap(buttonShowing("Exposure").getView().findViewById(R.id.mbFullButton));    // a branch: its children, its ancestors above
        // Inside Exposure, sibling branches such as Recording are no longer shown, while MENU_0
        // leads back up.
        assertTrue(waitFor(() -> button("RCP_ISO") != null && button("RCP_AF_ENABLE") != null
                && button("MENU_0") != null && buttonShowing("Recording") == null, 10000));

        tapButton("RCP_ISO");                                                            // a list leaf opens its editor
        assertTrue(waitFor(() -> shownTags().contains("edit") && fool.camUI.curEditor.equals("ISO"), 8000));
        tap(act.findViewById(R.id.edit_cancelB));
        assertTrue(waitFor(() -> !shownTags().contains("edit"), 8000));

        int af = cam.intValue("AF_ENABLE");
        tapButton("RCP_AF_ENABLE");                                                      // a switch leaf toggles
        assertTrue(waitFor(() -> cam.intValue("AF_ENABLE") == 1 - af
                && texts(button("RCP_AF_ENABLE").getView()).contains(af == 0 ? "ON" : "OFF"), 8000));

        tapButton("MENU_0");                                                             // the ancestor goes back up
        assertTrue(waitFor(() -> buttonShowing("Media") != null && button("RCP_ISO") == null, 10000));
        tap(buttonShowing("Media").getView().findViewById(R.id.mbFullButton));
        assertTrue(waitFor(() -> buttonShowing("EJECT") != null, 20000));
        tap(buttonShowing("EJECT").getView().findViewById(R.id.mbFullButton));         // an action node sends its action
        // Only a sent value of 1 counts as the eject action reaching the camera.
        assertTrue(waitFor(() -> sets("MEDIA_EJECT").contains(1), 8000));

        tap(act.findViewById(R.id.topB_705));                                            // the tab again: back to the record page
        // Tapping the open tab again closes the menu and lands on the record page (701), not on
        // the menu root.
        assertTrue(waitFor(() -> fool.topMode == 701 && buttonShowing("EJECT") == null, 10000));
    }
}
