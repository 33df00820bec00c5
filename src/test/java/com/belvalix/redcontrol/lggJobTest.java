package com.belvalix.redcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import camstandin.CameraStandIn;

/**
 * Lift/gamma/gain page: camera CDL values shown as lift, gain and gamma edits converted back to offset/slope/power,
 * undo/redo, resets (saturation included), and the gamma wheel's range.
 */
@RunWith(RobolectricTestRunner.class)
public class lggJobTest {
    /**
     * These are shared with the static helpers below.
     */
    static CameraStandIn cam;
    static View page;

    static boolean camHas(String id, int v, int tolerance) {
        return hostRun.waitFor(() -> Math.abs(cam.intValue(id) - v) <= tolerance && Math.abs(fool.camUI.getCache(id).val - v) <= tolerance, 20000);
    }

    static void tapPage(int id) {
        hostRun.tap(page.findViewById(id));
        hostRun.idle(1500);   // past the page's 1 s undo snapshot
    }

    /** Red gamma 2 in gamma mode: sent as power 0.5. */
    static void redGamma2(EditText field) {
        hostRun.tapButton("LGG_GAMMA");
        hostRun.tapButton("LGG_R");
        hostRun.typeGo(field, "2");
        // Power is 1/2, sent as 50000, where 100000 stands for 1.0.
        assertTrue(camHas("CDL_POWER_RED", 50000, 0));
        hostRun.idle(1500);
    }

    @Test
    public void liftGammaGainConvertUndoAndReset() throws Exception {
        hostRun.connect();
        cam = hostRun.cam;
        hostRun.tab(703);
        // The page edits CDL values, so CDL is enabled on the camera first.
        hostRun.tapButton("RCP_CDL_ENABLE");
        assertTrue(camHas("CDL_ENABLE", 1, 0));
        hostRun.idle(1000);
        hostRun.tapButton("APP_LGG");
        page = fool.lggFragment.getView();
        assertTrue(hostRun.waitFor(() -> fool.subMode == 7031 && page.isShown(), 5000));
        EditText field = page.findViewById(R.id.lgg_textField);

        // the camera's own change of red (offset 0.2, slope 0.8) shows as red lift 0.2
        hostRun.tapButton("LGG_R");
        assertEquals("0", field.getText().toString());
        cam.setParam("CDL_OFFSET_RED", 20000);
        cam.setParam("CDL_SLOPE_RED", 80000);
        // Offset 20000 is 0.2, shown as the red lift.
        assertTrue(hostRun.waitFor(() -> field.getText().toString().equals("0.2"), 20000));
        hostRun.idle(1500);

        // red gain 1 -> 1.5 keeps the lift: offset 0.3, slope 1.2
        hostRun.tapButton("LGG_GAIN");
        hostRun.tapButton("LGG_R");
        // Gain is offset + slope: 0.2 + 0.8 = 1.
        assertEquals("1", field.getText().toString());
        hostRun.typeGo(field, "1.5");
        // Both values scale by 1.5: 0.2·1.5 = 0.3 and 0.8·1.5 = 1.2, so lift stays 0.3 / 1.5 =
        // 0.2.
        assertTrue(camHas("CDL_OFFSET_RED", 30000, 2) && camHas("CDL_SLOPE_RED", 120000, 2));
        hostRun.idle(1500);

        // red gamma 2 is power 0.5
        redGamma2(field);

        tapPage(R.id.lgg_undo_b);
        assertTrue(camHas("CDL_POWER_RED", 100000, 0));
        tapPage(R.id.lgg_redo_b);
        assertTrue(camHas("CDL_POWER_RED", 50000, 0));
        // The slider reset returns only red gamma to 1.
        tapPage(R.id.lgg_reset_slider_b);
        assertTrue(camHas("CDL_POWER_RED", 100000, 0));

        // saturation 1.5, then RESET on the saturation slider resets saturation
        hostRun.tapButton("LGG_SATURATION");
        hostRun.typeGo(field, "1.5");
        assertTrue(camHas("CDL_SATURATION", 150000, 0));
        hostRun.idle(1500);
        tapPage(R.id.lgg_reset_b);
        assertTrue(camHas("CDL_SATURATION", 100000, 0));
        // The saturation reset left red's offset at 0.3.
        assertEquals(30000, cam.intValue("CDL_OFFSET_RED"), 2);

        // the gamma wheel at LARGE precision, pushed fully to pure red (the wheel's 110 degree direction):
        // gammas red 0.25 + 2/3, green and blue 0.25 - 1/3 (of the 0..4 gamma range), sent as powers 1/gamma
        for (int i = 0; i < 3; i++) hostRun.tapButton("LGG_PRECISION");
        assertEquals(0, fool.preferences.getInt("precision", 1));
        hostRun.tapButton("LGG_GAMMA");
        // Drawing first sets LGGx, LGGy, w and b, which the drag below reads.
        hostRun.drawn(page.findViewById(R.id.lgg_draw));
        View touch = page.findViewById(R.id.lgg_touch);
        // d is 3% past the wheel's radius, so the drag saturates at the edge.
        float x = fool.lggFragment.LGGx, y = fool.lggFragment.LGGy, d = 1.03f * (fool.lggFragment.w / 2 - fool.lggFragment.b);
        double a = Math.toRadians(110);
        // The sine is subtracted because screen y grows downward.
        hostRun.drag(touch, x, y, x + d * (float) Math.cos(a), y - d * (float) Math.sin(a));
        // Red gamma is (0.25 + 2/3)·4 ≈ 3.667, so its power is 1 / 3.667 ≈ 0.2727, sent as 27272
        // within 30. Green and blue fall below zero and are sent as 0.
        assertTrue(camHas("CDL_POWER_RED", 27272, 30) && camHas("CDL_POWER_GREEN", 0, 0) && camHas("CDL_POWER_BLUE", 0, 0));
        hostRun.idle(1500);

        // A long press resets every CDL value and returns the page to LIFT mode.
        hostRun.longPress(page.findViewById(R.id.lgg_reset_b), 3300);
        assertTrue(camHas("CDL_OFFSET_RED", 0, 0) && camHas("CDL_SLOPE_RED", 100000, 0) && camHas("CDL_POWER_GREEN", 100000, 0)
                && camHas("CDL_POWER_RED", 100000, 0));
        assertEquals("LIFT", fool.camUI.lggMode);
        hostRun.idle(1500);

        // CENTER in gamma mode: red gamma 2, green and blue 1 give all three the mean gamma 4/3, sent as power 0.75
        redGamma2(field);
        // The mean gamma is (2 + 1 + 1) / 3 = 4/3, so the power is 3/4, sent as 75000.
        tapPage(R.id.lgg_center_b);
        assertTrue(camHas("CDL_POWER_RED", 75000, 2) && camHas("CDL_POWER_GREEN", 75000, 2) && camHas("CDL_POWER_BLUE", 75000, 2));

        // a double tap on PRECISION steps it once
        hostRun.idle(1600);                           // past the 1.5 s after a tap in which a double tap is ignored
        hostRun.doubleTap(hostRun.button("LGG_PRECISION").getView().findViewById(R.id.mbFullButton));
        // Precision goes from 0 to 1, not two steps.
        assertEquals(1, fool.preferences.getInt("precision", 1));
    }
}
