/*
 * Presents an editor for the value cached in fool.camUI under the first entry of knownParams, as
 * three colon-separated numbers spread over scroll pickers. The host shows or hides this fragment,
 * and onHiddenChanged drives the cycle: showing it reads the cache into the compo map, moves the
 * pickers and fills their lists, and hiding it cancels any pending refresh. Pickers write their
 * settled index back into compo, and the Done button joins compo into one string and hands it to
 * setRCP. Cache updates reported through updated() refresh the pickers after a 100 ms delay,
 * unless a picker is being touched.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.foolPicker;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.HashMap;

public class editTCFragment extends Fragment {

    private ViewGroup mRootView;
    /**
     * Parameter names this editor serves; only index 0 is read or written, and showing the
     * fragment with an empty list closes it at once.
     */
    public ArrayList<String> knownParams = new ArrayList<>();

    /**
     * Picker values keyed 0 to 3; keys 0 to 2 come from the cache or from pickers 0 to 2, and key
     * 3 feeds picker 3.
     */
    HashMap<Integer, Integer> compo = new HashMap<>();



    private Button editTC_outsideButton;
    private TextView TC_title;
    private ConstraintLayout editTC_root;
    private Button editTC_cancelB;
    private Button editTC_doneB;


    private foolPicker editTC_foolpicker0;
    private foolPicker editTC_foolpicker1;
    private foolPicker editTC_foolpicker2;
    private foolPicker editTC_foolpicker3;

    /**
     * Set true whenever the editor is shown and false when it is hidden.
     */
    boolean isLoaded = false;
    /**
     * True while a picker is under the finger and for 1800 ms after release, which keeps a delayed
     * cache refresh from moving a picker the user is turning.
     */
    boolean isScrolling = false;
    /**
     * Main-thread handler used to delay cache refreshes; every pending refresh is dropped when the
     * fragment is hidden or another update arrives.
     */
    Handler updateTimer = new Handler(Looper.getMainLooper());

    /**
     * Label lists for pickers 0 to 3, rebuilt on every show by setup().
     */
    ArrayList<String> dataList0 = new ArrayList<>();
    ArrayList<String> dataList1 = new ArrayList<>();
    ArrayList<String> dataList2 = new ArrayList<>();
    ArrayList<String> dataList3 = new ArrayList<>();


    /**
     * Chooses the landscape or portrait layout from the current orientation, binds the views and
     * configures buttons and pickers; no cache value is read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int orient = this.getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_tc_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_tc, container, false);
        }

        editTC_root = (ConstraintLayout) mRootView.findViewById(R.id.editTC_root);

        TC_title = (TextView)mRootView.findViewById(R.id.editTC_title);

        editTC_cancelB = (Button) mRootView.findViewById(R.id.editTC_cancelB);
        editTC_doneB = (Button) mRootView.findViewById(R.id.editTC_doneB);
        editTC_outsideButton  = (Button) mRootView.findViewById(R.id.editTC_outsideButton);

        TC_title.setTypeface(fool.fbold);
        TC_title.setTextColor(Color.parseColor("#2652EE"));

        setupB(editTC_cancelB);
        setupB(editTC_doneB);
        setupB(editTC_outsideButton);

        editTC_foolpicker0 = (foolPicker)  mRootView.findViewById(R.id.editTC_foolpicker0);
        editTC_foolpicker1 = (foolPicker)  mRootView.findViewById(R.id.editTC_foolpicker1);
        editTC_foolpicker2 = (foolPicker)  mRootView.findViewById(R.id.editTC_foolpicker2);
        editTC_foolpicker3 = (foolPicker)  mRootView.findViewById(R.id.editTC_foolpicker3);
        setupPicker();
        return mRootView;
    }


    private void setupB(Button b0) {
        buttonTouchSetup(b0);
        fool.setFont(b0);
    }

    /**
     * The fragment is shown and hidden rather than recreated, so this is where its contents are
     * refreshed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            // didAppear reads knownParams.get(0), so an empty list must not reach it.
            if (knownParams.size() > 0) {
                didAppear();
            } else {
                closeMe("no param");
            }
        } else {
            // Cancelling the timer stops a queued calcFromCache from running against a hidden
            // editor.
            isLoaded = false;
            updateTimer.removeCallbacksAndMessages(null);
            // If the notification fragment is on screen it is brought back to the front once this
            // editor leaves.
            if (fool.notifFragment.isVisible()) {
                fool.baseActivity.reorder("notif");
            }
        }
    }

    /**
     * Title comes from the cache entry's decorated label in upper case; an empty label leaves the
     * previous title in place.
     */
    private void didAppear() {

        String deco = fool.camUI.getCache(knownParams.get(0)).decorated_lab().toUpperCase();

        if (!deco.equals("")) {
            TC_title.setText(deco);
        }

        // calcFromCache moves the pickers before setup() refills their lists in the try block
        // below.
        calcFromCache();

        isScrolling = false;
        if (!isLoaded) {
            isLoaded = true;
        }

        // Any exception from filling the lists is logged and swallowed, so the editor stays open.
        try {
            setup();
        } catch (Exception e) {
            fool.l("ERROR TC SETUP "+e);
            e.printStackTrace();
        }

    }

    /**
     * Reads the cached string for the edited parameter, splits it into compo, then moves and
     * redraws the pickers.
     */
    private void calcFromCache() {
        String sg = fool.camUI.getCache(knownParams.get(0)).str;
        extractTC(sg);
        scrollToCurrent();
        refreshTC();
    }

    /**
     * Splits on ":" and parses each part with fool.intfromStr into compo keys 0 to 2.
     */
    private void extractTC(String TC_string) {
        String[] TCs = TC_string.split(":");

        fool.l("sg "+TC_string+"   "+TCs.length);

        // Only an exact three-part string is used: "12:05:30" fills keys 0 to 2, while "12:05" or
        // "" leaves compo as it was.
        if (TCs.length == 3) {
            for (int i = 0; i < 3; i++) {
                compo.put(i, fool.intfromStr(TCs[i], 0));
                fool.l(TCs[i]);
            }
        }
    }

    /**
     * Forces each picker to redraw with its current state.
     */
    private void refreshTC() {

        editTC_foolpicker0.invalidate();
        editTC_foolpicker1.invalidate();
        editTC_foolpicker2.invalidate();
        editTC_foolpicker3.invalidate();

    }

    /**
     * Updates each picker's latestStr, then moves all four pickers to the values held in compo
     * keys 0 to 3.
     */
    private void scrollToCurrent() {

        setPickerStrings();
        editTC_foolpicker0.moveTo(compo.get(0));
        editTC_foolpicker1.moveTo(compo.get(1));
        editTC_foolpicker2.moveTo(compo.get(2));
        editTC_foolpicker3.moveTo(compo.get(3));

    }

    /**
     * Joins compo keys 0 to 2, each passed through fool.leftPadding with width 2 and "0", with no
     * separator, and sends the result as the new value of the edited parameter.
     */
    private void setTC() {
        String val = "";
        try {
            // Key 3 is not part of the value that is sent.
            for (int i = 0; i < 3; i++) {
                val += fool.leftPadding(""+compo.get(i), 2, "0");
            }
            fool.l("SET  TC " + val);
            // Any exception while building or sending the value is only logged, and the caller
            // still closes the editor.
            fool.camUI.setRCP(knownParams.get(0), val);

        } catch (Exception e) {
            fool.l("error TC apply " + e.getMessage());
        }
    }

    /**
     * Rebuilds the picker label lists; a list's index equals the number it shows, so a picker's
     * settled index can be stored in compo directly.
     */
    private void setup() {

        dataList0.clear();
        dataList1.clear();
        dataList2.clear();
        dataList3.clear();


        int i = 0;
        // Picker 0 gets 24 entries for 0 to 23, and pickers 1 and 2 get 60 entries for 0 to 59.
        for (i = 0; i < 24; i++) {
            dataList0.add(i, fool.leftPadding(""+i, 2, "0"));
        }

        for (i = 0; i < 60; i++) {
            dataList1.add(i, fool.leftPadding(""+i, 2, "0"));
            dataList2.add(i, fool.leftPadding(""+i, 2, "0"));
        }

        // Picker 3 offers a single entry.
        dataList3.add(0, "00");



        if (!isLoaded) {
            isLoaded = true;
        }

        setPickerStrings();

        editTC_foolpicker0.setDataList(dataList0);
        editTC_foolpicker1.setDataList(dataList1);
        editTC_foolpicker2.setDataList(dataList2);
        editTC_foolpicker3.setDataList(dataList3);

    }

    /**
     * Gives each picker the string form of its compo value as latestStr, padded by the same
     * fool.leftPadding call that builds the list labels.
     */
    private void setPickerStrings() {

        editTC_foolpicker0.latestStr = fool.leftPadding(""+compo.get(0), 2, "0");
        editTC_foolpicker1.latestStr = fool.leftPadding(""+compo.get(1), 2, "0");
        editTC_foolpicker2.latestStr = fool.leftPadding(""+compo.get(2), 2, "0");
        editTC_foolpicker3.latestStr = fool.leftPadding(""+compo.get(3), 2, "0");

    }





    /**
     * Called with the parameter names whose values changed; returns a status string saying whether
     * any of them is edited here.
     */
    public String updated(ArrayList<String> updated_ip_list) {

        for (String kp : knownParams) {
            if (updated_ip_list.contains(kp)) {
                // Dropping the earlier callback means a burst of updates leads to one refresh, 100
                // ms after the last of them.
                updateTimer.removeCallbacksAndMessages(null);
                updateTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the callback runs rather than when it is posted, so a touch
                        // that starts during the delay still blocks the refresh.
                        if (!isScrolling) {
                            calcFromCache();
                        }
                    }
                }, 100);
                // Returns on the first match; one refresh covers every known parameter.
                return "updated IP EDITOR";
            }
        }
        return "NO IP UPDATE";
    }



    /**
     * Gives a button press feedback and fires buttonAction only when the finger is lifted inside
     * the button's bounds.
     */
    private void buttonTouchSetup(Button but) {

        but.setOnTouchListener(new View.OnTouchListener() {

            Rect rect;

            @Override
            public boolean onTouch(View w, MotionEvent me) {

                switch (me.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN: {
                        w.setAlpha(0.7f);
                        // Bounds are taken in parent coordinates; MOVE and UP add the view's left
                        // and top to the view-local touch point before testing it against them.
                        rect = new Rect(w.getLeft(), w.getTop(), w.getRight(), w.getBottom());
                        return true;
                    }

                    case MotionEvent.ACTION_MOVE: {

                        // Leaving the bounds restores full opacity and consumes the move, while
                        // moves that stay inside return false.
                        if (!rect.contains(w.getLeft() + (int) me.getX(),
                                w.getTop() + (int) me.getY())) {
                            w.setAlpha(1.0f);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    case MotionEvent.ACTION_UP:

                        // Lifting outside the bounds only undoes the dimming, so dragging off a
                        // button cancels the press.
                        if (!rect.contains(w.getLeft() + (int) me.getX(),
                                w.getTop() + (int) me.getY())) {
                            w.setAlpha(1.0f);
                        } else {
                            Animation touch_anim = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            w.startAnimation(touch_anim);
                            w.setAlpha(1.0f);
                            buttonAction(but);
                            fool.tick();
                        }
                        return true;
                }

                return false;
            }

        });

    }

    /**
     * Cancel and a tap outside the panel both close without saving, and Done saves through setTC
     * before closing.
     */
    private void buttonAction(Button but) {
        fool.tick();
        if (but.equals(editTC_cancelB)) {
            closeMe("CANCEL BUTTON");
        } else if (but.equals(editTC_outsideButton)) {
            closeMe("OUTSIDE BUTTON");
        } else if (but.equals(editTC_doneB)) {
            setTC();
            closeMe("DONE BUTTON");
        }
    }


    /**
     * Hides this fragment through the base activity using the fragment's own tag.
     */
    public void closeMe(String msg) {
        fool.baseActivity.hideFragment(getTag(), true);
    }



    /**
     * Sets display options on all four pickers, seeds compo, and attaches touch and scroll
     * listeners to pickers 0 to 2.
     */
    void setupPicker() {

        editTC_foolpicker0.maxShowNum = 9;
        editTC_foolpicker1.maxShowNum = 9;
        editTC_foolpicker2.maxShowNum = 9;
        editTC_foolpicker3.maxShowNum = 9;
        editTC_foolpicker0.textMinAlpha = 0.70f;
        editTC_foolpicker1.textMinAlpha = 0.70f;
        editTC_foolpicker2.textMinAlpha = 0.70f;
        editTC_foolpicker3.textMinAlpha = 0.70f;

        // setPickerStrings and scrollToCurrent read keys 0 to 3, so all four keys are seeded with
        // 0 before any cache value arrives.
        compo.clear();
        compo.put(0, 0);
        compo.put(1, 0);
        compo.put(2, 0);
        compo.put(3, 0);


        // Marks a scroll as active from touch-down, then clears the flag 1800 ms after the
        // finger lifts so a fling has time to settle. Returns false so the picker still handles its
        // own scrolling.
        editTC_foolpicker0.setOnTouchListener(
                new View.OnTouchListener() {
                    Handler h = new Handler(Looper.getMainLooper());
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {

                        switch (ev.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN: {
                                isScrolling = true;
                                h.removeCallbacksAndMessages(null);
                                return false;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                break;
                            }

                            default: {
                                return false;
                            }
                        }

                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        return false;
                    }
                });

        // Only the settled position is used; intermediate scroll positions are ignored.
        editTC_foolpicker0.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int val) {
            }
            @Override
            public void onScrollFinished(int val) {
                // The stored index is the shown number, since index i of each list holds the label
                // for i.
                compo.put(0, val);
                refreshTC();
            }
        });



        // Same scroll-flag listener as on picker 0, with its own Handler, so clearing its pending
        // reset does not touch the other pickers' resets.
        editTC_foolpicker1.setOnTouchListener(
                new View.OnTouchListener() {
                    Handler h = new Handler(Looper.getMainLooper());
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {

                        switch (ev.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN: {
                                isScrolling = true;
                                h.removeCallbacksAndMessages(null);
                                return false;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                break;
                            }

                            default: {
                                return false;
                            }
                        }

                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        return false;
                    }
                });

        // Stores picker 1's settled index in compo key 1, the middle part of the saved value.
        editTC_foolpicker1.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int val) {
            }
            @Override
            public void onScrollFinished(int val) {
                compo.put(1, val);
                refreshTC();
            }
        });



        // Same scroll-flag listener for picker 2; picker 3 gets no listeners, so compo key 3 keeps
        // the 0 seeded above.
        editTC_foolpicker2.setOnTouchListener(
                new View.OnTouchListener() {
                    Handler h = new Handler(Looper.getMainLooper());
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {

                        switch (ev.getActionMasked()) {

                            case MotionEvent.ACTION_DOWN: {
                                isScrolling = true;
                                h.removeCallbacksAndMessages(null);
                                return false;
                            }

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                break;
                            }

                            default: {
                                return false;
                            }
                        }

                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        return false;
                    }
                });

        // Stores picker 2's settled index in compo key 2, the last part of the saved value.
        editTC_foolpicker2.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int val) {
            }
            @Override
            public void onScrollFinished(int val) {
                compo.put(2, val);
                refreshTC();
            }
        });

    }



}
