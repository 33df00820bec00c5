/*
 * Runs the app's whole UI in one activity. It creates a fixed set of fragments, stacks them into
 * layered containers and switches them by string tag. onCreate fills the static holder fool with
 * preferences, display metrics and fragment instances. After 150 ms, setupFragments adds all of
 * them in one transaction, most of them hidden; showFragment, hideFragment and reorder then toggle
 * them and raise either the editors or the notifiers layer. A rotation removes every fragment and
 * re-adds the same instances after a delay, guarded by isChanging. onStop and onDestroy schedule
 * closeCon, which disconnects the camera and arms a repeating alarm broadcast to backG; the next
 * onStart cancels that alarm and rebuilds its per-session setup once virgin is true again.
 */
package com.belvalix.redcontrol.mains;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.coms.backG;
import com.belvalix.redcontrol.fragments.customFragment;
import com.belvalix.redcontrol.fragments.dialogFragment;
import com.belvalix.redcontrol.fragments.editIPFragment;
import com.belvalix.redcontrol.fragments.editMultiFragment;
import com.belvalix.redcontrol.fragments.editTCFragment;
import com.belvalix.redcontrol.fragments.editTimeFragment;
import com.belvalix.redcontrol.fragments.editlistFragment;
import com.belvalix.redcontrol.fragments.editorFragment;
import com.belvalix.redcontrol.fragments.extraFragment;
import com.belvalix.redcontrol.fragments.helpFragment;
import com.belvalix.redcontrol.fragments.lFormFragment;
import com.belvalix.redcontrol.fragments.landscapeFragment;
import com.belvalix.redcontrol.fragments.licenseFragment;
import com.belvalix.redcontrol.fragments.liveFragment;
import com.belvalix.redcontrol.fragments.notifFragment;
import com.belvalix.redcontrol.fragments.qrFragment;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.fragments.topFragment;
import com.belvalix.redcontrol.fragments.warningFragment;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.locationMan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class baseActivity extends FragmentActivity {

    /**
     * base_editors and base_notifiers are looked up in the first onStart pass, and reorder sets
     * their translationZ, so both must be set before a fragment is shown.
     */
    private ConstraintLayout base_editors, base_main, base_notifiers;
    /**
     * Compared with the stored "licenseV" string in setupFragments; whenever the two differ, the
     * license fragment is added and shown over base_main.
     */
    public String licenseVersion = "license_01test";

    /**
     * Posts only the delayed steps of closeCon. onStart and onDestroy clear it, so returning to
     * the activity within the 30 s wait of onStop cancels the teardown.
     */
    private Handler backgroundHandler = new Handler(Looper.getMainLooper());

    /**
     * pinIntent is built once in onCreate. closeCon schedules it as a repeating alarm, and
     * managerCancel cancels it using the same intent so the match holds.
     */
    private AlarmManager manager;
    private PendingIntent pinIntent;

    public locationMan locManager;

    /**
     * Last live mode other than 400, saved by removeLive and reapplied by restoreLive; 169 is the
     * liveTop slot.
     */
    int lastLive = 169;
    /**
     * True before the first onStart and again after closeCon runs, so the next onStart redoes its
     * full setup instead of only refreshing camUI.
     */
    public boolean virgin = true;
    /**
     * Last measured gap between the root view height and the visible frame; starting at -1 makes
     * the first layout pass always count as a change.
     */
    int olddiff = -1;
    ViewGroup rootView;
    Rect visibleFrame = new Rect();
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private BroadcastReceiver powerReceiver;

    public boolean clearedLayout = false;
    private ImageView rotateImage, bootimage;
    /**
     * Four hidden containers, each holding one of the multiB fragments created in onCreate and
     * re-added by every setupFragments call.
     */
    public ConstraintLayout invisibMulti1,invisibMulti2,invisibMulti3,invisibMulti4;
    public multiB mbRef1,mbRef2,mbRef3,mbRef4;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // With an orientation lock stored (1 or 2), the change is passed to the default handling
        // and nothing is rebuilt.
        if (fool.preferences.getInt("orientationLock", 0) != 0) {
            super.onConfigurationChanged(newConfig);
            return;
        }

        // isChanging blocks a second rebuild for 2 s. A change that arrives meanwhile shows the
        // wait image and calls this method again after 1500 ms, repeating until the flag has
        // cleared.
        if (!isChanging) {

            isChanging = true;

            // A visible notif popup's origNotif is stored into connectedCam.notifCollec under its
            // id before clearAllFrags removes that fragment.
            if ( fool.baseActivity.fragmentIsVisible("notif")) {
                fool.camUI.connectedCam.notifCollec.put(fool.notifFragment.origNotif.id, fool.notifFragment.origNotif);
            }

            clearAllFrags();

            // Every multiB's lastTargets is replaced with an empty map, so nothing carries over
            // from the old layout.
            for (int pp : fool.multibMap.keySet()){
                fool.multibMap.get(pp).lastTargets = new HashMap<>();
            }

            rotateImage.setVisibility(View.VISIBLE);

            // Re-reads the real display metrics so dpWidth and dpHeight match the new orientation
            // before the fragments are re-added.
            setFoolVars();

            // mRunnable is only a temporary here: both runnables are posted, so assigning the
            // second does not cancel the first. At 500 ms camUI and topfragment get onDetach
            // directly, then setupFragments re-adds the same instances.
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    fool.camUI.onDetach();
                    fool.topfragment.onDetach();
                    setupFragments();
                }
            };
            fool.mainLoop.postDelayed(mRunnable, 500);

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    isChanging = false;
                }
            };
            fool.mainLoop.postDelayed(mRunnable, 2000);

        } else {

            rotateImage.setVisibility(View.VISIBLE);

            mRunnable = new Runnable() {
                @Override
                public void run() {
                    onConfigurationChanged(newConfig);
                }
            };
            fool.mainLoop.postDelayed(mRunnable, 1500);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * With no lock, locks to the current orientation (2 when fool.isHoriz, else 1); with any lock,
     * stores 0. Example: portrait and unlocked gives 1, and a second call gives 0.
     */
    public void forceOrientationToggle(){

        if (fool.preferences.getInt("orientationLock",0) == 0) {
            if (fool.isHoriz) {
                fool.prefs_int("orientationLock",2); //lock landscape
            } else {
                fool.prefs_int("orientationLock",1); //lock portrait
            }
        } else {
            fool.prefs_int("orientationLock",0);
        }
        forceOrientationCheck();
    }

    /**
     * Maps "orientationLock" to a requested orientation: 2 is landscape, 1 is sensor portrait, and
     * 0 or any other value is full sensor.
     */
    public void forceOrientationCheck() {
        if (fool.preferences.getInt("orientationLock",0) == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (fool.preferences.getInt("orientationLock",0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is dropped: fool holds the fragments and settings of one activity, so a re-created
        // one (after a configuration change, or in a new process) restores none and is built afresh.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);

        // Mode 0 is Context.MODE_PRIVATE. Everything below reads settings through
        // fool.preferences, so this must come first.
        fool.preferences = getApplicationContext().getSharedPreferences("FOOL_PREFS", 0);
        // Other code reaches this activity through the static fool.baseActivity, as importMode and
        // onConfigurationChanged do here.
        fool.baseActivity=this;
        try {
            // Looked up by reflection and invoked as a static method (null receiver). Any failure
            // is printed and startup goes on.
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Applied before setContentView so the first layout already uses the immersive flags.
        hideNav();

        setContentView(R.layout.activity_base);

        rotateImage = findViewById(R.id.waitImg);
        bootimage = findViewById(R.id.bootimg);

        invisibMulti1 = findViewById(R.id.invisibMulti1);
        invisibMulti2 = findViewById(R.id.invisibMulti2);
        invisibMulti3 = findViewById(R.id.invisibMulti3);
        invisibMulti4 = findViewById(R.id.invisibMulti4);

        // Request code 0 and FLAG_IMMUTABLE. closeCon and managerCancel reuse this same object, so
        // cancel matches what setRepeating scheduled.
        pinIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, backG.class),PendingIntent.FLAG_IMMUTABLE);

        // The thread policy permits every operation, so disk or network calls on the main thread
        // raise no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Created once per activity instance; rotations re-add these same four objects rather than
        // new ones.
        mbRef1 = multiB.newInstance(45001);
        mbRef2 = multiB.newInstance(45002);
        mbRef3 = multiB.newInstance(45003);
        mbRef4 = multiB.newInstance(45004);

        if (savedInstanceState == null) {
            fool.createBaseButtons();
            fool.buttons.createAllUIButs();

            setFoolBase();

            // One-time migration keyed on the stored LASTV. At 0 (missing) or below 45, every
            // preference is wiped. From 45 to 169, customBPrefs is copied to customButtonsM9
            // ("nope" if absent) and the layout is cleared. At 170 or more nothing changes.
            // Writing 278 afterwards keeps this from running again.
            if (fool.preferences.getInt("LASTV", 0) < 45) {
                clearDefaults();
            } else if (fool.preferences.getInt("LASTV", 0) < 170) {
                fool.prefs_str("customButtonsM9", fool.preferences.getString("customBPrefs", "nope"));
                clearedLayout = true;
                clearLayout();
            }

            fool.prefs_int("LASTV", 278);

            // Order matters: metrics first, then loadPrefs (keep-screen-on flag and customBprefs),
            // then the stored orientation lock.
            setFoolVars();

            loadPrefs();

            forceOrientationCheck();

            fileSystem.checkLocalFolders();
            // 14 × 24 × 3,600,000 = 1,209,600,000 ms, which still fits in an int.
            fool.fetch.houseClean(14 * 24 * 3600000); // 14 days

            // The fragments are created 150 ms after onCreate and kept in fool. Until then
            // fool.camUI and the other fields are whatever an earlier instance left, which is why
            // onStart checks camUI for null. setupFragments and every later rotation reuse these
            // instances.
            mRunnable = new Runnable() {
                @Override
                public void run() {

                    fool.camUI = camUIFragment.newInstance("1", "yyy");
                    fool.topfragment = topFragment.newInstance("1", "456");
                    fool.landscapeFragment = new landscapeFragment();
                    fool.dialogFragment = new dialogFragment();
                    fool.notifFragment = new notifFragment();
                    fool.extraPopFragment = new extraFragment();
                    fool.warnFragment = new warningFragment();
                    fool.editFragment = new editorFragment();
                    fool.ip_editorFragment = new editIPFragment();
                    fool.tc_editFragment = new editTCFragment();
                    fool.time_editFragment = new editTimeFragment();
                    fool.multi_editor = new editMultiFragment();
                    fool.customFragment = new customFragment();
                    fool.editlistFragment = new editlistFragment();
                    fool.livefragment = new liveFragment();
                    fool.helpFragment = new helpFragment();
                    fool.redtoolsFragment = new redtoolsFragment();
                    fool.qrFragment = new qrFragment();
                    fool.logFormFragment = new lFormFragment();

                    setupFragments();

                    // The boot image stays up 500 ms after the fragments are committed, hiding
                    // their first draw.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bootimage.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            };
            fool.mainLoop.postDelayed(mRunnable, 150);

        } else {
            // Not taken: saved state is dropped at the top of onCreate.
            bootimage.setVisibility(View.GONE);
        }
    }

    /**
     * Adds every fragment in one transaction. The four multiB, camUI, topfragment and livefragment
     * have no tag and stay visible. Each of the others is tagged and hidden. Those tags are the
     * names that showFragment, hideFragment, fragmentIsVisible and reorder take. base_main holds
     * full screens, base_editors editors, and base_notifiers popups.
     */
    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.add(R.id.invisibMulti1, mbRef1);
        transaction.add(R.id.invisibMulti2, mbRef2);
        transaction.add(R.id.invisibMulti3, mbRef3);
        transaction.add(R.id.invisibMulti4, mbRef4);

        transaction.add(R.id.base_main, fool.camUI);
        transaction.add(R.id.top, fool.topfragment);

        transaction.add(R.id.liveTop, fool.livefragment);

        transaction.add(R.id.base_main, fool.landscapeFragment,"land");
        transaction.hide(fool.landscapeFragment);

        transaction.add(R.id.base_main, fool.customFragment,"custo");
        transaction.hide(fool.customFragment);

        transaction.add(R.id.base_editors, fool.multi_editor,"multi");
        transaction.hide(fool.multi_editor);

        transaction.add(R.id.base_editors, fool.ip_editorFragment,"ip");
        transaction.hide(fool.ip_editorFragment);

        transaction.add(R.id.base_editors, fool.tc_editFragment,"tc");
        transaction.hide(fool.tc_editFragment);

        transaction.add(R.id.base_editors, fool.time_editFragment,"time");
        transaction.hide(fool.time_editFragment);

        transaction.add(R.id.base_editors, fool.editFragment,"edit");
        transaction.hide(fool.editFragment);

        transaction.add(R.id.base_editors, fool.dialogFragment,"dia");
        transaction.hide(fool.dialogFragment);

        transaction.add(R.id.base_editors, fool.helpFragment,"help");
        transaction.hide(fool.helpFragment);

        transaction.add(R.id.base_notifiers, fool.notifFragment,"notif");
        transaction.hide(fool.notifFragment);

        transaction.add(R.id.base_notifiers, fool.warnFragment,"warn");
        transaction.hide(fool.warnFragment);

        transaction.add(R.id.base_notifiers, fool.extraPopFragment,"extra");
        transaction.hide(fool.extraPopFragment);

        transaction.add(R.id.base_notifiers, fool.logFormFragment,"logform");
        transaction.hide(fool.logFormFragment);

        transaction.add(R.id.base_notifiers, fool.qrFragment,"qr");
        transaction.hide(fool.qrFragment);

        transaction.add(R.id.base_editors, fool.redtoolsFragment,"redtools");
        transaction.hide(fool.redtoolsFragment);

        transaction.add(R.id.base_notifiers, fool.editlistFragment,"editlist");
        transaction.hide(fool.editlistFragment);

        if (!fool.preferences.getString("licenseV", "").equals(licenseVersion)) {
            licenseFragment redLicenseFragment = new licenseFragment();
            transaction.add(R.id.base_main, redLicenseFragment,"license");
            transaction.show(redLicenseFragment);
        }

        try {
            // Commits synchronously even after state was saved. On failure the message goes to
            // fool.l, and the wait image below is hidden anyway.
            transaction.commitNowAllowingStateLoss();
        } catch (Exception ex) {
            fool.l("FRAGMENTS ERROR " + ex.getMessage());
        }

        rotateImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps a tag to its fragment and sets the layer order. For warn, extra, notif and editlist,
     * notifiers get z 2 and editors z 1. For dia, land or an unknown tag, z stays as it is, and an
     * unknown tag returns null. Needs base_editors and base_notifiers from onStart.
     */
    public Fragment reorder(String fragName) {

        Fragment frag = null;

        ArrayList<Float> zorders = new ArrayList<>();
        // editors layer above notifiers layer unless a notifier is requested
        Float z1=2f;
        Float z2=1f;
        boolean changeLayers = true;

        switch (fragName) {
            case"warn":
                z1=1f;
                z2=2f;
                frag=fool.warnFragment;
                break;
            case"extra":
                z1=1f;
                z2=2f;
                frag=fool.extraPopFragment;
                break;
            case"notif":
                z1=1f;
                z2=2f;
                frag=fool.notifFragment;
                break;
            case"logform":
                frag=fool.logFormFragment;
                break;
            case"ip":
                frag=fool.ip_editorFragment;
                break;
            case"tc":
                frag=fool.tc_editFragment;
                break;
            case"time":
                frag=fool.time_editFragment;
                break;
            case"multi":
                frag=fool.multi_editor;
                break;
            case"edit":
                frag=fool.editFragment;
                break;
            case"dia":
                // dialogs keep the current layer order
                changeLayers=false;
                frag=fool.dialogFragment;
                break;
            case"help":
                frag=fool.helpFragment;
                break;
            case"redtools":
                frag=fool.redtoolsFragment;
                break;
            case"editlist":
                z1=1f;
                z2=2f;
                frag=fool.editlistFragment;
                break;
            case"custo":
                frag=fool.customFragment;
                break;
            case"land":
                changeLayers=false;
                frag=fool.landscapeFragment;
                break;
            case"qr":
                frag=fool.qrFragment;
                break;
            default:
                changeLayers=false;
                break;
        }


        if (changeLayers) {
            zorders.add(z1);zorders.add(z2);
        }

        // zorders holds two entries exactly when changeLayers is still true, so this is where the
        // z swap is applied.
        if (zorders.size()==2) {
            base_editors.setTranslationZ(zorders.get(0));
            base_notifiers.setTranslationZ(zorders.get(1));
        }

        return frag;
    }

    /**
     * Default delay of 400 ms before the fragment appears.
     */
    public void showFragment(String fragName) {
        showFragment(fragName,400);
    }

    /**
     * Sets layers at once and shows later. With delay 0, or a fragment already visible, it is
     * first hidden without animation and re-shown after 10 ms, so its enter animation plays again.
     * Example: showFragment("warn") while warn is visible hides it, then shows it 10 ms later.
     */
    public void showFragment(String fragName_,int delay) {

        Fragment frag = reorder(fragName_);

        String fragName = fragName_;

        if (delay==0 || (frag != null && frag.isVisible())) {
            hideFragment(fragName,false);
            delay=10;
        }

        if (frag != null) {
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, so two requests in the same delay window
                    // show the fragment only once.
                    if (frag.isHidden()) {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();

                        int animIn = R.anim.go_in;
                        int animOut = R.anim.anim_alpha_out100;

                        // Enter/exit animations: land fades in; warn and dia use warn_in/warn_out;
                        // every other tag uses go_in with anim_alpha_out100.
                        switch (fragName) {
                            case"land":
                                animIn = R.anim.anim_alpha_in;
                                break;
                            case "warn":
                                animIn = R.anim.warn_in;
                                animOut = R.anim.warn_out;
                                break;
                            case "dia":
                                animIn = R.anim.warn_in;
                                animOut = R.anim.warn_out;
                                break;
                        }

                        transaction.setCustomAnimations(animIn, animOut);
                        transaction.show(frag);
                        transaction.commitNowAllowingStateLoss();
                    }
                }
            }, delay);
        }
    }

    public boolean hideFragment(String fragName) {
        return hideFragment(fragName,true);
    }

    /**
     * Hides the first fragment whose tag matches and that is visible. Returns true after a hide,
     * and false when none is visible or the commit throws. Per tag: edit and multi slide out,
     * notif never animates, and logform reapplies the stored orientation. Every tag except warn
     * and dia then calls camUI.refreshButtons.
     */
    public boolean hideFragment(String fragName, boolean anim) {
        Fragment ff;
        for (Fragment ff_ : getSupportFragmentManager().getFragments()) {

            ff = ff_;
            Object ftag_ = ff.getTag();

            if (ftag_!=null) {

                ftag_ = ftag_.toString();
                String ftag = (String) ftag_;

                if (ftag.equals(fragName) && ff.isVisible()) {

                    int animIn = R.anim.go_in;
                    int animOut = R.anim.anim_alpha_out100;

                    boolean needUIwarningRefresh = true;

                    switch (fragName) {
                        case "edit":
                        case "multi":
                            animIn = R.anim.go_in;
                            animOut = R.anim.go_out;
                            break;
                        case "warn":
                        case "dia":
                            animIn = R.anim.warn_in;
                            animOut = R.anim.warn_out;
                            needUIwarningRefresh = false;
                            break;
                        case "notif":
                            anim=false;
                            break;
                        case "logform":
                            fool.baseActivity.forceOrientationCheck();
                            break;
                    }

                    try {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();

                        if (anim) {
                            transaction.setCustomAnimations(animIn, animOut);
                        }

                        transaction.hide(ff);
                        transaction.commitNowAllowingStateLoss();

                        if (needUIwarningRefresh) {
                            fool.camUI.refreshButtons("close view");
                        }
                        return true;
                    } catch (Exception ex) {
                        fool.l("error hide frag " + ex.getMessage());
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Untagged fragments are skipped, so camUI, topfragment, livefragment and the multiB ones
     * always report false here.
     */
    public boolean fragmentIsVisible(String fragName) {
        Fragment ff;
        for (Fragment ff_ : getSupportFragmentManager().getFragments()) {
            ff = ff_;
            Object ftag_ = ff.getTag();

            if (ftag_!=null) {

                ftag_ = ftag_.toString();
                String ftag = (String) ftag_;

                if (ftag.equals(fragName) && ff.isVisible()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posted to the UI thread so other threads can call it; hides warn without animation.
     */
    public void hideWarning() {
        runOnUiThread(() -> {
            if (fragmentIsVisible("warn")) hideFragment("warn",false);
        });
    }

    /**
     * Calls hideFragment for every tagged fragment. Hidden ones return false and are left alone;
     * each visible one is hidden with its animation and may refresh camUI's buttons.
     */
    public void hideAllPopupsFragments() {
        Fragment ff;
        for (Fragment ff_ : getSupportFragmentManager().getFragments()) {
            ff = ff_;
            Object ftag_ = ff.getTag();

            if (ftag_!=null) {
                ftag_ = ftag_.toString();
                String ftag = (String) ftag_;
                hideFragment(ftag);
            }
        }
    }

    /**
     * Removes every fragment, tagged or not, including livefragment and the multiB ones, in one
     * synchronous commit.
     */
    void clearAllFrags() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fg;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            fg = f;
            transaction.remove(fg);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Returns live to the mode saved by removeLive. Example: live in 2169, addLive(400) stores
     * lastLive 2169, and restoreLive reattaches it to land_live.
     */
    public void restoreLive() {
        addLive(lastLive);
    }

    public void setLiveSmall() { addLive(169); }

    /**
     * Moves livefragment into the container for mode: 169 to liveTop, 2169 to land_live, 400 to
     * edit_screen169; any other value falls back to liveTop. Asking for the current mode returns
     * early. live_mode is set only after a successful commit. If any step throws, the same call is
     * retried every 500 ms until it succeeds.
     */
    public void addLive(int mode) {

        try {

            if (mode == fool.livefragment.live_mode) {
                fool.l("LIVE ALREADY ATTACHED TO " + mode);
                return;
            }

            removeLive();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            int targetLayout = R.id.liveTop;

            if (mode == 169) {
                targetLayout = R.id.liveTop;
            } else if (mode == 2169) {
                targetLayout = R.id.land_live;
            } else if (mode == 400) {
                targetLayout = R.id.edit_screen169;
            }

            transaction.add(targetLayout, fool.livefragment);

            transaction.commitNowAllowingStateLoss();
            fool.livefragment.live_mode = mode;

        } catch (Exception ex) {
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addLive(mode);
                }
            }, 500);
        }
    }

    /**
     * Does nothing unless livefragment is added. Mode 400 is never stored in lastLive, so
     * restoreLive goes back to the mode used before the editor.
     */
    public void removeLive() {
        if (fool.livefragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fool.livefragment);
            transaction.commitNowAllowingStateLoss();
            if (fool.livefragment.live_mode != 400) {
                lastLive = fool.livefragment.live_mode;
            }
        }
    }

    /**
     * Set by onConfigurationChanged for the 2 s a rebuild takes.
     */
    boolean isChanging=false;

    /**
     * batterySave true clears FLAG_KEEP_SCREEN_ON; false, the default, sets it. Window errors are
     * ignored so customBprefs is still reloaded. Also called from the layout listener each time
     * the visible height changes.
     */
    void loadPrefs() {
        try {
            if (fool.preferences.getBoolean("batterySave", false)) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) { }

        fool.customBprefs = fool.loadMap("customBPrefs");
    }

    /**
     * Fills fool with the application context, the input and audio services, the bold font from
     * assets and fontMul 1, and creates the locationMan used by the location permission result.
     */
    void setFoolBase() {

        fool.context = getApplicationContext();
        fool.inputManager = (InputMethodManager)fool.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        fool.audioM = (AudioManager)fool.context.getSystemService(Context.AUDIO_SERVICE);
        fool.fbold = Typeface.createFromAsset(getAssets(), "fonts/foolDINc-Bold.otf");
        fool.fontMul = 1f;

        locManager = new locationMan();
    }

    /**
     * fontScale is forced to 1 on the current configuration object. getRealMetrics includes the
     * system bar areas. Example: 1080×2400 px at density 2.75 gives about 392.7×872.7 dp.
     */
    void setFoolVars() {
        getResources().getConfiguration().fontScale=1f;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        fool.displayDensity = metrics.density;

        fool.dpHeight =  metrics.heightPixels / metrics.density ;
        fool.dpWidth = metrics.widthPixels / metrics.density;
    }

    /**
     * commit() writes synchronously, so loadMap below reads the state without customBPrefs;
     * recPageMode is reset to 0 as well.
     */
    public void clearLayout() {
        fool.preferences.edit().remove("customBPrefs").commit();
        fool.prefs_int("recPageMode",0);

        fool.customBprefs = fool.loadMap("customBPrefs");
        return;
    }

    /**
     * Clears every key in FOOL_PREFS, including LASTV, orientationLock and licenseV.
     */
    public void clearDefaults() {
        fool.preferences.edit().clear().commit();
    }

    /**
     * Reapplies the immersive flags each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNav();
        }
    }

    /**
     * Sticky immersive mode with content laid out behind the status and navigation bars; a swipe
     * shows the bars only for a while.
     */
    public void hideNav() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return;
    }

    /**
     * Shared slot for runnables posted to fool.mainLoop; it is never read back to cancel one.
     */
    private Runnable mRunnable;

    /**
     * Registered in the first onStart pass and unregistered in closeCon. Any of the four power
     * events sends the single parameter "DEVICE_BATTERY" to camUI.paramUpdated. A registration
     * failure is logged under the tag POWER.
     */
    private void startPOWERceiver() {

        try {
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ArrayList <String> updateParams = new ArrayList<> ( Arrays.asList("DEVICE_BATTERY"));
                    fool.camUI.paramUpdated(updateParams);
                }
            };

            IntentFilter filters = new IntentFilter();
            filters.addAction(Intent.ACTION_POWER_CONNECTED);
            filters.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filters.addAction(Intent.ACTION_BATTERY_LOW);
            filters.addAction(Intent.ACTION_BATTERY_OKAY);

            this.registerReceiver(powerReceiver, filters);

        } catch (Exception ex) {
            Log.i("POWER","START RECEIVER EXCEPTION " + ex.getMessage());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Drops a closeCon still waiting from onStop, so coming back within 30 s keeps the
        // connection and takes the else branch below.
        backgroundHandler.removeCallbacksAndMessages(null);

        try {
            // First pass, or first after closeCon: views, live image, power receiver, thread pool,
            // log-task state, alarm cancel, layout listener and camera scan.
            if (virgin) {
                virgin = false;

                rootView = (ViewGroup) findViewById(R.id.baseblack);

                base_editors = rootView.findViewById(R.id.base_editors);
                base_notifiers = rootView.findViewById(R.id.base_notifiers);

                if (fool.livefragment != null) {
                    fool.livefragment.setDefImage();
                }

                startPOWERceiver();

                try {
                    int CPU_COUNT = Runtime.getRuntime().availableProcessors();
                    // Sized at 1.5 threads per core with integer division: 8 cores give 12
                    // threads, and 1 core gives 1.
                    fool.executor = Executors.newFixedThreadPool(CPU_COUNT*3/2);
                } catch (Exception ex) {
                }

                // Shows the success bar only when closeCon scheduled the background log task and
                // it reported success; otherwise zippedLogWaiting(true) is called. Both flags are
                // then reset, so each result is reported once.
                if (fool.preferences.getBoolean("scheduledBGlogTask", false) && fool.preferences.getBoolean("successBGlogTask", false)) {
                    fool.camUI.warningBar("LOG FILE SUCCESSFULLY SENT TO ACME SUPPORT", fool.cx.green, 5);
                } else {
                    fool.aws_fool_s3.zippedLogWaiting(true);
                }

                fool.preferences.edit().putBoolean("successBGlogTask",false).commit();
                fool.preferences.edit().putBoolean("scheduledBGlogTask",false).commit();

                // Stops the repeating backG alarm that closeCon armed when the activity went away.
                managerCancel();

                // diff is the full root height minus the visible frame height. Example: a keyboard
                // taking 800 px raises diff by 800, which differs from olddiff, so bars are hidden
                // again and prefs reloaded. Passes with an unchanged diff do nothing.
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        rootView.getWindowVisibleDisplayFrame(visibleFrame);
                        int diff = rootView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);

                        if (diff != olddiff) {

                            olddiff = diff;

                            hideNav();

                            loadPrefs();
                        }
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                if (fool.camUI != null) {
                    fool.camUI.scanCameras();
                }

            } else {

                fool.camUI.refreshButtons("activity started active");
                fool.camUI.setVideoSource("foreground");
                fool.camUI.autoAudio();
            }

        } catch (Exception ex) {
            fool.l("ERROR BASE A " + ex.getMessage());
        }
    }

    /**
     * Cancels the alarm built from pinIntent; errors go to fool.l.
     */
    public void managerCancel() {
        try {
            manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (manager != null && pinIntent != null) {
                manager.cancel(pinIntent);
            }
        } catch (Exception ex) {
            fool.l(""+ex);
        }
    }

    /**
     * Starts teardown 30 s later; onStart cancels it if the activity returns first.
     */
    @Override
    public void onStop() {

        closeCon(30*1000);

        super.onStop();
    }

    /**
     * After targetWait, stops unless camUI and connectedCam exist. If connected, the four last*
     * address strings are saved, blanked and the camera disconnected; virgin is set so onStart
     * rebuilds. 1500 ms later the strings are restored, mainLoop callbacks cleared, listener and
     * receiver removed, streams and audio closed, and the alarm armed.
     */
    private void closeCon(int targetWait) {

        backgroundHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if ( fool.camUI == null) {
                    fool.l("fool.camUI is null, aborting closeCon");
                    return;
                }

                if(fool.camUI.connectedCam==null) {
                    fool.l("fool.camUI.connectedCam is null, aborting closeCon");
                    return;
                }

                final String cip = fool.camUI.lastcamIP;
                final String cpo = fool.camUI.lastcamPort;
                final String csp = fool.camUI.lastcamStreamP;
                final String cap = fool.camUI.lastAudioPort;

                if (fool.camUI.connectedCam.isConnected ) {
                    fool.camUI.lastcamIP="" ;
                    fool.camUI.lastcamPort="" ;
                    fool.camUI.lastcamStreamP="" ;
                    fool.camUI.lastAudioPort="" ;
                    fool.camUI.connectedCam.disconnect();
                }

                baseActivity.this.virgin = true;

                backgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        fool.camUI.lastcamIP=cip;
                        fool.camUI.lastcamPort=cpo;
                        fool.camUI.lastcamStreamP=csp;
                        fool.camUI.lastAudioPort=cap;

                        // Removes every pending mainLoop callback, including delayed fragment
                        // shows and addLive retries.
                        fool.mainLoop.removeCallbacksAndMessages(null);

                        try {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                        } catch (Exception ox) {
                            fool.l("close tree EXCEPTION " + ox);
                        }

                        try {

                            fool.camStream.closeStream("ACTIVITY RESIGN ACTIVE");
                            fool.camUI.camAudioEnabler(false);

                            fool.camUI.streamDelay = 1000;

                        } catch (Exception ezz) {
                            fool.l("close streams EXCEPTION " + ezz);
                        }

                        try {
                            baseActivity.this.unregisterReceiver(powerReceiver);
                        } catch (Exception ezz) {
                            fool.l("POWER UNREGISTER EXCEPTION " + ezz.getMessage());
                        }

                        long wakeUpTime = 6000;

                        manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                        if (manager != null && pinIntent != null) {
                            manager.cancel(pinIntent);
                        }

                        // Wakes the device 6000 ms from now and then every 6000 ms, broadcasting
                        // pinIntent to backG.
                        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + wakeUpTime, wakeUpTime, pinIntent);

                        // Records whether a zipped log is still waiting. onStart reads this flag
                        // together with successBGlogTask to decide which message to show.
                        if (fool.aws_fool_s3.zippedLogWaiting(false) > 0) {
                            fool.prefs_bool("scheduledBGlogTask", true);
                        } else {
                            fool.prefs_bool("scheduledBGlogTask",false);
                        }
                        fool.preferences.edit().putBoolean("successBGlogTask", false).commit();

                    }
                }, 1500);
            }
        },targetWait);
    }

    /**
     * Clears a pending delayed teardown, then posts closeCon with no wait. It still runs on the
     * main looper after this returns.
     */
    @Override
    public void onDestroy() {

        backgroundHandler.removeCallbacksAndMessages(null);

        closeCon(0);
        super.onDestroy();
    }

    /**
     * Code 3 opens the gallery picker with result code 3. Code 4 opens the document picker limited
     * to zip or octet-stream and uses result code 769. Any other code does nothing once permission
     * is held. Without read permission, read and write are requested under the same code, and
     * onRequestPermissionsResult resumes.
     */
    public void importMode(int requestCode) {

        try {
            // the document picker (4) needs no storage permission, which SDK 33+ no longer grants
            if (requestCode != 4 && ActivityCompat.checkSelfPermission(fool.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(fool.baseActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},requestCode);
            } else {
                if (requestCode==3) {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, requestCode);
                } else if (requestCode == 4 ) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    String[] mimetypes = {"application/zip", "application/octet-stream"};
                    i.setType("*/*");
                    i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                    startActivityForResult(i, 769);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Gallery: when granted, importMode(3) runs again and now opens the picker.
        if (requestCode == 3) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                importMode(3);
            } else {
                fool.camUI.warningBar("GALLERY ACCESS DENIED IN DEVICE SETTINGS !",fool.cx.deepRed,6);
            }

        } else if (requestCode==702 || requestCode==769) {

            // On 769, the first result alone decides whether camUI.importMode(4) runs.
            if (requestCode == 769) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fool.camUI.importMode(4);
                } else {
                    fool.camUI.warningBar("LOCAL FILE ACCESS DENIED IN DEVICE SETTINGS !",fool.cx.deepRed,6);
                }
            }

            // For 702 and 769, when at least two results came back, either grant is enough for
            // locManager.OKrequest; with both denied, GPS is turned off and a warning shown.
            if (grantResults.length > 1){

                boolean accepted1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean accepted2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (accepted1 || accepted2) {
                    locManager.OKrequest();
                } else {
                    try {
                        locManager.turnGPSoff();
                        fool.camUI.warningBar("LOCATION ACCESS DENIED IN DEVICE SETTINGS !",fool.cx.deepRed,6);
                    } catch (Exception ex) {

                    }
                }
            }

        } else if (requestCode==207) {

            // Both grants are required to start the QR scanner; otherwise the warning shows and
            // qrFragment closes 500 ms later.
            if (grantResults.length > 1){

                boolean accepted1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean accepted2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (accepted1 && accepted2) {
                    fool.qrFragment.startScanner();
                } else {
                    fool.camUI.warningBar("CAMERA ACCESS DENIED IN DEVICE SETTINGS !",fool.cx.deepRed,6);

                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fool.qrFragment.closeMe("NO PERMISSION");
                        }
                    }, 500);

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the file path is read from the DATA column, the image is copied into the
        // user overlay folder under the same name, and that name is saved as "userOverlay". Copy
        // errors go to fool.l. Results that are not OK, or that have other codes, are ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {

            if (null == data) return;
            Uri selectedImageURI = data.getData();
            String [] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImageURI, filePathColumn, null, null, null);
            cursor.moveToFirst();
            String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();

            File newF = new File(picturePath);

            File destinationFile = new File(fileSystem.getUserOverlay().toString() + "/" + newF.getName() );
            try {
                fileSystem.copyFile(newF,destinationFile);
                fool.prefs_str("userOverlay",destinationFile.getName());
                fool.overlayFragment.refreshList();

            } catch (IOException ex) {
                fool.l("COPY ERROR " + ex);
            }

        } else if (requestCode == 769 && resultCode == RESULT_OK) {

            // Document picker result: the selected content Uri is passed unchanged to
            // fool.fw_up.manualFile.
            if (null == data) return;

            Uri fileUri = data.getData();

            fool.fw_up.manualFile(fileUri);

        }
    }
}
