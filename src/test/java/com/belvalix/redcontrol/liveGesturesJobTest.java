package com.belvalix.redcontrol;

import static com.belvalix.redcontrol.hostRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Live view gestures and overlays: tap sets the AF point, the AF box drags, magnify drags and turns off; overlays draw when on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class liveGesturesJobTest {
    /** The point at these fractions of the live picture, in the touch surface's coordinates. */
    static float[] at(View touch, View pic, float fx, float fy) {
        int[] a = new int[2], b = new int[2];
        touch.getLocationOnScreen(a);
        pic.getLocationOnScreen(b);
        // The picture's offset inside the touch surface is added to the fraction of its own size.
        return new float[]{b[0] - a[0] + fx * pic.getWidth(), b[1] - a[1] + fy * pic.getHeight()};
    }

    @Test
    public void gesturesSendPointsAndOverlaysDraw() throws Exception {
        connect();
        assertTrue(waitFor(() -> fool.camStream.isStreaming, 20000));

        // overlays: the camera's guides, tally and AF, the gyro horizon it pushes, and a user overlay picked on its screen
        cam.setParam("AF_ENABLE", 1);
        cam.setParam("TOP_LCD_GUIDES_ENABLE", 1);
        cam.setParam("CENTER_GUIDE_ENABLE", 1);
        cam.setParam("EXTERNAL_TALLY_STATE", 1);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        // A 32 × 18 magenta PNG in the user overlay folder gives the overlay screen exactly one
        // row.
        try (FileOutputStream o = new FileOutputStream(new File(fileSystem.getUserOverlay(), "frame.png"))) { frame.compress(Bitmap.CompressFormat.PNG, 100, o); }
        press(act.findViewById(R.id.topB_703));
        pressButton("FRAME_OVERLAY");
        RecyclerView rows = act.findViewById(R.id.overlayRecyclerV);
        assertTrue(waitFor(() -> rows.isShown() && rows.getChildCount() == 1, 8000));
        press(rows.getChildAt(0));
        press(act.findViewById(R.id.topB_701));
        View live = fool.livefragment.getView(), touch = live.findViewById(R.id.liveTouch), pic = live.findViewById(R.id.live_overlays);
        picture(live);                                                     // the display draws the live view
        for (int id : new int[]{R.id.guideOverlay, R.id.tallyOverlay, R.id.gyroOverlay, R.id.AFOverlay, R.id.userOverlay}) {
            View o = live.findViewById(id);
            // The resource name is the message. A count above zero means the overlay drew
            // something.
            assertTrue(act.getResources().getResourceEntryName(id), waitFor(() -> o.isShown() && pixels(o, 0) > 0, 10000));
        }

        // a tap on the picture sets the AF point there and starts AF
        int w = pic.getWidth(), h = pic.getHeight();
        float px = 6144f / w;                                              // record pixels per view pixel
        float[] p = at(touch, pic, 0.25f, 0.5f);
        gesture(touch, new float[]{MotionEvent.ACTION_DOWN, p[0], p[1]}, new float[]{MotionEvent.ACTION_UP, p[0], p[1]});
        assertTrue(waitFor(() -> lastSet("AF_STATE") != null, 5000));
        // 0.25·6144 = 1536 and 0.5·3240 = 1620, each within two view pixels converted to record
        // pixels.
        assertEquals(1536, lastSet("AF_POINT").optInt("x"), 2 * px);
        assertEquals(1620, lastSet("AF_POINT").optInt("y"), 2 * 3240f / h);
        // AF state 3 starts AF.
        assertEquals(3, lastSet("AF_STATE").optInt("value"));
        // picture(live) redraws on each poll, so the box position is refreshed.
        assertTrue(waitFor(() -> picture(live) != null && Math.abs(fool.livefragment.AF_box.centerX() - w / 4) <= 2, 8000));   // the box follows

        // dragging the AF box moves it
        float[] b = at(touch, pic, fool.livefragment.AF_box.exactCenterX() / w, fool.livefragment.AF_box.exactCenterY() / h), e = at(touch, pic, 0.75f, 0.5f);
        drag(touch, b[0], b[1], e[0], e[1]);
        // 0.75·6144 = 4608.
        assertEquals(4608, lastSet("AF_POINT").optInt("x"), 2 * px);
        assertTrue(waitFor(() -> picture(live) != null && Math.abs(fool.livefragment.AF_box.centerX() - w * 3 / 4) <= 2, 8000));

        // with magnify on, a drag pans the magnify point against the finger; the MAG button turns it off
        cam.setParam("MAGNIFY_ENABLE_TOP_LCD", 1);
        assertTrue(waitFor(() -> fool.livefragment.magButtonGroup.isShown(), 8000));
        b = at(touch, pic, 0.5f, 0.5f);
        e = at(touch, pic, 0.25f, 0.5f);
        drag(touch, b[0], b[1], e[0], e[1]);
        // The finger moves left a quarter of the width, and the point moves right an eighth: 3072
        // + 768 = 3840.
        assertEquals(3072 + 6144 / 8, lastSet("MAGNIFY_POINT_TOP_LCD").optInt("x"), 2 * px);
        press(fool.livefragment.magnifyButton);
        // The camera's magnify flag must be off and the button group hidden.
        assertTrue(waitFor(() -> cam.intValue("MAGNIFY_ENABLE_TOP_LCD") == 0 && !fool.livefragment.magButtonGroup.isShown(), 8000));
    }
}
