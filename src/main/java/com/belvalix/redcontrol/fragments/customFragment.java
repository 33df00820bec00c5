/*
 * Shows a grid of the app's button definitions, lets the user filter it by category or by search
 * text, and then assigns the chosen definition to a custom slot, clears that slot, or cancels.
 * When the fragment is unhidden, didAppear recolours the filter buttons, builds a fresh adapter
 * and runs the first filter. Every filter tap goes through buttonAction to sortB, which rebuilds
 * collecData from fool.appButtonsAll. checkBMcomplete then shows the list only once the button
 * bitmaps are ready, and scrolltochosen restores the current selection. collecSelect records the
 * picked name in lastSelected, and the assign button hands that name to fool.camUI for the slot
 * encoded in buttonIdx.
 */
package com.belvalix.redcontrol.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.adapters.custom_adapter;
import com.belvalix.redcontrol.caches.cat;
import com.belvalix.redcontrol.mains.buttonFactory;
import com.belvalix.redcontrol.tools.compareBname;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class customFragment extends Fragment {

    /**
     * The fifteen cust_ buttons act as filters and go into bList; the cancel, clear and assign
     * buttons only trigger actions.
     */
    private Button cust_t0,cust_t1,cust_t2,cust_t3,cust_t4,cust_m0,cust_m1,cust_m2,cust_m3,cust_m4,cust_b0,cust_b1,cust_b2,cust_b3,cust_b4,custom_cancelB,custom_clearB,custom_assignB;
    private TextView customTitle;
    public RecyclerView custom_collection;
    public custom_adapter coll_adapter;
    /**
     * Filter buttons in setup order; that order drives both the hue gradient in didAppear and the
     * dimming of the unselected filters.
     */
    private ArrayList<Button> bList = new ArrayList<Button>();
    /**
     * isloaded gates collecSelect; it is cleared when the fragment is hidden so that late
     * selections are ignored.
     */
    boolean isloaded = false, isScrolling=false;
    public ArrayList<String> knownParams = new ArrayList<>();
    /**
     * Runs on the main looper; anything it has pending is dropped in onHiddenChanged when the
     * fragment hides.
     */
    Handler refreshT = new Handler(Looper.getMainLooper());
    public int selectedItem = -1, colorAccent = fool.cx.deepRed;
    public ArrayList<buttonFactory> collecData = new ArrayList<>();
    /**
     * The first three characters of its decimal string are parsed as the area type, so 12345 gives
     * area 123; a value under three digits would make substring throw.
     */
    public Long buttonIdx=0L;
    /**
     * Name of the button currently in the slot; didAppear copies it into lastSelected so assign
     * works even before a new pick is made.
     */
    public String orig = "*";
    /**
     * lastSearch feeds the search filter; an empty lastSelected blocks assigning.
     */
    String lastSearch = "", lastSelected = "";
    private android.widget.ImageView customActivity;
    private ViewGroup mRootView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked by orientation only here, when the view is created.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)  { mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_custom_buttons_land, container, false); }
        else { mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_custom_buttons, container, false); }
        setupView();
        return mRootView;
    }

    private void setupView() {
        customTitle = mRootView.findViewById(R.id.custom_toptext);
        customActivity = mRootView.findViewById(R.id.customActivity);

        cust_t0 = mRootView.findViewById(R.id.cust_t0); cust_t1 = mRootView.findViewById(R.id.cust_t1); cust_t2 = mRootView.findViewById(R.id.cust_t2); cust_t3 = mRootView.findViewById(R.id.cust_t3); cust_t4 = mRootView.findViewById(R.id.cust_t4);
        cust_m0 = mRootView.findViewById(R.id.cust_m0); cust_m1 = mRootView.findViewById(R.id.cust_m1); cust_m2 = mRootView.findViewById(R.id.cust_m2); cust_m3 = mRootView.findViewById(R.id.cust_m3); cust_m4 = mRootView.findViewById(R.id.cust_m4);
        cust_b0 = mRootView.findViewById(R.id.cust_b0); cust_b1 = mRootView.findViewById(R.id.cust_b1); cust_b2 = mRootView.findViewById(R.id.cust_b2); cust_b3 = mRootView.findViewById(R.id.cust_b3); cust_b4 = mRootView.findViewById(R.id.cust_b4);
        custom_cancelB = mRootView.findViewById(R.id.custom_cancelB); custom_clearB = mRootView.findViewById(R.id.custom_clearB); custom_assignB = mRootView.findViewById(R.id.custom_assignB);

        custom_collection = mRootView.findViewById(R.id.custom_collection);

        customTitle.setTypeface(fool.fbold);
        fool.hideProgress(customActivity);
        // Emptied before refilling so that a recreated view does not add duplicate buttons.
        bList.clear();

        setupB(cust_t0, true); setupB(cust_t1, true); setupB(cust_t2, true); setupB(cust_t3, true); setupB(cust_t4, true);
        setupB(cust_m0, true); setupB(cust_m1, true); setupB(cust_m2, true); setupB(cust_m3, true); setupB(cust_m4, true);
        setupB(cust_b0, true); setupB(cust_b1, true); setupB(cust_b2, true); setupB(cust_b3, true); setupB(cust_b4, true);
        // Passing false keeps the action buttons out of bList, so they are never dimmed or
        // hue-coloured.
        setupB(custom_cancelB, false);  setupB(custom_clearB, false);  setupB(custom_assignB, false);
    }

    private void setupB(Button b, boolean loop) {
        if (loop) bList.add(b);
        buttonTouchSetup(b);
        fool.setFont(b);
    }

    public void collecSelect(int position, buttonFactory bname) {
        // Taps are ignored while the grid is hidden (INVISIBLE until checkBMcomplete runs) or
        // before didAppear has run.
        if (isHid(custom_collection) || !isloaded) { return; }      // ignore selections while hidden or not loaded
        if (position < 0 || position > collecData.size() - 1) return;
        fool.tick();
        selectedItem = position;
        // The name is stored rather than the index because collecData is rebuilt and re-sorted on
        // every filter change.
        lastSelected = bname.name;
        setAssign(true);
        customTitle.setText(String.format("%s", bname.name));
    }

    public void doDoneAction() {
        buttonAction(custom_assignB);
    }

    @Override public void onHiddenChanged(boolean hide) {
        if (!hide) didAppear(); else {
            isloaded = false; refreshT.removeCallbacksAndMessages(null);
        }
    }

    private void didAppear() {
        custom_collection.setVisibility(View.INVISIBLE); isScrolling = false;
        // Starting from orig means assign re-targets the current button until the user picks
        // another.
        lastSelected = orig; if (!isloaded) isloaded = true;
        // hueBase shifts the hue range of the category buttons per mode
        colorAccent = fool.cx.deepRed; float hueBase = 0.0f;
        // These checks run in order, so each later match overrides the accent and hue base set
        // before it.
        if (fool.topMode==704) { colorAccent = fool.cx.green; hueBase = 0.5f; }
        if (fool.camUI.isInPlayback) { colorAccent = fool.cx.green; hueBase = 0.5f; }
        if (fool.subMode==7033) { colorAccent = fool.cx.orange; hueBase = 0.3f; }

        custom_assignB.setTextColor(colorAccent);
        // A new adapter is built on each appearance, and selectedIDX -1 clears any old highlight.
        custom_collection.setLayoutManager(new GridLayoutManager(fool.context, 4)); coll_adapter = new custom_adapter(fool.context); custom_collection.setAdapter(coll_adapter); coll_adapter.selectedIDX = -1;
        fool.buttons.createAllUIButs(); int x = 0; float hueNow;
        
        for(Button findb: bList) {
            // Hues cover one eighth of the colour wheel, shifted by hueBase; with 15 buttons, x=3
            // and hueBase 0.5 this gives (3/15/8 + 0.5) * 360 = 189 degrees.
            hueNow = ((float)(1.0f/(float)(bList.size()) * x++) / (float) 8 + hueBase) * 360;
            int layerColor = Color.HSVToColor(255, new float[]{hueNow, 1, 1});
            // Buttons tagged 500 or 514 keep their layout colour.
            if (!findb.getTag().equals("500") && !findb.getTag().equals("514")) findb.setTextColor(layerColor);
            // The tag 501 button's hue replaces the mode accent on the assign button.
            if (findb.getTag().equals("501")) { colorAccent = layerColor; custom_assignB.setTextColor(layerColor); }
        }

        // Opens on the cust_t0 filter, which dims the others and loads the grid.
        isloaded = true; buttonAction(cust_t0);
        customTitle.setText("MOST BUTTONS CAN BE RE-ASSIGNED");
    }

    public void sortB(Button sorter) {
        setAssign(false);
        String catName = sorter.getText().toString();
        int intTag = fool.intfromStr(sorter.getTag().toString());

        // The search button filters by the uppercased search text instead of its own label;
        // matching is case-sensitive.
        if (sorter.equals(cust_b4)) catName = lastSearch.toUpperCase();
        collecData.clear();
        coll_adapter.selectedIDX = -1;

        for (buttonFactory button : fool.appButtonsAll.values()) {
            // tag 500 lists every button, others filter by sort keys, name or commands
            boolean sortem = true;
            // A button matches when the filter text occurs in any sort key, in its name, or in any
            // command, checked in that order.
            if (intTag != 500) {
                sortem = false;
                for (String string : button.sort) {
                    if (string.contains(catName)) { sortem = true; break; }
                }
                if (!sortem && button.name.contains(catName)) sortem = true;
                if (!sortem) {
                    for (String string2 : button.coms) {
                        if (string2.contains(catName)) { sortem = true; break; }
                    }
                }
            }
            // Buttons that are not user-selectable are dropped even from the tag 500 list.
            if (!button.userSelectable) sortem = false;
            // Under POWER, a button is dropped when the string form of its first command lookup
            // contains CDL.
            if (catName.equals("POWER") && Arrays.stream(button.coms).findFirst().toString().contains("CDL")) sortem = false;
            if (sortem) collecData.add(button);
        }

        int vis = collecData.size();
        // List.sort is stable, so after the second sort the items are ordered by catOrder, and
        // items with the same catOrder keep the compareBname order.
        collecData.sort(new compareBname());
        collecData.sort(new Comparator<buttonFactory>() {
            @Override
            public int compare(buttonFactory s1, buttonFactory s2) { return Integer.compare(s1.catOrder, s2.catOrder); }
        });

        // If bitmaps are still missing, the grid stays invisible and the progress indicator stays
        // up.
        checkBMcomplete();
        if (!catName.equals("ALL")) customTitle.setText(String.format("FILTER : %s - %d BUTTONS", catName, vis));
        else customTitle.setText(String.format("%d BUTTONS", vis));
    }

    /**
     * Highlights the slot's current button first; failing that, the last picked name, which also
     * enables assign; otherwise scrolls to the top with assign disabled.
     */
    public void scrolltochosen() {
        int scrollNum = 0;

        for(buttonFactory object: collecData) {
            if(orig.equals(object.name)) {
                // When orig matches, assign keeps whatever state sortB left it in.
                coll_adapter.selectedIDX = scrollNum;
                custom_collection.smoothScrollToPosition(scrollNum);
                customTitle.setText(String.format("%s", object.name));
                return;
            }
            scrollNum++;
        }

        scrollNum = 0;
        for(buttonFactory object: collecData) {
            if(lastSelected.equals(object.name)) {
                coll_adapter.selectedIDX = scrollNum;
                customTitle.setText(String.format("%s", lastSelected));
                custom_collection.smoothScrollToPosition(scrollNum);
                setAssign(true); return;
            }
            scrollNum++;
        }

        if (collecData.size()>0) custom_collection.smoothScrollToPosition(0);
        // A filter summary stays visible; any other title is blanked.
        if (!customTitle.getText().toString().contains("FILTER :")) customTitle.setText("");
        setAssign(false);
    }

    public void checkBMcomplete() {
        // The list counts as ready once there are at least as many bitmaps as button definitions.
        if (fool.appButtonsAll.size() <= fool.buttons.buttonsBitmaps.size()) {
            fool.hideProgress(customActivity);
            custom_collection.setVisibility(View.VISIBLE);
            coll_adapter.notifyDataSetChanged();
            scrolltochosen();
        }
    }

    /**
     * A disabled assign button is shown at 30% alpha.
     */
    private void setAssign(boolean state) { custom_assignB.setEnabled(state); custom_assignB.setAlpha(state ? 1 : 0.3f); }

    private void buttonTouchSetup(Button button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            Rect rect;
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The bounds are stored in parent coordinates, so later touch points are
                        // shifted by left and top before testing.
                        v.setAlpha(0.7f); rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release inside the bounds runs the action; a release outside only
                        // restores alpha.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) { v.setAlpha(1.0f); } else {
                            Animation an = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2); v.startAnimation(an);
                            v.setAlpha(1.0f); buttonAction(button); fool.tick();
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Leaving the bounds restores alpha but does not cancel: sliding back in
                        // and releasing still fires the action.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) { v.setAlpha(1); return true; }
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
    }

    private void buttonAction(Button hitB) {
        fool.tick();

        if (hitB.equals(custom_assignB)) {
            // Assigning does nothing until some name is selected.
            if (!lastSelected.equals("")) {
                int areatype = fool.intfromStr((buttonIdx + "").substring(0, 3));
                fool.camUI.assignButton(areatype, lastSelected, true, false);
                fool.camUI.refreshButtons("CUSTOM ASSIGNED");
                closeMe("ASSIGN BUTTON");
            }
        } else if (hitB.equals(custom_clearB)) {
            int areatype = fool.intfromStr((buttonIdx + "").substring(0, 3));
            // Clearing removes the saved preference under buttonIdx, saves the map, and reassigns
            // the area as APP_ASSIGN.
            fool.customBprefs.remove(buttonIdx + "");
            fool.saveMap("customBPrefs", fool.customBprefs);
            fool.camUI.assignButton(areatype, "APP_ASSIGN");
            fool.camUI.refreshButtons("CUSTOM CLEAR");
            closeMe("CLEAR");
        } else if (hitB.equals(custom_cancelB)) {
            closeMe("CANCEL");
        } else if (hitB.equals(cust_b4)) {
            Runnable searchTask = new Runnable() {
                @Override public void run() {
                    String searchTerm = fool.dialogFragment.lastUserInput;
                    // Search text that is empty or starts or ends with a dot is ignored, and the
                    // current filter stays.
                    if (!searchTerm.equals("") && !searchTerm.startsWith(".") && !searchTerm.endsWith(".") && searchTerm.length() > 0) {
                        lastSearch = searchTerm;
                        sortB(cust_b4);
                    }
                }
            };
            dialogButton brCancel = new dialogButton(); brCancel.makeCancel();
            dialogButton brUnlock = new dialogButton(); brUnlock.makeB("SEARCH", searchTask, fool.cx.gold);
            // The character string passed here is the set of characters the dialog allows as
            // input.
            fool.dialogFragment.setupDialog("FILTER BUTTON LIST", "", "", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", fool.cx.whit, true, new dialogButton[]{brUnlock, brCancel});
            fool.baseActivity.showFragment("dia");

        } else {
            for(Button object: bList) {
                // The tapped filter stays opaque and all others dim to 30%.
                if (object.equals(hitB)) { object.setAlpha(1.0f); } else { object.setAlpha(0.3f); }
            }
            // The progress indicator shown here is hidden by checkBMcomplete once the bitmaps are
            // ready.
            fool.showProgress(customActivity);
            sortB(hitB);
        }
    }

    /**
     * Hides this fragment by its own tag; msg is not passed on.
     */
    public void  closeMe(String msg) { fool.baseActivity.hideFragment(getTag(), true); }

    boolean isVisi(View check) { return check.getVisibility() == View.VISIBLE; }
    /**
     * True for both INVISIBLE and GONE.
     */
    boolean isHid(View check) { return !isVisi(check); }

    /**
     * Builds the thirteen categories with their match keywords; the first number runs 0 through 12
     * with each value used once, and the second is always 13, the number of categories.
     */
    public ArrayList<cat> makeCatsButtons() {
        ArrayList<cat> catToButton = new ArrayList<>();

        catToButton.add(new cat("COLOR", new String[]{"COLOR_TEMPERATURE", "TINT", "WHITE_BALANCE", "COLOR_SPACE", "OUTPUT_TONE_MAP", "ROLL_OFF", "CDL", "LUT"}, 9, 13));
        catToButton.add(new cat("AUDIO", new String[]{"AUDIO", "HEADPHONE", "TIMECODE", "MICROPHONE"}, 5, 13));
        catToButton.add(new cat("CAMERA", new String[]{"CAMERA"}, 10, 13));
        catToButton.add(new cat("GUIDES", new String[]{"GUIDE"}, 7, 13));
        catToButton.add(new cat("TOOLS", new String[]{"TOOLS", "ZEBRA", "FALSE", "PEAKING", "LOG_VIEW", "MAGNIFY"}, 1, 13));
        catToButton.add(new cat("MONITOR", new String[]{"SDI", "DSI", "LCD", "MONITOR", "LIVESTREAM"}, 4, 13));
        catToButton.add(new cat("POWER", new String[]{"POWER", "PTAP", "24V_RS", "AUX"}, 11, 13));
        catToButton.add(new cat("EXPOSURE", new String[]{"EXPOSURE", "ISO", "SHUTTER_DISPLAY", "ND"}, 2, 13));
        catToButton.add(new cat("SYSTEM", new String[]{"SYSTEM", "SLATE", "SECURE", "BEEP", "FAN", "TALLY_LED", "FACTORY", "GPO", "LANGUAGE", "CAMERA", "TIMEZONE", "CALIBRATION", "CALIBRATE", "TARGET_TEMPERATURE", "SENSOR_SHUTTER_MODE", "RESET", "MAINTENANCE"}, 8, 13));
        catToButton.add(new cat("REC", new String[]{"PROJECT", "RECORD", "TIMELAPSE", "FRAME", "PRORES", "R3D", "FLIP_MIRROR"}, 0, 13));
        catToButton.add(new cat("LENS", new String[]{"RF_", "AF_", "LENS", "APERTURE", "FOCUS", "RING"}, 3, 13));
        catToButton.add(new cat("MEDIA", new String[]{"MEDIA"}, 6, 13));
        catToButton.add(new cat("PRESETS", new String[]{"PRESET"}, 12, 13));

        return catToButton;
    }

}
