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
    public static org.robolectric.android.controller.ActivityController<baseActivity> ctl;
    public static CameraStandIn cam;

    public static baseActivity start() {
        // a device has an ANDROID_ID; Robolectric's host has none until it is given one
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication()
                .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5eed0a11d0c0ffee");
        // the host's settings: an install that ran before (LASTV, so its settings stay), whose firmware index
        // setting points at this machine, so that no run reaches beyond loopback
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("FOOL_PREFS", 0).edit().putInt("LASTV", 278)
                .putString("fwIndexUrl", "http://" + CameraStandIn.HOST + "/fw/index.json").commit();
        // frames come as a test idles the clock on; unpaused, every frame of a view animation moves the clock by itself
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // ctl is kept so restart() can take this activity through pause, stop and destroy.
        act = (ctl = Robolectric.buildActivity(baseActivity.class)).setup().get();
        idle(1500);
        return act;
    }

    /**
     * Runs the main looper for ms of app time, letting background threads work meanwhile. App time runs at
     * most ten times real time, so the camera's replies keep within the app's watchdog (5 s for a probe).
     */
    public static void idle(long ms) {
        // 50 ms of app time per 5 ms of real sleep. For example, idle(1500) takes 30 steps and at
        // least 150 ms of real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(5); } catch (InterruptedException e) { return; }
        }
    }

    /** Idles until the condition holds; false after about ms of real time. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // A condition that throws, for example on a view not yet built, counts as not holding
            // yet.
            try { if (cond.getAsBoolean()) return true; } catch (RuntimeException ignored) { }
            idle(100);
            try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
        }
        // One last check after the deadline, so a condition met during the final idle still
        // counts.
        return cond.getAsBoolean();
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, so each touch stands alone. gesture() is the one that keeps
        // a shared down time.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Recycled only after dispatch. The event goes back to Android's pool and must not be used
        // again.
        e.recycle();
    }

    /** A tap in the middle of the view, then enough time for the app's delayed click handling. */
    public static void tap(View v) {
        waitFor(() -> v.getWidth() > 0, 2000);   // a view just shown is laid out on the next frame
        apart();
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        // 60 ms between down and up, short of a long press.
        idle(60);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(800);
    }

    /** Waits until 300 ms of real time have passed since the last tap or press: the app takes a second touch within 250 ms for a double tap. */
    public static void apart() {
        long wait = lastDown + 300 - System.currentTimeMillis();
        if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException e) { return; }
        // The time is taken at the start of this tap, not after its idle.
        lastDown = System.currentTimeMillis();
    }

    /** The shown main-page button with this id (e.g. "APP_RE-SCAN"), or null. */
    public static masterbutton button(String id) {
        for (masterbutton m : fool.fragButtons.values())
            if (id.equals(m.id) && shown(m)) return m;
        return null;
    }

    public static void tapButton(String id) {
        // A parameter's button acts only once the camera has said the parameter is enabled and supported.
        if (id.startsWith("RCP_")) waitFor(() -> fool.camUI.getCache(id.substring(4)).is_enabled && fool.camUI.getCache(id.substring(4)).is_supported, 8000);
        masterbutton m = button(id);
        if (m == null) throw new AssertionError("no shown button " + id + " among " + buttonIds());
        tap(m.getView().findViewById(R.id.mbFullButton));
    }

    public static List<String> buttonIds() {
        List<String> r = new ArrayList<>();
        for (masterbutton m : fool.fragButtons.values())
            if (shown(m)) r.add(m.id);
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
        // A hidden view is skipped along with everything under it.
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
        connectCamera();
    }

    /** From the connect page: the stand-in's address entered as a user does, connected on the record page. */
    public static void connectCamera() throws Exception {
        if (cam == null) startCamera();
        // The address reads host:controlPort:videoPort.
        connectTo(CameraStandIn.HOST + ":" + cam.controlPort + ":" + cam.videoPort);
    }

    /** Enters the address through APP_MANUAL IP..., taps the camera's row and waits for the record page. */
    public static void connectTo(String address) {
        tapButton("APP_MANUAL IP...");
        typeDialog(address);
        RecyclerView rows = act.findViewById(R.id.conCollecView);
        if (!waitFor(() -> rows.isShown() && rows.getChildCount() == 1, 10000)) throw new AssertionError("no camera row");
        tap(rows.getChildAt(0));
        // 701 is the record page. The failure message gives the page, the shown fragments and the
        // shown buttons.
        if (!waitFor(() -> fool.camUI.isConnected && fool.topMode == 701, 30000))
            throw new AssertionError("not connected: top mode " + fool.topMode + " " + shownTags() + " " + buttonIds());
        idle(2000);
    }

    /** Reads the licence to its end and accepts it through its buttons, as a user does. */
    public static void acceptLicence() {
        View lic = act.getSupportFragmentManager().findFragmentByTag("license").getView();
        ScrollView sc = lic.findViewById(R.id.license_scroller);
        // Scrolls to the child's full height, which is the licence's end.
        sc.scrollTo(0, sc.getChildAt(0).getHeight());
        idle(100);   // the window dispatches the scroll to its listeners when it draws
        // Called through reflection so the licence's scroll listeners run now and see the end
        // reached.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(sc.getViewTreeObserver(), "dispatchOnScrollChanged");
        tap(lic.findViewById(R.id.license_accept));
        idle(500);
    }

    /** Taps the item with this title in the popup menu shown last. */
    public static void pickPopup(String title) {
        android.widget.PopupMenu p = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        List<String> all = new ArrayList<>();
        // With no popup shown, the loop does not run and the error lists no items.
        for (int i = 0; p != null && i < p.getMenu().size(); i++) {
            android.view.MenuItem m = p.getMenu().getItem(i);
            all.add(m.getTitle().toString());
            if (!title.equals(m.getTitle().toString())) continue;
            // Calls the item's listener directly, as a tap on it would, then closes the menu.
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
        // For example, width 220, padding 10 on each side, range 0..100, progress 25: x = 10 + 200
        // x 25 / 100 = 60.
        float x = s.getPaddingLeft() + avail * (progress - s.getMin()) / (s.getMax() - s.getMin());
        touch(s, MotionEvent.ACTION_DOWN, x, s.getHeight() / 2f);
        touch(s, MotionEvent.ACTION_UP, x, s.getHeight() / 2f);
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
        // For CROP FACTOR the tool selector is left untouched.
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

    /**
     * Touch events at given points, dispatched back to back with event times 50 ms apart (steps: {action, x, y}),
     * then time for the app's handling. Not idling in between keeps gestures exact while animations run (each
     * animation frame moves the host's clock on).
     */
    public static void gesture(View v, float[]... steps) {
        // Each event's down time is the last DOWN's time, so moves and ups belong to its gesture.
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
        apart();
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
        // Seven events: a down, five evenly spaced moves, an up. From x 100 to 30 the moves fall
        // at 86, 72, 58, 44 and 30.
        float[][] s = new float[7][];
        s[0] = new float[]{MotionEvent.ACTION_DOWN, x0, y0};
        for (int i = 1; i <= 5; i++) s[i] = new float[]{MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5};
        s[6] = new float[]{MotionEvent.ACTION_UP, x1, y1};
        gesture(v, s);
    }

    /** The rcp_set messages the camera stand-in received for this parameter (with or without its RCP_PARAM_ prefix), oldest first. */
    static List<org.json.JSONObject> setMessages(String id) {
        List<org.json.JSONObject> r = new ArrayList<>();
        // Stripping the prefix makes "X" match both "X" and "RCP_PARAM_X".
        for (org.json.JSONObject j : cam.received("rcp_set")) if (id.equals(j.optString("id").replaceFirst("^RCP_PARAM_", ""))) r.add(j);
        return r;
    }

    /** The last rcp_set the camera stand-in received for this parameter, or null. */
    public static org.json.JSONObject lastSet(String id) {
        List<org.json.JSONObject> s = setMessages(id);
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /** What the view draws (needs @GraphicsMode(NATIVE) for real pixels). */
    public static android.graphics.Bitmap picture(View v) {
        // At least 1 x 1, since a bitmap cannot be created with a zero side.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b;
    }

    /** How many pixels of the view's picture have this colour (any non-transparent colour for 0). */
    public static int pixels(View v, int color) {
        android.graphics.Bitmap b = picture(v);
        int n = 0;
        // With colour 0, any pixel that is not fully transparent black counts.
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) { int p = b.getPixel(x, y); if (color == 0 ? p != 0 : p == color) n++; }
        return n;
    }

    /** The shown button under the view (a page, a popup) with this id, or null. */
    public static masterbutton buttonIn(View parent, String id) {
        for (masterbutton m : fool.fragButtons.values())
            if (id.equals(m.id) && shown(m) && isUnder(m.getView(), parent)) return m;
        return null;
    }

    /** The shown button with a text that reads this one (any case, line breaks as spaces), or null. */
    public static masterbutton buttonShowing(String text) {
        for (masterbutton m : fool.fragButtons.values())
            if (shown(m))
                for (String t : texts(m.getView())) if (t.replace('\n', ' ').equalsIgnoreCase(text)) return m;
        return null;
    }

    static boolean isUnder(View v, View parent) {
        // A view counts as under itself.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) if (p == parent) return true;
        return false;
    }

    /** The user closes the app (pause, stop, destroy) and opens it again; preferences stay, the camera reconnects by itself. */
    public static void restart() {
        ctl.pause().stop().destroy();
        idle(3000);
        start();
    }

    /** Shown on a page: added, shown, and not one of the hidden copies the picker previews are drawn from (invisibMulti1..4). */
    static boolean shown(masterbutton m) {
        if (!m.isAdded() || m.getView() == null || !m.getView().isShown()) return false;
        for (android.view.ViewParent p = m.getView().getParent(); p instanceof View; p = p.getParent()) {
            int id = ((View) p).getId();
            // Buttons inside the picker's preview copies are never counted as shown.
            if (id == R.id.invisibMulti1 || id == R.id.invisibMulti2 || id == R.id.invisibMulti3 || id == R.id.invisibMulti4) return false;
        }
        return true;
    }

    /** The shown button in slot tag (e.g. 709), or null. */
    public static masterbutton slot(int tag) {
        for (masterbutton m : fool.fragButtons.values())
            if (shown(m) && String.valueOf(m.butID).startsWith(tag + "")) return m;
        return null;
    }

    // ---------------------------------------------------------------- for the editor and dialog jobs
    /** The view of the pop-up fragment with this tag (e.g. "edit", "dia"). */
    public static View fragView(String tag) {
        return act.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Scrolls a wheel picker showing rows lines by n lines forward (n < 0: back). */
    public static void scrollPicker(View picker, int n, int rows) {
        // Each half of the drag is n/2 rows, the whole drag n rows. For example, height 500, rows
        // 5, n 1: d = 50, so the drag runs from y 300 to y 200, one 100 px row.
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f, d = n * picker.getHeight() / (2f * rows);
        drag(picker, x, y + d, x, y - d);
    }

    /** Taps the top bar's tab (700 connect .. 707 lock). */
    public static void tab(int n) {
        tap(fool.topfragment.topButs.get(n));
    }

    /** Draws the view as the screen would show it and returns what was drawn (Robolectric's legacy canvas record). */
    public static org.robolectric.shadows.ShadowLegacyCanvas drawn(View v) {
        // Same at-least-1 size as picture(). The canvas's shadow records every path and rectangle
        // drawn on it.
        android.graphics.Canvas c = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        v.draw(c);
        return org.robolectric.shadow.api.Shadow.extract(c);
    }

    /** A press held for ms in the middle of the view, apart from the last press (so no double tap with it). */
    public static void longPress(View v, long ms) {
        apart();
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(ms);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle(800);
    }

    /** Two taps in quick succession in the middle of the view. */
    public static void doubleTap(View v) {
        // No apart() and no idling between taps, so both touches fall within the app's double-tap
        // window.
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
            touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        idle(1000);
    }

    /** Presses the shown button's middle, waits, drags dx px sideways (beyond its edge for a swipe) and lets go there. */
    public static void swipe(String id, float dx) {
        View v = button(id).getView().findViewById(R.id.mbFullButton);
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        // Held in app time and then in real time, so the press counts as held by either clock.
        idle(300);
        try { Thread.sleep(300); } catch (InterruptedException e) { return; }
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y);
        idle(100);
        touch(v, MotionEvent.ACTION_UP, x + dx, y);
        idle(800);
    }

    /** The camera's menu, where it offers its log: MENU > System > Save Log Internal, its action Save. */
    public static void saveCameraLog() {
        openMenu("SYSTEM");
        if (!waitFor(() -> buttonShowing("SAVE") != null, 20000)) throw new AssertionError("no SAVE among " + buttonIds());
        tap(buttonShowing("SAVE").getView().findViewById(R.id.mbFullButton));
    }

    /** A setting the user makes in the running app (preferences "FOOL_PREFS"; the app's first start clears them). */
    public static void userSetting(String key, String value) {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("FOOL_PREFS", 0).edit().putString(key, value).commit();
    }

    /** Taps the shown dialog button whose text starts with text. */
    public static void tapDialog(String text) {
        View dia = act.getSupportFragmentManager().findFragmentByTag("dia").getView();
        TextView[] hit = new TextView[1];
        waitFor(() -> {
            for (int id : new int[]{R.id.dia_b0, R.id.dia_b1, R.id.dia_b2, R.id.dia_b3, R.id.dia_b4, R.id.dia_b5, R.id.dia_b6, R.id.dia_b7, R.id.dia_b8, R.id.dia_b9}) {
                hit[0] = dia.findViewById(id);
                if (hit[0].isShown() && hit[0].getText().toString().startsWith(text)) return true;
            }
            return false;
        }, 5000);
        // If nothing matched, hit[0] is the last button tried, and the error lists the dialog's
        // texts.
        if (!hit[0].getText().toString().startsWith(text)) throw new AssertionError("no dialog button " + text + " among " + texts(dia));
        tap(hit[0]);
    }

    /** The user allows the permissions the app asked for last (the host's dialog). */
    public static void grantAsked() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        shadowOf(act.getApplication()).grantPermissions(r.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
        // answered as granted.
        int[] ok = new int[r.requestedPermissions.length];
        act.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, ok);
        idle(500);
    }

    /** The text of the banner shown now, or "". */
    public static String banner() {
        // Empty whenever no "warn" fragment is shown.
        return shownTags().contains("warn") ? fool.warnFragment.warning_msg.getText().toString() : "";
    }

    /** Taps into a text field and types text over what it holds, as the keyboard does. */
    public static void type(View f, String text) {
        f.requestFocus();
        idle(200);
        ((EditText) f).setText(text);
        idle(500);
    }

    /** The values the camera stand-in received in rcp_set for this parameter (with or without its RCP_PARAM_ prefix), oldest first. */
    public static List<Object> sets(String id) {
        List<Object> r = new ArrayList<>();
        for (org.json.JSONObject j : setMessages(id)) r.add(j.opt("value"));
        return r;
    }

    /** The menu tab, then the branch whose button shows this title. */
    public static void openMenu(String title) {
        tap(act.findViewById(R.id.topB_705));
        for (masterbutton m : fool.fragButtons.values())
            if (m.id.startsWith("MENU_") && shown(m) && texts(m.getView()).contains(title)) {
                tap(m.getView().findViewById(R.id.mbFullButton));
                idle(1500);
                return;
            }
        // Reached only if no shown menu button has the title.
        throw new AssertionError("no menu " + title + " among " + buttonIds());
    }

    /** The shown child of the list whose texts include this text. */
    public static View child(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    /** Taps the shown button and waits until the pop-up with this tag shows (menu buttons act after a pause). */
    public static View open(String buttonId, String tag) {
        tapButton(buttonId);
        if (!waitFor(() -> shownTags().contains(tag), 5000)) throw new AssertionError(buttonId + " opened no " + tag + ": " + shownTags());
        idle(300);
        return fragView(tag);
    }
    /** Types into a text field and presses the keyboard's Go key. */
    public static void typeGo(EditText f, String text) {
        f.requestFocus();
        f.setText(text);
        f.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        idle(500);
    }
    /** Turns a round control by a finger on its rim, from one angle to another (degrees clockwise from the top). */
    public static void turnKnob(View knob, float fromDeg, float toDeg) {
        // The finger runs at 80% of the radius in 15° steps. For example, 0 to 50 touches at 0,
        // 15, 30, 45 and 50.
        float c = knob.getWidth() / 2f, r = c * 0.8f, step = Math.signum(toDeg - fromDeg) * 15;
        for (float a = fromDeg; ; a += step) {
            // The last step is clamped to the target so the finger stops exactly there.
            if (step * (a - toDeg) > 0) a = toDeg;
            double rad = Math.toRadians(a);
            // Screen y grows downward, so sin for x and minus cos for y put 0° at the top and 90°
            // at the right.
            touch(knob, a == fromDeg ? MotionEvent.ACTION_DOWN : a == toDeg ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    c + r * (float) Math.sin(rad), c - r * (float) Math.cos(rad));
            idle(20);
            if (a == toDeg) break;
        }
        idle(1500);
    }

    /** The values of the sets for this parameter that the camera stand-in received, oldest first. */
    public static List<Integer> intSets(String id) {
        List<Integer> r = new ArrayList<>();
        for (org.json.JSONObject j : setMessages(id)) r.add(j.optInt("value"));
        return r;
    }

    static long lastDown;

    /** What the shown main-page button with this id shows, its texts joined by single spaces. */
    public static String shownBy(String id) {
        // Line breaks and runs of spaces become single spaces.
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
        // Time for the start's auto-connect check after the scan.
        idle(4000);
    }
}
