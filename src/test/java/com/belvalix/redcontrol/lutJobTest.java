package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camstandin.CameraStandIn;

/** LUT page with the camera: CAM and MEDIA sections, choosing sets CAMERA_LUT (once warned), [NONE], export, import, delete. */
@RunWith(RobolectricTestRunner.class)
public class lutJobTest {
    static CameraStandIn cam;
    static RecyclerView grid;

    /** Every row of the grid in order (headers and LUT names), scrolled through as a user does. */
    static List<String> rows() {
        List<String> r = new ArrayList<>();
        // Scrolls to each position because a RecyclerView binds only visible rows. A position
        // still unbound yields no holder and is skipped.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            hostRun.idle(100);
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            // "MORE" is a control inside a row, not a LUT name, so it is left out.
            if (h != null) for (String t : hostRun.texts(h.itemView)) if (!t.equals("MORE")) r.add(t);
        }
        return r;
    }

    /**
     * Headers have no lut_item_name, so only LUT rows can match. The exception lists all rows to
     * show what was there.
     */
    static View item(String name) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            hostRun.idle(100);
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            TextView t = h == null ? null : h.itemView.findViewById(R.id.lut_item_name);
            if (t != null && t.getText().toString().equals(name)) return h.itemView;
        }
        throw new IllegalStateException("no LUT " + name + " among " + rows());
    }

    static void pick(String name) {
        hostRun.tap(item(name).findViewById(R.id.lut_itemBack));
    }

    static int colour(String name) {
        return ((TextView) item(name).findViewById(R.id.lut_item_name)).getCurrentTextColor();
    }

    static boolean shows(String... r) {
        // An exact, ordered match, headers included: a duplicate or a misplaced row fails.
        return hostRun.waitFor(() -> rows().equals(Arrays.asList(r)), 20000);
    }

    @Test
    public void lutSectionsChooseExportImportDelete() throws Exception {
        hostRun.connect();
        cam = hostRun.cam;
        hostRun.tab(703);
        hostRun.tapButton("RCP_CAMERA_LUT_ENABLE");
        // The LUT page is opened only after the app has seen LUT output enabled.
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("CAMERA_LUT_ENABLE").val == 1, 20000));
        hostRun.idle(1000);
        hostRun.tapButton("APP_LUTS");
        grid = fool.lutFragment.getView().findViewById(R.id.lut_recycler);
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7032 && grid.isShown(), 5000));
        assertTrue(shows("CAMERA LUTS", "Film Look", "Night", "Soft 709", "MEDIA LUTS", "Media LUT 1"));
        // deepRed marks the LUT the camera currently uses.
        assertEquals(fool.cx.deepRed, colour("Film Look"));   // the camera's LUT
        // the bundled .cube LUTs get thumbnails through Lut3D, each unlike the plain picture
        List<String> base = Arrays.asList(fileSystem.baseLuts());
        assertTrue(!base.isEmpty() && hostRun.waitFor(() -> fool.lutFragment.cachedThumb.keySet().containsAll(base), 20000));
        // Each thumbnail must differ from the plain picture, showing the LUT was applied to it.
        for (String b : base) assertFalse(b, fool.lutFragment.cachedThumb.get(b).sameAs(fool.lutFragment.thumb));

        // choose and apply: CAMERA_LUT, one warning however often the camera repeats it
        pick("Night");
        hostRun.tapButton("LUT_APPLY");
        assertTrue(hostRun.waitFor(() -> cam.strValue("CAMERA_LUT").equals("Night") && colour("Night") == fool.cx.deepRed, 20000));
        assertTrue(hostRun.waitFor(() -> fool.baseActivity.fragmentIsVisible("warn")
                && fool.warnFragment.warning_msg.getText().toString().equals("APPLIED LUT : Night"), 3000));
        hostRun.idle(2500);   // the bar's 2 s, in app time
        assertFalse(fool.baseActivity.fragmentIsVisible("warn"));
        // Sends the same value again. The warning must not come back for a repeat.
        cam.setParam("CAMERA_LUT", cam.intValue("CAMERA_LUT"));
        cam.setParam("ISO", 1600);   // sent after it: once the app has it, it has had the repeat too
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("ISO").val == 1600, 20000));
        hostRun.idle(1000);
        assertFalse(fool.baseActivity.fragmentIsVisible("warn"));
        // LUT_NONE sets CAMERA_LUT to "[NONE]" rather than clearing it.
        hostRun.tapButton("LUT_NONE");
        assertTrue(hostRun.waitFor(() -> cam.strValue("CAMERA_LUT").equals("[NONE]"), 20000));

        // export the chosen camera LUT to media, import a media LUT to the camera, delete one from the camera
        pick("Night");
        hostRun.tapButton("LUT_COPY_CAM");
        // Export adds the LUT to MEDIA LUTS. The same name may appear in both sections.
        assertTrue(shows("CAMERA LUTS", "Film Look", "Night", "Soft 709", "MEDIA LUTS", "Media LUT 1", "Night"));
        pick("Media LUT 1");
        hostRun.tapButton("LUT_COPY_CAM");
        // An imported LUT is appended at the end of the camera's section.
        assertTrue(shows("CAMERA LUTS", "Film Look", "Night", "Soft 709", "Media LUT 1", "MEDIA LUTS", "Media LUT 1", "Night"));
        pick("Soft 709");
        hostRun.tapButton("LUT_DELETE");
        assertTrue(shows("CAMERA LUTS", "Film Look", "Night", "Media LUT 1", "MEDIA LUTS", "Media LUT 1", "Night"));
        hostRun.tapButton("LUT_COPY_ALL");
        // COPY_ALL adds only the camera LUT that media lacked; Night and Media LUT 1 are not
        // copied twice.
        assertTrue(shows("CAMERA LUTS", "Film Look", "Night", "Media LUT 1", "MEDIA LUTS", "Media LUT 1", "Night", "Film Look"));
    }
}
