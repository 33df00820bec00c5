package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.UIblocks.foolPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Value editor: a list value from the grid, a number typed (too large, empty), RESET, a list value from the picker, a text. */
@RunWith(RobolectricTestRunner.class)
public class valueEditorJobTest {
    /**
     * The view of the fragment tagged edit, looked up on each call.
     */
    static View edit() {return hostRun.fragView("edit");}

    static void done() {hostRun.tap(edit().findViewById(R.id.edit_doneB));}

    static boolean shows(String button, String text) {
        // False, not an exception, while the button is not on the page.
        return hostRun.button(button) != null && hostRun.texts(hostRun.button(button).getView()).contains(text);
    }

    @Test
    public void listNumberAndTextValuesReachTheCamera() throws Exception {
        hostRun.connect();
        // a list: a tap in the grid sends at once, DONE closes, the button shows the camera's new value
        hostRun.open("RCP_ISO", "edit");
        hostRun.tap(hostRun.child((RecyclerView) edit().findViewById(R.id.edit_collection), "1600"));
        done();
        // DONE closes the editor even though the grid tap already sent the value.
        assertFalse(hostRun.shownTags().contains("edit"));
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("ISO") == 1600 && shows("RCP_ISO", "1600"), 8000));

        // a number typed in the text field; one above the range goes out as the maximum, an empty one not at all
        String[][] entries = {{"4300", "4300K"}, {"20000", "10000K"}, {"", "10000K"}};
        // 4300 goes out as typed. 20000 is above the range and goes out as the maximum, 10000K. An
        // empty field sends nothing, so 10000K stays shown.
        for (String[] e : entries) {
            // Counting the sets before each entry lets every entry check only its own send.
            int before = hostRun.sets("COLOR_TEMPERATURE").size();
            hostRun.open("RCP_COLOR_TEMPERATURE", "edit");
            hostRun.type(edit().findViewById(R.id.editorTextField), e[0]);
            done();
            assertTrue(e[0], hostRun.waitFor(() -> shows("RCP_COLOR_TEMPERATURE", e[1]), 8000));
            // The entry itself is the message, so a failure names which input broke.
            assertEquals(e[0], e[0].isEmpty() ? before : before + 1, hostRun.sets("COLOR_TEMPERATURE").size());
        }
        // RESET sends the camera's default
        hostRun.open("RCP_COLOR_TEMPERATURE", "edit");
        View reset = edit().findViewById(R.id.edit_otherButton1);
        assertEquals("RESET", hostRun.texts(reset).get(0));
        hostRun.tap(reset);
        // The camera's default is 5600.
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("COLOR_TEMPERATURE") == 5600 && shows("RCP_COLOR_TEMPERATURE", "5600K"), 8000));

        // a LUT list through the wheel picker: the value under the wheel goes out when the finger rests
        hostRun.tap(hostRun.act.findViewById(R.id.topB_703));
        hostRun.open("RCP_CAMERA_LUT", "edit");
        View picker = edit().findViewById(R.id.edit_foolpicker);
        assertTrue(picker.isShown());
        // One wheel step. The idle after it lets the finger rest long enough for the value to go
        // out before DONE.
        hostRun.scrollPicker(picker, 1, 9);
        hostRun.idle(2500);
        assertTrue(hostRun.waitFor(() -> hostRun.cam.intValue("CAMERA_LUT") == 2, 8000));
        done();
        assertTrue(hostRun.waitFor(() -> shows("RCP_CAMERA_LUT", "NIGHT"), 8000));
        hostRun.open("RCP_CAMERA_LUT", "edit");   // opened again, the wheel stands on the new value
        assertEquals("NIGHT", ((foolPicker) edit().findViewById(R.id.edit_foolpicker)).latestStr.toUpperCase());
        hostRun.tap(edit().findViewById(R.id.edit_cancelB));

        // a text through the text field
        hostRun.openMenu("SYSTEM");
        hostRun.open("RCP_CAMERA_ID", "edit");
        EditText field = edit().findViewById(R.id.editorTextField);
        // A text parameter leaves the field enabled for typing.
        assertTrue(field.isEnabled());
        hostRun.type(field, "B7");
        done();
        assertTrue(hostRun.waitFor(() -> "B7".equals(hostRun.cam.strValue("CAMERA_ID")) && shows("RCP_CAMERA_ID", "B7"), 8000));
    }
}
