/*
 * Checks the presets page against the camera: creating a preset from a chosen category and typed
 * name, applying it, which is refused while locked, exporting one and then all to the media list,
 * and deleting it. The static cam and page are set at the start of the test and read by every
 * helper, so they only work after that. Rows and media lists are compared as ordered lists, so
 * order counts as well as content.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camstandin.CameraStandIn;

/** Presets page: create (by category, named), apply (not while locked), export one and all, delete. */
@RunWith(RobolectricTestRunner.class)
public class presetsJobTest {
    /**
     * The connected camera from hostRun; the test reads what it received and its parameter values.
     */
    static CameraStandIn cam;
    /**
     * Root view of the presets fragment, set once the page is open.
     */
    static View page;

    /**
     * Texts of the visible rows in row order, for example ["Default", "Factory"].
     */
    static List<String> rows() {
        RecyclerView list = page.findViewById(R.id.presets_list_recycler);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) r.addAll(hostRun.texts(list.getChildAt(i)));
        return r;
    }

    /**
     * Taps the first visible row that shows the name, after a 900 ms pause so it is not taken as a
     * double tap; fails listing the rows if none matches.
     */
    static void pick(String name) throws InterruptedException {
        Thread.sleep(900);   // apart from the last tap, so it is no double tap
        RecyclerView list = page.findViewById(R.id.presets_list_recycler);
        for (int i = 0; i < list.getChildCount(); i++)
            if (hostRun.texts(list.getChildAt(i)).contains(name)) { hostRun.tap(list.getChildAt(i)); hostRun.idle(500); return; }
        throw new AssertionError("no preset " + name + " among " + rows());
    }

    /**
     * Names in the app's MEDIA_PRESET_LIST cache, in stored order.
     */
    static List<String> mediaPresets() {
        List<String> r = new ArrayList<>();
        for (listItem li : fool.camUI.getCache("MEDIA_PRESET_LIST").listDict) r.add(li.str);
        return r;
    }

    /**
     * Hue in degrees, 0 to 360, so the SAVE text colour can be compared with the category colour
     * without caring about brightness.
     */
    static float hue(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        return hsv[0];
    }

    @Test
    public void presetsCreateApplyExportDelete() throws Exception {
        hostRun.connect();
        cam = hostRun.cam;
        hostRun.tab(703);
        hostRun.tapButton("APP_PRESETS");
        page = fool.presetsFragment.getView();
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7037 && page.isShown() && rows().equals(List.of("Default", "Factory")), 20000));

        // create: the white balance category, named in the dialog; SAVE takes the colour of the chosen category
        hostRun.tapButton("PRESET_NEW PRESET");
        Button wb = null;
        // Looks through pg0 to pg15 for a button labelled WB; if more than one matches, the last
        // wins, and if none does, wb stays null and the tap fails.
        for (int i = 0; i < 16; i++) {
            Button b = page.findViewById(fool.context.getResources().getIdentifier("pg" + i, "id", fool.context.getPackageName()));
            if (b.getText().toString().equals("WB")) wb = b;
        }
        hostRun.tap(wb);
        hostRun.idle(500);
        TextView save = findText(hostRun.button("PRESET_SAVE").getView(), "SAVE");
        // The SAVE text must be within 3 degrees of hue of the WB button's background colour.
        assertEquals(hue(((ColorDrawable) wb.getBackground()).getColor()), hue(save.getCurrentTextColor()), 3f);
        hostRun.tapButton("PRESET_SAVE");
        hostRun.idle(600);
        hostRun.typeDialog("My Look");
        assertTrue(hostRun.waitFor(() -> rows().equals(List.of("Default", "Factory", "My Look")), 20000));
        JSONObject created = cam.received("rcp_create_preset").get(0);
        assertEquals("My Look", created.getString("name"));
        // The WB category sends exactly COLOR_TEMPERATURE and TINT, in that order.
        assertEquals("[\"COLOR_TEMPERATURE\",\"TINT\"]", created.getJSONArray("ids").toString());

        // apply: refused while locked, done once unlocked
        cam.setParam("COLOR_TEMPERATURE", 3200);
        pick("My Look");
        hostRun.tab(707);
        // After the first tab(707) the app reports itself locked, so the APPLY below must not
        // reach the camera.
        assertTrue(fool.prefs_getBool("locked"));
        hostRun.tapButton("PRESET_APPLY");
        hostRun.idle(1500);
        assertEquals(3200, cam.intValue("COLOR_TEMPERATURE"));
        // The second tab(707) unlocks; this time APPLY sends "My Look.xml" and the temperature
        // changes.
        hostRun.tab(707);
        hostRun.tapButton("PRESET_APPLY");
        assertTrue(hostRun.waitFor(() -> cam.intValue("COLOR_TEMPERATURE") == 5600 && hostRun.sets("CAMERA_PRESET_APPLY").contains("My Look.xml"), 20000));

        // export the chosen one, then all, to media
        hostRun.tapButton("PRESET_EXPORT");
        // The media list already holds "Media Preset 1.xml"; the export is added after it.
        assertTrue(hostRun.waitFor(() -> mediaPresets().equals(Arrays.asList("Media Preset 1.xml", "My Look.xml")), 20000));
        hostRun.tapButton("PRESET_EXPORT_ALL");
        // Export-all adds Default and Factory after the presets already there.
        assertTrue(hostRun.waitFor(() -> mediaPresets().equals(Arrays.asList("Media Preset 1.xml", "My Look.xml", "Default.xml", "Factory.xml")), 20000));

        // delete
        pick("My Look");
        hostRun.tapButton("PRESET_DELETE");
        assertTrue(hostRun.waitFor(() -> rows().equals(List.of("Default", "Factory")), 20000));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string; returns the first
     * match or null.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
