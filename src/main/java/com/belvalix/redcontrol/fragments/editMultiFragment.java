/*
 * A fragment that lets the user pick one entry from a parameter's list and run menu actions on it.
 * When shown, it loads a menu node and a parameter cache for the first entry of knownParams. The
 * node's actions label up to seven buttons, and the cache's listDict fills the picker. Picker
 * scrolls update lastIntVal and lastStr, and butEnabler enables each button whose action mask
 * shares a bit with lastIntVal; a tap sends a value through fool.camUI.setRCP. knownParams must be
 * filled before the fragment is unhidden, and remote changes come back through updated, which
 * rebuilds the list after a short delay.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.foolPicker;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.nodeAction;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.mains.bLayouts;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * onCreateView inflates the layout and binds views once, while onHiddenChanged(false) is what
 * loads data each time the editor is shown.
 */
public class editMultiFragment extends Fragment {

    // MARK: PROPERTY CLASS OBJECTS
    menuNode masterMenuNode = new menuNode();
    /**
     * Replaced in didAppear by the cache for knownParams.get(0); its id, listDict, curListIdx and
     * decorated drive the image, picker content and labels.
     */
    paramCache cached = new paramCache();

    // MARK: LOCAL CLASS VARIABLES
    boolean deselector = false;
    /**
     * Value of the picked entry; butEnabler ANDs it with each action's enable_mask, so 0 leaves
     * every button disabled.
     */
    int lastIntVal = 0;
    /**
     * Picker entry string sent by actions that have has_set_str; it is the decorated form after a
     * scroll but the raw listDict form after reload.
     */
    String lastStr = "";
    int colorAccent = fool.cx.deepRed;
    /**
     * Stays empty until didAppear builds it, so butEnabler's length check keeps it from touching
     * buttons before then.
     */
    Button[] buts = new Button[]{};
    /**
     * Raw entry strings in picker order, rebuilt by each reload.
     */
    ArrayList<String> kes = new ArrayList<String>();
    /**
     * Maps each entry name, minus a trailing ".cube" in any case, to its full name; rebuilt by
     * each reload.
     */
    HashMap<String, String> titleDict = new HashMap<>();
    boolean isLoaded = false;
    /**
     * True only while the user is touching the picker, plus a delay after lifting; scroll
     * callbacks ignore changes otherwise, so programmatic moveTo calls do not count as picks.
     */
    boolean isScrolling = false;
    boolean settingup = false;

    // MARK: LIST VARIABLES
    public ArrayList<String> knownParams = new ArrayList<String>();
    boolean sliderFromList = false;
    /**
     * Main-thread handler that debounces update-driven rebuilds; hiding the fragment clears
     * whatever it still holds.
     */
    Handler updateTimer = new Handler(Looper.getMainLooper());
    boolean sendImmediately = true;
    public int selectedItem = -1;


    // MARK: PICKER VARIABLES
    public ArrayList<listItem> pickerData = new ArrayList();
    /* ************************************************************************************************ */

    // MARK: INTERFACE VIEW VARIABLES
    private ViewGroup mRootView;

    private ConstraintLayout multi_root;
    private TextView titleView;
    private ImageView imageView;
    private ConstraintLayout recyclerBox;
    private foolPicker foolpickerV;

    private Button cancelB;
    private Button multiB0, multiB1, multiB2, multiB3, multiB4, multiB5, multiB6;
    private ConstraintLayout multi_e_line1, multi_e_line2, multi_e_line3, multi_e_mainBox, multi_e_ghost;
    private LinearLayout multi_e_mainArea;
    private ConstraintLayout multi_e_botButBox;
    private Button multi_e_outsideButton;

    /**
     * Decorated strings handed to the picker; scroll positions index into this list.
     */
    ArrayList<String> dataList = new ArrayList<>();
    /**
     * Picker position copied from cached.curListIdx on each setup.
     */
    int curIdx = 0;

