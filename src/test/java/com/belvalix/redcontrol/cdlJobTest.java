package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import camstandin.CameraStandIn;

/** CDL page: text, slider and wheel edits reach the camera; undo/redo, resets; the SOP curves follow; the .cdl files. */
@RunWith(RobolectricTestRunner.class)
public class cdlJobTest {
    /**
     * Static so the helpers below can reach them. Both are set inside the test before any helper
     * runs.
     */
    static CameraStandIn cam;
    static View page;

    static boolean camHas(String id, int v) {
        return hostRun.waitFor(() -> cam.intValue(id) == v && fool.camUI.getCache(id).val == v, 20000);
    }

    /**
     * Each undo, redo or reset tap waits for the page's snapshot, so the next tap starts from a
     * settled state.
     */
    static void tapPage(int id) {
        hostRun.tap(page.findViewById(id));
        hostRun.idle(1500);   // past the page's 1 s undo snapshot
    }

    /** End point (input 1) of the red SOP curve, as a fraction of the curve view's height from its bottom. */
    static float redCurveEnd() {
        View sop = page.findViewById(R.id.cdl_sop);
        ShadowLegacyCanvas c = hostRun.drawn(sop);
        // The red curve is found by its paint colour. Drawing it in another red breaks this
        // lookup.
        for (int i = 0; i < c.getPathPaintHistoryCount(); i++) {
            if (c.getDrawnPathPaint(i).getColor() != fool.cx.brightRed) continue;
            List<ShadowPath.Point> pts = ((ShadowPath) Shadow.extract(c.getDrawnPath(i))).getPoints();
            // Screen y grows downward, hence 1 minus. An end point a quarter of the height from
            // the top reads 0.75.
            return 1 - pts.get(pts.size() - 1).getY() / sop.getHeight();
        }
        throw new AssertionError("no red curve drawn");
    }

    static String tmpFile(String name) throws Exception {
        // Falls back to internal storage when there is no external files directory.
        File base = fool.context.getExternalFilesDir(null) != null ? fool.context.getExternalFilesDir(null) : fool.context.getFilesDir();
        return new String(Files.readAllBytes(new File(base, "tmp/" + name).toPath()), "UTF-8");
    }

