package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Multi-action editor on the camera's preset list: each entry offers the actions it allows; a button sends its action for the entry. */
@RunWith(RobolectricTestRunner.class)
public class multiEditorJobTest {
    @Test
    public void entryActionsGoToTheCamera() throws Exception {
        hostRun.connect();
        hostRun.openMenu("PRESETS");
        // Opens the preset list's multi editor from the PRESETS menu.
        View m = hostRun.open("RCP_CAMERA_PRESET_LIST", "multi");
        Button apply = m.findViewById(R.id.multi_e_multib0), delete = m.findViewById(R.id.multi_e_multib1), export = m.findViewById(R.id.multi_e_multib2);
        // The button order decides which action each index sends.
        assertEquals(List.of("APPLY", "DELETE", "EXPORT"), List.of(apply.getText().toString(), delete.getText().toString(), export.getText().toString()));
        // the user's preset: every action
        assertTrue(apply.isEnabled() && delete.isEnabled() && export.isEnabled());
        hostRun.tap(export);
        // Exactly one export set, carrying the entry's file name.
        assertEquals(List.of("Default.xml"), hostRun.sets("CAMERA_PRESET_EXPORT_TO_MEDIA"));
        // the camera's own preset: no delete
        hostRun.scrollPicker(m.findViewById(R.id.multi_e_foolpicker), 1, 9);
        assertTrue(apply.isEnabled() && export.isEnabled());
        assertFalse(delete.isEnabled());
        hostRun.tap(apply);
        // Apply sends this entry's name, not the first one's.
        assertEquals(List.of("Factory.xml"), hostRun.sets("CAMERA_PRESET_APPLY"));
    }
}
