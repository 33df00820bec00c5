package com.belvalix.redcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.mains.baseActivity;
import com.belvalix.redcontrol.mains.masterbutton;
import com.belvalix.redcontrol.tools.fool;

import org.robolectric.Robolectric;

import camstandin.CameraStandIn;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part in tests: builds baseActivity through Robolectric, runs its main looper, taps as a user does. */
public class hostRun {
    public static baseActivity act;
    public static CameraStandIn cam;

    public static baseActivity start() {
        // a device has an ANDROID_ID; Robolectric's host has none until it is given one
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5eed0a11d0c0ffee");
        act = Robolectric.buildActivity(baseActivity.class).setup().get();
        idle(1500);
        return act;
    }

    /** Runs the main looper for ms of app time, letting background threads work meanwhile. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(2); } catch (InterruptedException e) { return; }
        }
    }

    /** Idles until the condition holds; false after about ms of real time. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try { if (cond.getAsBoolean()) return true; } catch (RuntimeException ignored) { }
            idle(100);
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        return cond.getAsBoolean();
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap in the middle of the view, then enough time for the app's delayed click handling. */
    public static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(60);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(800);
    }

    /** The shown main-page button with this id (e.g. "APP_RE-SCAN"), or null. */
    public static masterbutton button(String id) {
        for (masterbutton m : fool.fragButtons.values())
            if (id.equals(m.id) && m.isAdded() && m.getView() != null && m.getView().isShown()) return m;
        return null;
    }

    public static void tapButton(String id) {
        masterbutton m = button(id);
        if (m == null) throw new AssertionError("no shown button " + id + " among " + buttonIds());
        tap(m.getView().findViewById(R.id.mbFullButton));
    }

    public static List<String> buttonIds() {
        List<String> r = new ArrayList<>();
        for (masterbutton m : fool.fragButtons.values())
            if (m.isAdded() && m.getView() != null && m.getView().isShown()) r.add(m.id);
        return r;
    }

    /** Tags of the fragments shown now. */
    public static List<String> shownTags() {
        List<String> r = new ArrayList<>();
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (f.getTag() != null && f.isAdded() && !f.isHidden()) r.add(f.getTag());
        return r;
    }

    /** Every shown text under the view, in layout order. */
    public static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        if (!v.isShown()) return r;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return r;
    }

    /** Types into the open dialog's text field and taps its first button (the confirming one). */
    public static void typeDialog(String text) {
        idle(300);
        View dia = act.getSupportFragmentManager().findFragmentByTag("dia").getView();
        ((EditText) dia.findViewById(R.id.dia_textField)).setText(text);
        tap(dia.findViewById(R.id.dia_b0));
        idle(300);
    }

    static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName(CameraStandIn.HOST))) { return s.getLocalPort(); } catch (IOException e) { throw new RuntimeException(e); }
    }

    /** Starts the camera stand-in on loopback: free control and video ports; audio, HTTP and FTP on the ports the app uses. */
    public static CameraStandIn startCamera() throws Exception {
        cam = new CameraStandIn(freePort(), freePort(), 9292, 80, 21);
        cam.start();
        return cam;
    }

    /** From the app's start: licence accepted, the stand-in's address entered as a user does, connected on the record page. */
    public static void connect() throws Exception {
        start();
        acceptLicence();
        if (cam == null) startCamera();
        tapButton("APP_MANUAL IP...");
        typeDialog(CameraStandIn.HOST + ":" + cam.controlPort + ":" + cam.videoPort);
        RecyclerView rows = act.findViewById(R.id.conCollecView);
        if (!waitFor(() -> rows.isShown() && rows.getChildCount() == 1, 10000)) throw new AssertionError("no camera row");
        tap(rows.getChildAt(0));
        if (!waitFor(() -> fool.camUI.isConnected && fool.topMode == 701, 30000))
            throw new AssertionError("not connected: top mode " + fool.topMode + " " + shownTags() + " " + buttonIds());
        idle(2000);
    }

    /** Reads the licence to its end and accepts it through its buttons, as a user does. */
    public static void acceptLicence() {
        View lic = act.getSupportFragmentManager().findFragmentByTag("license").getView();
        ScrollView sc = lic.findViewById(R.id.license_scroller);
        sc.scrollTo(0, sc.getChildAt(0).getHeight());
        idle(100);   // the window dispatches the scroll to its listeners when it draws
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(sc.getViewTreeObserver(), "dispatchOnScrollChanged");
        tap(lic.findViewById(R.id.license_accept));
        idle(500);
    }

    /**
     * Touch events at given points, dispatched back to back with event times 50 ms apart (steps: {action, x, y}),
     * then time for the app's handling. Not idling in between keeps gestures exact while animations run (each
     * animation frame moves the host's clock on).
     */
    public static void gesture(View v, float[]... steps) {
        long t = SystemClock.uptimeMillis(), down = t;
        for (float[] s : steps) {
            if ((int) s[0] == MotionEvent.ACTION_DOWN) down = t;
            MotionEvent e = MotionEvent.obtain(down, t, (int) s[0], s[1], s[2], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
            t += 50;
        }
        idle(800);
    }

    /**
     * A tap in the middle of the view with down and up back to back (see gesture): unlike tap(), it cannot turn
     * into a long press when an animation runs, since idling then moves the host's clock to the animation's end.
     */
    public static void press(View v) {
        gesture(v, new float[]{MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f},
                new float[]{MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f});
    }

    public static void pressButton(String id) {
        masterbutton m = button(id);
        if (m == null) throw new AssertionError("no shown button " + id + " among " + buttonIds());
        press(m.getView().findViewById(R.id.mbFullButton));
    }

    /** A one-finger drag on the view from (x0, y0) to (x1, y1), in the view's coordinates. */
    public static void drag(View v, float x0, float y0, float x1, float y1) {
        float[][] s = new float[7][];
        s[0] = new float[]{MotionEvent.ACTION_DOWN, x0, y0};
        for (int i = 1; i <= 5; i++) s[i] = new float[]{MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5};
        s[6] = new float[]{MotionEvent.ACTION_UP, x1, y1};
        gesture(v, s);
    }

    /** The last rcp_set the camera stand-in received for this parameter, or null. */
    public static org.json.JSONObject lastSet(String id) {
        org.json.JSONObject r = null;
        for (org.json.JSONObject j : cam.received("rcp_set")) if (j.optString("id").replaceFirst("^RCP_PARAM_", "").equals(id)) r = j;
        return r;
    }

    /** What the view draws (needs @GraphicsMode(NATIVE) for real pixels). */
    public static android.graphics.Bitmap picture(View v) {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** How many pixels of the view's picture have this colour (any non-transparent colour for 0). */
    public static int pixels(View v, int color) {
        android.graphics.Bitmap b = picture(v);
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) { int p = b.getPixel(x, y); if (color == 0 ? p != 0 : p == color) n++; }
        return n;
    }
}