    @Test
    public void cdlEditsUndoResetsCurvesAndFiles() throws Exception {
        hostRun.connect();
        cam = hostRun.cam;
        // Camera values are scaled by 100000: 50000 shows as slope 0.5, and 25000 as offset 0.25.
        cam.setParam("CDL_SLOPE_RED", 50000);
        hostRun.tab(703);
        hostRun.tapButton("RCP_CDL_ENABLE");
        assertTrue(camHas("CDL_ENABLE", 1));
        hostRun.idle(1000);
        hostRun.tapButton("APP_CDL");
        page = fool.cdlFragment.getView();
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7030 && page.isShown(), 5000));
        hostRun.idle(1500);

        // the page writes the camera's CDL and a neutral one
        String last = tmpFile("LAST CDL.cdl"), clear = tmpFile("CLEAR CDL.cdl");
        assertTrue(last, last.contains("<Slope>0.5 1 1</Slope>") && last.contains("<Offset>0 0 0</Offset>") && last.contains("<Saturation>1</Saturation>"));
        assertTrue(clear, clear.contains("<Slope>1 1 1</Slope>") && clear.contains("<Power>1 1 1</Power>") && clear.contains("<Description>CLEAR CDL</Description>"));
        // Slope 0.5, offset 0 and power 1 map input 1 to 0.5.
        assertEquals(0.5f, redCurveEnd(), 0.02f);

        // text entry: red offset
        EditText field = page.findViewById(R.id.cdl_textField);
        hostRun.tapButton("CDL_R");
        hostRun.typeGo(field, "0.25");
        assertTrue(camHas("CDL_OFFSET_RED", 25000));
        hostRun.idle(1500);
        assertEquals(0.75f, redCurveEnd(), 0.02f);   // (1 * 0.5 + 0.25) ^ 1

        // slider: green slope, dragged to the end of its window (current value + a quarter of the range)
        hostRun.tapButton("CDL_SLOPE");
        hostRun.tapButton("CDL_G");
        View slider = page.findViewById(R.id.cdl_slider);
        hostRun.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth(), slider.getHeight() / 2f);
        // Green slope starts at 1.0. Adding a quarter of the range lands on 2.0 (200000), so the
        // range spans 4.0.
        assertTrue(camHas("CDL_SLOPE_GREEN", 200000));
        hostRun.idle(1500);

        // saturation by text
        hostRun.tapButton("CDL_SATURATION");
        hostRun.typeGo(field, "1.5");
        assertTrue(camHas("CDL_SATURATION", 150000));
        hostRun.idle(1500);

        // wheel: the power ball dragged to the right (the wheel's 250 degree hue) pushes blue above red above green
        hostRun.tapButton("CDL_POWER");
        // Drawing the wheel once puts the ball's position in CDLx and CDLy, and the drag starts
        // from there.
        hostRun.drawn(page.findViewById(R.id.cdl_draw));
        View touch = page.findViewById(R.id.cdl_touch);
        float x = fool.cdlFragment.CDLx, y = fool.cdlFragment.CDLy;
        hostRun.drag(touch, x, y, x + touch.getWidth() / 3f, y);
        assertTrue(hostRun.waitFor(() -> cam.intValue("CDL_POWER_BLUE") > cam.intValue("CDL_POWER_RED")
                && cam.intValue("CDL_POWER_RED") > cam.intValue("CDL_POWER_GREEN"), 20000));
        // Kept so the redo below can be compared with the exact powers the drag produced.
        int pr = cam.intValue("CDL_POWER_RED"), pg = cam.intValue("CDL_POWER_GREEN"), pb = cam.intValue("CDL_POWER_BLUE");
        hostRun.idle(1500);

        // undo goes back to before the wheel, redo returns to it
        tapPage(R.id.cdl_undo_b);
        // The first undo removes only the wheel drag. Saturation keeps its 1.5 until the second
        // undo.
        assertTrue(camHas("CDL_POWER_RED", 100000) && camHas("CDL_POWER_GREEN", 100000) && camHas("CDL_POWER_BLUE", 100000));
        assertEquals(150000, cam.intValue("CDL_SATURATION"));
        tapPage(R.id.cdl_undo_b);
        assertTrue(camHas("CDL_SATURATION", 100000));
        tapPage(R.id.cdl_redo_b);
        // Two redos replay saturation and then the wheel, back to the recorded powers.
        tapPage(R.id.cdl_redo_b);
        assertTrue(camHas("CDL_POWER_RED", pr) && camHas("CDL_POWER_GREEN", pg) && camHas("CDL_POWER_BLUE", pb) && camHas("CDL_SATURATION", 150000));

        // resets: RESET SLIDER on saturation, RESET on the power mode, then a long press on RESET for everything
        hostRun.tapButton("CDL_SATURATION");
        tapPage(R.id.cdl_reset_slider_b);
        assertTrue(camHas("CDL_SATURATION", 100000));
        hostRun.tapButton("CDL_POWER");
        tapPage(R.id.cdl_reset_b);
        assertTrue(camHas("CDL_POWER_RED", 100000) && camHas("CDL_POWER_GREEN", 100000) && camHas("CDL_POWER_BLUE", 100000));
        // RESET affects only the current mode, so green slope keeps its 2.0.
        assertEquals(200000, cam.intValue("CDL_SLOPE_GREEN"));
        // A 3300 ms press resets every mode, slope and offset included.
        hostRun.longPress(page.findViewById(R.id.cdl_reset_b), 3300);
        assertTrue(camHas("CDL_SLOPE_RED", 100000) && camHas("CDL_SLOPE_GREEN", 100000) && camHas("CDL_OFFSET_RED", 0));
        hostRun.idle(500);
        // With slope 1 and offset 0, the red curve ends at 1 again.
        assertEquals(1f, redCurveEnd(), 0.02f);
    }
}
