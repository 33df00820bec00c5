/*
 * Connects, opens tab 706, opens the editor of the shown button labelled "RACK :", types 2.5 and
 * confirms. The lens settings must then hold 2.5 for the current control mode, while the camera
 * gets no RACK_SPEED set.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.belvalix.redcontrol.mains.masterbutton;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The value editor's lens rack speed: a number keyboard, and a typed speed goes to the lens settings, not to the camera. */
@RunWith(RobolectricTestRunner.class)
public class rackSpeedEditorTest {
    @Test
    public void typedRackSpeedIsANumberKeptByTheApp() throws Exception {
        hostRun.connect();
        hostRun.tap(hostRun.act.findViewById(R.id.topB_706));
        masterbutton rack = null;
        for (masterbutton m : fool.fragButtons.values())
            if (hostRun.shown(m) && String.join(" ", hostRun.texts(m.getView())).startsWith("RACK :")) rack = m;
        assertTrue(hostRun.buttonIds().toString(), rack != null);
        hostRun.tap(rack.getView().findViewById(R.id.mbFullButton));
        assertTrue(hostRun.waitFor(() -> hostRun.shownTags().contains("edit"), 5000));
        EditText field = hostRun.fragView("edit").findViewById(R.id.editorTextField);
        // Only the class bits of the input type are compared, so flags such as decimal or signed
        // don't fail the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
        hostRun.type(field, "2.5");
        hostRun.tap(hostRun.fragView("edit").findViewById(R.id.edit_doneB));
        assertEquals(2.5f, fool.squareLens.getRackSpeed(fool.squareLens.controlMode), 0.001f);
        assertTrue(hostRun.sets("RACK_SPEED").isEmpty());
    }
}
