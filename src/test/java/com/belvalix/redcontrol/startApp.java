package com.belvalix.redcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the Android host. It launches the app, accepts the licence through its screen,
 * and prints what the window shows (shown fragments, main-page buttons, texts). Options:
 * -Dpng=FILE writes a picture of the window; -Dcam=host[:ctrl[:video]] enters that camera address through
 * APP_MANUAL IP..., taps its row and waits for the connection, e.g. to the stand-in from README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class startApp {
    @Test
    public void start() throws Exception {
        hostRun.start();
        show("START");
        hostRun.acceptLicence();
        // Empty unless -Dcam is given. Only then is a camera entered and connected.
        String cam = System.getProperty("cam", "");
        if (!cam.isEmpty()) {
            hostRun.connectTo(cam);
            // Gives the connection 3 s of app time before the window is printed.
            hostRun.idle(3000);
        }
        show("NOW");
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            View root = hostRun.act.getWindow().getDecorView();
            // drawn outside a frame: the window's drawing time is the app's clock, so animations started show as they stand
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            // The bitmap takes the decor view's laid-out size: 411 x 891 dp at xhdpi (2x) gives
            // 822 x 1782 px.
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            // PNG is lossless, so quality 100 has no effect. The stream is closed even if writing
            // fails.
            try (FileOutputStream o = new FileOutputStream(png)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("PNG written: " + png);
        }
    }

    static void show(String when) {
        // Prints the top mode, the shown fragment tags, the button IDs and every text under the
        // window.
        System.out.println("== " + when + ": top mode " + fool.topMode + ", shown fragments " + hostRun.shownTags());
        System.out.println("   buttons " + hostRun.buttonIds());
        System.out.println("   texts " + hostRun.texts(hostRun.act.getWindow().getDecorView()));
    }
}