    /* ************************************************************************************************ */


    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Both layouts must contain every id that setupView looks up, since it casts each result
        // directly.
        int rotation = getResources().getConfiguration().orientation;
        if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_multi_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_multi, container, false);
        }

        // Views must be bound here, before any onHiddenChanged call reaches didAppear and uses
        // them.
        setupView();
        return mRootView;
    }

    /* ************************************************************************************************ */

    // MARK: SETUP VIEW

    private void setupB(Button layB){
        // Every button, cancel included, gets the same press-and-release handling that routes to
        // buttonAction.
        buttonTouchSetup(layB);
        fool.setFont(layB);
    }

    private void setupView() {

        multi_root = (ConstraintLayout) mRootView.findViewById(R.id.multi_root);
        titleView = (TextView) mRootView.findViewById(R.id.multi_e_title);
        imageView = (ImageView) mRootView.findViewById(R.id.multi_e_image);
        recyclerBox = (ConstraintLayout) mRootView.findViewById(R.id.multi_e_recyc_box);
        foolpickerV = (foolPicker) mRootView.findViewById(R.id.multi_e_foolpicker);
        cancelB= (Button) mRootView.findViewById(R.id.multi_e_cancelB);
        multiB0= (Button) mRootView.findViewById(R.id.multi_e_multib0);
        multiB1= (Button) mRootView.findViewById(R.id.multi_e_multib1);
        multiB2= (Button) mRootView.findViewById(R.id.multi_e_multib2);
        multiB3= (Button) mRootView.findViewById(R.id.multi_e_multib3);
        multiB4= (Button) mRootView.findViewById(R.id.multi_e_multib4);
        multiB5= (Button) mRootView.findViewById(R.id.multi_e_multib5);
        multiB6= (Button) mRootView.findViewById(R.id.multi_e_multib6);

        titleView.setTypeface(fool.fbold);

        setupB(cancelB);
        setupB(multiB0);
        setupB(multiB1);
        setupB(multiB2);
        setupB(multiB3);
        setupB(multiB4);
        setupB(multiB5);
        setupB(multiB6);

    }

    /* ************************************************************************************************ */

    // MARK: PICKER

    void setupPicker() {
        // MARK: SETUP FOOLPICKER

        foolpickerV.maxShowNum = 9;

        // A new listener, with its own handler, is installed on each didAppear, replacing the
        // previous one.
        foolpickerV.setOnTouchListener(new View.OnTouchListener() {

            Handler h = new Handler(Looper.getMainLooper());

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancels a pending reset from an earlier lift, so a quick second drag
                        // keeps isScrolling true; returning false leaves the picker's own
                        // scrolling intact.
                        isScrolling = true;
                        h.removeCallbacksAndMessages(null);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        break;
                    default:
                        return false;
                }
                // stop treating picker changes as user scrolling a while after the finger lifts, then refresh the value
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isScrolling = false;
                        // Requests the current value of the edited parameter, whose answer arrives
                        // through updated and resyncs the picker.
                        fool.camUI.getRCP(cached.id);
                    }
                }, 1800);
                // Returning false lets the picker still handle the lift itself.
                return false;
            }

        });

        foolpickerV.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(int scrollY) {

                if (!isScrolling) {return;}

                // The picker index is mapped back to a list entry by comparing decorated strings
                // case-insensitively; the first match wins, so two entries that decorate to the
                // same text both resolve to the earlier one.
                for (listItem L : pickerData) {
                    String hval = cached.decorated(L.str);
                    if (hval.toUpperCase().equals(dataList.get(scrollY).toUpperCase())) {
                        lastIntVal = L.num;
                        lastStr = cached.decorated(L.str);
                        butEnabler("SCROLL CHANGED");
                        break;
                    }
                }
            }

            @Override
            public void onScrollFinished(int scrollY) {

                // Same matching as onScrollChanged, repeated for the final resting position.
                if (!isScrolling) {return;}

                for (listItem L : pickerData) {
                    String hval = cached.decorated(L.str);
                    if (hval.toUpperCase().equals(dataList.get(scrollY).toUpperCase())) {
                        lastIntVal = L.num;
                        lastStr = cached.decorated(L.str);
                        butEnabler("SCROLL ENDED");
                        break;
                    }
                }
            }
        });
    }

    /* ************************************************************************************************ */


    // MARK: SHOW HIDE

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing reloads everything; hiding drops pending rebuilds so no setup runs against a
        // hidden editor.
        if (!hidden) {
            didAppear();
        } else {
            isLoaded = false;
            updateTimer.removeCallbacksAndMessages(null);
            // Only when a RACK_SPEED parameter was being edited with subMode 7033 are the lens
            // tools switched off and the lens buttons redrawn.
            if (cached.id.contains("RACK_SPEED") && fool.subMode == 7033) {
                fool.camUI.lensTools = false;
                bLayouts.lensButtons();
                fool.camUI.refreshButtons("rack speed editor_main closed");
            }
            // When the notification fragment is visible, fool.baseActivity.reorder is called with
            // "notif" as this editor closes.
            if (fool.notifFragment.isVisible()){
                fool.baseActivity.reorder("notif");
            }
        }
    }


    // MARK: SHOW HIDE SETUP
    private void didAppear() {
        // Everything starts hidden; only the buttons matched to node actions, and later the
        // picker, cancel and image, are made visible again.
        foolpickerV.setVisibility(View.INVISIBLE);
        cancelB.setVisibility(View.INVISIBLE);
        multiB0.setVisibility(View.INVISIBLE);
        multiB1.setVisibility(View.INVISIBLE);
        multiB2.setVisibility(View.INVISIBLE);
        multiB3.setVisibility(View.INVISIBLE);
        multiB4.setVisibility(View.INVISIBLE);
        multiB5.setVisibility(View.INVISIBLE);
        multiB6.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);

        buts = new Button[]{ multiB0, multiB1, multiB2, multiB3, multiB4, multiB5, multiB6  };

        // Without a parameter there is nothing to edit, so the editor hides itself before any
        // lookup.
        if (knownParams.size() == 0) {
            closeMe("NO PARAM");
            return;
        }

        // MASTER NODE CATCHER

        masterMenuNode = fool.camUI.seekNodereturn(knownParams.get(0));
        // Only the first seven actions get a button; buttons beyond the action count stay
        // invisible, and extra actions are never shown.
        if (masterMenuNode.actions.size() > 0) {
            for (int i = 0; i < masterMenuNode.actions.size(); i++) {
                if (i >= buts.length) {break;}
                buts[i].setText(masterMenuNode.actions.get(i).label.toUpperCase());
                buts[i].setVisibility(View.VISIBLE);
            }
        } else {
            fool.l("MULTI ERROR FINDING MULTI MENU NODE");
            lastIntVal = -987654321;
        }

        // PARAM CATCHER

        cached = fool.camUI.getCache(knownParams.get(0));
        titleView.setText(cached.decorated_lab().toUpperCase());

        isScrolling = false;

        if (! isLoaded) { isLoaded = true;}

        // SETUP COLORS

        colorAccent = fool.cx.deepRed;
        // Later checks override earlier ones, so a camUI.accentC other than pinkclear beats
        // everything, and the notification color beats the subMode 7033 orange; with topMode 705
        // and no other match the result is deepblue.
        if (fool.topMode == 705){ colorAccent = fool.cx.deepblue; }
        if (fool.topMode == 704){ colorAccent = fool.cx.green; }
        if (fool.camUI.isInPlayback){ colorAccent = fool.cx.green; }
        if (fool.subMode == 7033){ colorAccent = fool.cx.orange;}
        if (fool.baseActivity.fragmentIsVisible("notif") ){ colorAccent = fool.notifFragment.colbase; }
        if (fool.camUI.accentC != fool.cx.pinkclear) {
            colorAccent = fool.camUI.accentC;
        }

        // SETUP PICKER

        setupPicker();

        // SETUP
        try {
            // A failure in setup is logged, and butEnabler still runs so the buttons reflect
            // whatever state was reached.
            setup();
        } catch (Exception e) {
            fool.l("ERROR SETUP " + e);
            e.printStackTrace();
        }

        // REFRESH
        butEnabler("SETUP");
    }

    // MARK: SETUP
    private void setup() {

        // Two of the color rules are repeated because updated calls setup directly, without
        // passing through didAppear.
        if (fool.topMode == 705) { colorAccent = fool.cx.deepblue;}
        if (fool.camUI.accentC != fool.cx.pinkclear) { colorAccent = fool.camUI.accentC; }


        // The first button's text uses the accent lightened by a factor of 1.25, while buttons 1
        // and 3 use the accent as is.
        multiB0.setTextColor(fool.luminosityColor(colorAccent, 1.25f));
        multiB1.setTextColor(colorAccent);
        multiB3.setTextColor(colorAccent);

        cancelB.setVisibility(View.VISIBLE);

        //------------------------------
        // SEEK LUTS SETUP
        //------------------------------

        if (cached.id.equals("CAMERA_LUT_LIST")) {
            // The two exact LUT list ids are tested first because the contains checks below would
            // also match them.
            imageView.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.lut3dw));
            imageView.setVisibility(View.VISIBLE);
        } else if (cached.id.equals("MEDIA_LUT_LIST")) {
            // The extra true argument is passed for media ids, and the returned name is then
            // resolved to a drawable id in this package.
            String column = fool.getimg(fool.camUI.connectedCam.type, fool.camUI.connectedCam.typeNum, true);
            int resID = fool.context.getResources().getIdentifier(column, "drawable", fool.context.getPackageName());
            imageView.setImageDrawable(ContextCompat.getDrawable(fool.context, resID));
            imageView.setVisibility(View.VISIBLE);
        } else if (cached.id.contains("CAMERA_")) {
            String column = fool.getimg(fool.camUI.connectedCam.type, fool.camUI.connectedCam.typeNum);
            int resID = fool.context.getResources().getIdentifier(column, "drawable", fool.context.getPackageName());
            imageView.setImageDrawable(ContextCompat.getDrawable(fool.context, resID));
            imageView.setVisibility(View.VISIBLE);
        } else if (cached.id.contains("MEDIA_")) {
            String column = fool.getimg(fool.camUI.connectedCam.type, fool.camUI.connectedCam.typeNum, true);
            int resID = fool.context.getResources().getIdentifier(column, "drawable", fool.context.getPackageName());
            imageView.setImageDrawable(ContextCompat.getDrawable(fool.context, resID));
            imageView.setVisibility(View.VISIBLE);
        }

        //------------------------------
        // PICKER SETUP
        //------------------------------

        pickerData.clear();
        // Copies the cache's entries so later changes to listDict do not alter the picker until
        // the next setup.
        pickerData.addAll(cached.listDict);

        foolpickerV.setVisibility(View.VISIBLE);
        titleView.setTextColor(colorAccent);

        if (! isLoaded) {
            isLoaded = true;
        }

        // Clears the previous pick; reload then sets it from curIdx when the list has more than
        // one entry.
        lastIntVal = 0;
        lastStr = "";
        curIdx = cached.curListIdx;
        reload();
        int i = 0;
        dataList.clear();
        // Builds the picker rows in listDict order, and gives the picker the raw string of the
        // entry at curIdx as its latestStr.
        for (listItem L : pickerData) {
            dataList.add(cached.decorated(L.str));
            if (i == curIdx){
                foolpickerV.latestStr = L.str;
            }
            i++;
        }
        // The list is handed over only after reload has already called moveTo for curIdx.
        foolpickerV.setDataList(dataList);
    }

    // MARK: RELOAD

    private void reload() {
        // The stored index is applied only with more than one entry and while the user is not
        // dragging, so a remote refresh cannot yank the picker from under a finger. Only Error is
        // caught here. An out-of-range curIdx raises IndexOutOfBoundsException, which reaches the
        // try around setup in didAppear or in updated.
        if (pickerData.size() > 1 && !isScrolling) {
            try {
                lastIntVal = pickerData.get(curIdx).num;
                lastStr = pickerData.get(curIdx).str;
                foolpickerV.moveTo(curIdx);
                foolpickerV.setVisibility(View.VISIBLE);
            } catch (Error ignored) {
            }
        }

        // Runs even when the stored index was not applied, so the buttons reflect the value left
        // by setup's reset or by the last scroll.
        butEnabler("RELOAD");
        titleDict.clear();
        for (listItem L : pickerData) {
            String shortTitle = L.str;
            // For example, "Look.CUBE" drops its last five characters and becomes "Look".
            if (shortTitle.toUpperCase().endsWith(".CUBE")) {
                shortTitle = fool.dropLast(shortTitle, 5);
            }
            titleDict.put(shortTitle, L.str);
        }
        kes.clear();
        for (listItem L : pickerData) {
            kes.add(L.str);
        }
    }


    // MARK: UPDATE RECEIVER

    public String updated(ArrayList<String> lab) {
        // The first known parameter found in lab schedules one rebuild and returns; the return
        // string only tells the caller whether this editor reacted.
        for (String val : knownParams) {
            if (lab.contains(val)) {
                // Clearing first means a burst of updates within 100 ms leads to a single setup.
                updateTimer.removeCallbacksAndMessages(null);
                updateTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setup();
                        } catch (Exception e) {
                            fool.l("ERROR SETUP " + e);
                            e.printStackTrace();
                        }
                        butEnabler("UPDATED");
                    }
                }, 100);
                return "updated MULTI";
            }
        }
        return "NO UPDATE";
    }


    /* ************************************************************************************************ */


    // MARK: BUTTON HANDLERS


    private void buttonTouchSetup(final Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {

            // Captured on press in parent coordinates, so later touch points, which are relative
            // to the view, are offset by its left and top before testing.
            Rect rect;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.7f);
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside only restores full opacity; the final decision is made
                        // on release.
                        if (!rect.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())) {
                            view.setAlpha(1.0f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing outside the press rectangle cancels the tap without running
                        // any action.
                        if (!rect.contains(view.getLeft() + (int)event.getX(), view.getTop() + (int)event.getY())) {
                            view.setAlpha(1.0f);
                        } else {
                            view.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            view.setAlpha(1.0f);
                            // The action runs after the feedback animation is started, so the tap
                            // is shown even if the action is slow.
                            buttonAction(but);
                            fool.tick();
                        }
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    private void buttonAction(Button but) {
        fool.tick();
        // The cancel button is recognized by identity; every other button is dispatched by its
        // tag.
        if (but.equals(cancelB)) {
            closeMe("CANCEL BUTTON");
        } else {
            int intVal = fool.intfromStr(but.getTag().toString());
            // action buttons are tagged 4000 + index of the node action
            if (4000 <= intVal && intVal < 4020) {
                // For example, tag 4002 selects the node's action at index 2.
                nodeAction thiz = masterMenuNode.actions.get(intVal - 4000);
                // A fixed integer takes precedence over the picked string; an action with neither
                // flag sends nothing.
                if (thiz.has_set_int) {
                    fool.camUI.setRCP(thiz.id, thiz.set_int_val);
                } else if (thiz.has_set_str) {
                    fool.camUI.setRCP(thiz.id, lastStr);
                }
            } else {
                fool.l("UNKNOWN BUTTON EDITOR");
            }
        }
    }

    private void butEnabler(String logSource) {

        // Every button tied to an action is first disabled and dimmed, then re-enabled if its mask
        // matches.
        for (int i = 0; i < masterMenuNode.actions.size(); i++) {
            if (i >= buts.length) {break;}
            buts[i].setEnabled(false);
            buts[i].setAlpha(0.3f);
            // A button is enabled only when the picked entry's value has its action's enable_mask
            // bit set (apply 8, delete 4, export 1 for presets).
            if ((masterMenuNode.actions.get(i).enable_mask & lastIntVal) != 0) {
                buts[i].setEnabled(true);
                buts[i].setAlpha(1.0f);
            }
        }
    }

    /* ************************************************************************************************ */

    public void closeMe(String from) {
        // Hides this fragment through the base activity using its own fragment tag.
        fool.baseActivity.hideFragment(getTag(), true);
    }


    /* ************************************************************************************************ */


    // MARK: HELPERS
    boolean isVisi(View who) {
        // A view counts as hidden for INVISIBLE and GONE alike, since only VISIBLE returns true.
        return (who.getVisibility() == View.VISIBLE);
    }

    boolean isHid(View who) {
        return !isVisi(who);
    }




}
