/*
 * Turns on the top LCD guides, the centre guide and frame guide 1 through their buttons, each time
 * waiting until both the camera and the app's cache hold 1. It then sets the frame guide colour on
 * the camera and waits for the cache to follow. Finally it draws the live view's guide overlay
 * into a recording canvas and searches the recorded paths and rectangles for a white mark over the
 * overlay's centre and a red stroked frame across its full width.
 */
package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

import java.util.Arrays;

import camstandin.CameraStandIn;

/** Guide page: the guide buttons turn the camera's centre and frame guides on; the live picture draws them. */
@RunWith(RobolectricTestRunner.class)
public class guidesJobTest {
    /**
     * Set from hostRun.cam after connect; camHas reads it.
     */
    static CameraStandIn cam;

    /**
     * True once both sides hold v within 20 s; checking the cache as well proves the app has taken
     * in the camera's value.
     */
    static boolean camHas(String id, int v) {
        return hostRun.waitFor(() -> cam.intValue(id) == v && fool.camUI.getCache(id).val == v, 20000);
    }

    @Test
    public void guideButtonsSetAndLivePictureDraws() throws Exception {
        hostRun.connect();
        cam = hostRun.cam;
        hostRun.tab(703);
        hostRun.tapButton("RCP_TOP_LCD_GUIDES_ENABLE");
        assertTrue(camHas("TOP_LCD_GUIDES_ENABLE", 1));
        // Opens the guide page; the next assertion checks its buttons.
        hostRun.tapButton("APP_GUIDE_PAGE");
        assertTrue(hostRun.buttonIds().containsAll(Arrays.asList("GUIDE_CENTER", "GUIDE_FRAME_GUIDE_1", "RCP_CENTER_GUIDE_ENABLE", "RCP_CENTER_GUIDE_COLOR")));
        hostRun.tapButton("RCP_CENTER_GUIDE_ENABLE");
        assertTrue(camHas("CENTER_GUIDE_ENABLE", 1));
        hostRun.tapButton("GUIDE_FRAME_GUIDE_1");
        assertTrue(hostRun.buttonIds().containsAll(Arrays.asList("RCP_FRAME_GUIDE_1_ENABLE", "RCP_FRAME_GUIDE_1_MODE", "RCP_FRAME_GUIDE_1_COLOR")));
        hostRun.tapButton("RCP_FRAME_GUIDE_1_ENABLE");
        assertTrue(camHas("FRAME_GUIDE_1_ENABLE", 1));
        cam.setParam("FRAME_GUIDE_1_COLOR", 0xFF0000);   // red, set on the camera
        assertTrue(hostRun.waitFor(() -> fool.camUI.getCache("FRAME_GUIDE_1_COLOR").val == 0xFF0000, 20000));
        // Gives the overlay time to take up the new colour before it is drawn.
        hostRun.idle(1000);

        // the live picture: a white centre mark in the middle, a red 2.39:1 frame across the full width
        View guides = fool.livefragment.getView().findViewById(R.id.guideOverlay);
        assertEquals(View.VISIBLE, guides.getVisibility());
        // Records draw calls rather than pixels, so the checks below read the recorded paths,
        // rectangles and paints.
        ShadowLegacyCanvas c = hostRun.drawn(guides);
        // Overlay size, used to find the centre point and the full width.
        float w = ((canvasImageMaker) guides).w, h = ((canvasImageMaker) guides).h;
        assertTrue(w > 0 && h > 0);
        boolean centre = false, frame = false;
        for (int i = 0; i < c.getPathPaintHistoryCount(); i++) {
            RectF b = new RectF();
            ((ShadowPath) Shadow.extract(c.getDrawnPath(i))).fillBounds(b);
            centre |= c.getDrawnPathPaint(i).getColor() == Color.WHITE && b.contains(w / 2, h / 2);
        }
        for (int i = 0; i < c.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = c.getDrawnRect(i);
            // Left and right must equal 0 and w exactly, while top and bottom, scaled from h as
            // floats, may be off by 1 px.
            frame |= r.paint.getColor() == Color.RED && r.paint.getStyle() == Paint.Style.STROKE && r.left == 0 && r.right == w
                    && Math.abs(r.top - h * 334 / 3240f) <= 1 && Math.abs(r.bottom - h * 2905 / 3240f) <= 1;
        }
        assertTrue("centre mark", centre);
        assertTrue("frame guide", frame);
    }
}
