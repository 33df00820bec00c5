/*
 * Opens the ISO editor, hides two entries in its list editor and checks that DONE sends one
 * rcp_set_custom_list with the shorter list, and that the editor's grid shrinks to match. RESET
 * then sends a second list and restores every entry. The grid view is found once and reused in
 * both rounds, since the value editor stays open between them.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Custom list editor (EDIT LIST in the value editor): hidden entries leave the camera's list on DONE; RESET brings all back. */
@RunWith(RobolectricTestRunner.class)
public class customListEditorJobTest {
    static List<JSONObject> lists() {return hostRun.cam.received("rcp_set_custom_list");}

    /**
     * Waits for the second extra button to show and read EDIT LIST before tapping it, then returns
     * the list editor's view once its fragment tag is shown.
     */
    static View editList(View edit) {
        View b = edit.findViewById(R.id.edit_otherButton2);
        assertTrue(hostRun.waitFor(() -> b.isShown() && hostRun.texts(b).contains("EDIT LIST"), 5000));
        hostRun.tap(b);
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("editlist"), 5000));
        return hostRun.fragView("editlist");
    }

    @Test
    public void hiddenEntriesLeaveTheList() throws Exception {
        hostRun.connect();
        View edit = hostRun.open("RCP_ISO", "edit");
        ViewGroup grid = edit.findViewById(R.id.edit_collection);
        View el = editList(edit);
        ViewGroup items = el.findViewById(R.id.editlist_collection);
        hostRun.tap(hostRun.child(items, "250"));
        hostRun.tap(hostRun.child(items, "12800"));
        hostRun.tap(el.findViewById(R.id.editList_doneB));
        // Sixteen entries minus the two tapped: 16 - 2 = 14 in the sent data array.
        assertEquals(14, lists().get(0).getJSONObject("list").getJSONArray("data").length());
        assertTrue(hostRun.waitFor(() -> hostRun.texts(grid).size() == 14 && !hostRun.texts(grid).contains("12800"), 8000));

        el = editList(edit);
        hostRun.tap(el.findViewById(R.id.editList_resetB));
        assertEquals(2, lists().size());
        assertTrue(hostRun.waitFor(() -> hostRun.texts(grid).contains("12800") && hostRun.texts(grid).size() == 16, 8000));
        assertFalse(hostRun.shownTags().contains("editlist"));
    }
}
