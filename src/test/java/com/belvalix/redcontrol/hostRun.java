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

    /** Taps the item with this title in the popup menu shown last. */
    public static void pickPopup(String title) {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        List<String> all = new ArrayList<>();
        for (int i = 0; p != null && i < p.getMenu().size(); i++) {
            android.view.MenuItem m = p.getMenu().getItem(i);
            all.add(m.getTitle().toString());
            if (!title.equals(m.getTitle().toString())) continue;
            shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(m);
            p.dismiss();
            idle(500);
            return;
        }
        throw new AssertionError("no item " + title + " in the popup menu " + all);
    }

    /** Taps a seek bar where its thumb stands for this progress. */
    public static void slide(android.widget.SeekBar s, int progress) {
        float avail = s.getWidth() - s.getPaddingLeft() - s.getPaddingRight();
        float x = s.getPaddingLeft() + avail * (progress - s.getMin()) / (s.getMax() - s.getMin());
        touch(s, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2f);
        touch(s, MotionEvent.ACTION_UP, x, s.getHeight() / 2f);
        idle(500);
    }

    /** Types into a text field as a user does (the field's whole text), then lets its watchers run. */
    public static void type(View field, String text) {
        ((EditText) field).setText(text);
        idle(500);
    }

    /** From the app's start: licence accepted, APP_RED_TOOLS tapped, this tool chosen in the tools menu; the screen's view. */
    public static View openRedTool(String tool) {
        start();
        acceptLicence();
        tapButton("APP_RED_TOOLS");
        View rt = act.getSupportFragmentManager().findFragmentByTag("redtools").getView();
        waitFor(() -> rt.findViewById(R.id.rt_toolselector).getWidth() > 0, 5000);
        idle(500);
        if (!tool.equals("CROP FACTOR")) {
            tap(rt.findViewById(R.id.rt_toolselector));
            pickPopup(tool);
        }
        idle(500);
        return rt;
    }

    /** The text the view with this id under root shows now. */
    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Holds a finger on the middle of the view for ms, then lifts it. */
    public static void hold(View v, long ms) {
        try { Thread.sleep(300); } catch (InterruptedException e) { return; }   // not a double tap with the last press
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(ms);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(800);
    }

    /** Turns a round control by a finger on its rim, from one angle to another (degrees clockwise from the top). */
    public static void turnKnob(View knob, float fromDeg, float toDeg) {
        float c = knob.getWidth() / 2f, r = c * 0.8f, step = Math.signum(toDeg - fromDeg) * 15;
        for (float a = fromDeg; ; a += step) {
            if (step * (a - toDeg) > 0) a = toDeg;
            double rad = Math.toRadians(a);
            touch(knob, a == fromDeg ? MotionEvent.ACTION_DOWN : a == toDeg ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    c + r * (float) Math.sin(rad), c - r * (float) Math.cos(rad));
            idle(20);
            if (a == toDeg) break;
        }
        idle(1500);
    }

    /** The values of the sets for this parameter that the camera stand-in received, oldest first. */
    public static List<Integer> sets(String id) {
        List<Integer> r = new ArrayList<>();
        for (org.json.JSONObject j : cam.received("rcp_set"))
            if (id.equals(j.optString("id").replaceFirst("^RCP_PARAM_", ""))) r.add(j.optInt("value"));
        return r;
    }
}
