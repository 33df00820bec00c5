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
        // frames come as a test idles the clock on; unpaused, every frame of a view animation moves the clock by itself
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        act = (ctl = Robolectric.buildActivity(baseActivity.class)).setup().get();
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
        // the app takes a second touch within 250 ms (real time) for a double tap
        long wait = lastDown + 300 - System.currentTimeMillis();
        if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException e) { return; }
        lastDown = System.currentTimeMillis();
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

    /** The host's handle on the activity's life: stop, restart, configuration changes. */
    public static org.robolectric.android.controller.ActivityController<baseActivity> ctl;
    static long lastDown;

    /** What the shown main-page button with this id shows, its texts joined by single spaces. */
    public static String shownBy(String id) {
        return String.join(" ", texts(button(id).getView())).replaceAll("\\s+", " ");
    }

    /** Waits until the button with this id shows the text; fails saying what it shows instead. */
    public static void shows(String id, String text) {
        if (!waitFor(() -> shownBy(id).equals(text), 5000)) throw new AssertionError(id + " shows " + shownBy(id) + ", not " + text);
    }

    /** Waits until the start's scan has ended finding no camera (the connect page shows its logo) and its auto-connect check has passed. */
    public static void scanEnded() {
        View logo = act.findViewById(R.id.redlogoscan);
        if (!waitFor(logo::isShown, 15000)) throw new AssertionError("the scan does not end");
        idle(4000);
    }
}
