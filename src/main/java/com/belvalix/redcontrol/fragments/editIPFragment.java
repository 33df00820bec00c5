/*
 * Lets the user edit a four-part dotted address value, such as an IP address or netmask, with four
 * wheel pickers, one per octet. When the fragment is shown, it reads the cached string of the
 * first key in knownParams from fool.camUI and splits it into the shared compo map. It then
 * scrolls each picker to its octet. Each picker writes its finished index back into compo. Done
 * packs compo into one int, sends it with setRCP and hides the fragment. Callers must fill
 * knownParams before showing the fragment, or it closes itself at once.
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

public class editIPFragment extends Fragment {

    /**
     * Parameter keys this editor follows. Only the first is read and written, but updated() reacts
     * to a change in any of them.
     */
    public ArrayList<String> knownParams = new ArrayList<>();

    /**
     * Current octets, keyed 0 to 3 from left to right in the dotted string. It is shared by the
     * pickers' callbacks, the cache reload and setIP.
     */
    HashMap<Integer,Integer> compo = new HashMap<>();

    private ViewGroup mRootView;

    private ConstraintLayout editip_root;
    private TextView IP_title;
    private Button editip_cancelB;
    private Button editip_doneB;
    private Button editip_outsideButton;

    private foolPicker editip_foolpicker0,
            editip_foolpicker1,
            editip_foolpicker2,
            editip_foolpicker3;

    /**
     * Set when the editor has been shown and cleared when it is hidden. It is never checked before
     * setup() runs.
     */
    boolean isLoaded = false;
    /**
     * Raised while a picker is touched and lowered 1.8 s after the last touch, or when the editor
     * appears.
     */
    boolean isScrolling = false;
    /**
     * Runs the delayed cache reload from updated() on the main thread; hiding the fragment clears
     * it.
     */
    Handler updateTimer = new Handler(Looper.getMainLooper());

    /**
     * Labels "0" to "255", one list per picker, so a picker's index equals its octet value.
     */
    ArrayList<String> dataList0 = new ArrayList<>();
    ArrayList<String> dataList1 = new ArrayList<>();
    ArrayList<String> dataList2 = new ArrayList<>();
    ArrayList<String> dataList3 = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must hold the same view ids, because the lookups below do not depend on
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_ip_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.editor_ip, container, false);
        }

        editip_root = mRootView.findViewById(R.id.editip_root);
        IP_title = mRootView.findViewById(R.id.editip_title);
        editip_cancelB = mRootView.findViewById(R.id.editip_cancelB);
        editip_doneB = mRootView.findViewById(R.id.editip_doneB);
        editip_outsideButton = mRootView.findViewById(R.id.editip_outsideButton);

        IP_title.setTypeface(fool.fbold);
        IP_title.setTextColor(Color.parseColor("#2652EE"));


        setupB(editip_cancelB);
        setupB(editip_doneB);
        setupB(editip_outsideButton);

        editip_foolpicker0 = mRootView.findViewById(R.id.editip_foolpicker0);
        editip_foolpicker1 = mRootView.findViewById(R.id.editip_foolpicker1);
        editip_foolpicker2 = mRootView.findViewById(R.id.editip_foolpicker2);
        editip_foolpicker3 = mRootView.findViewById(R.id.editip_foolpicker3);

        // Installs the picker listeners and the default octets; the real value is loaded only when
        // the fragment is shown.
        setupPicker();

        return mRootView;
    }

    /**
     * Gives a button the press feedback of buttonTouchSetup and the app font.
     */
    private void setupB(Button b) {
        buttonTouchSetup(b);
        fool.setFont(b);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            if(knownParams.size() > 0){
                didAppear();
            }else{
                closeMe("no param");
            }
        }else{
            isLoaded = false;
            updateTimer.removeCallbacksAndMessages(null);

            if(fool.notifFragment.isVisible()){
                fool.baseActivity.reorder("notif");}
        }
    }


    private void didAppear() {
        String param = fool.camUI.getCache(knownParams.get(0)).decorated_lab().toUpperCase();
        if(!param.equals("")){ IP_title.setText(param); }
        if (param.contains("MASK")) {
            compo.put(0, 255);
            compo.put(1, 255);
            compo.put(2, 255);
            compo.put(3, 0);
        } else {
            compo.put(0, 192);
            compo.put(1, 168);
            compo.put(2, 0);
            compo.put(3, 1);
        }

        calcFromCache();
        isScrolling = false;
        if(!isLoaded){ isLoaded = true;}
        try {
            setup();
        } catch (Exception e) {
            fool.l("ERROR IP SETUP " + e);
            e.printStackTrace();
        }
    }

    /**
     * Loads compo from the cached string, moves the pickers there, then redraws them.
     */
    private void calcFromCache() {
        extractIP(fool.camUI.getCache(knownParams.get(0)).str);
        scrollToCurrent();
        refreshIP();
    }

    /**
     * Splits on a literal dot, which is why the regex escapes it. Any count other than four parts,
     * such as "10.0.0" or an empty string, leaves compo unchanged, so the defaults or the previous
     * values remain.
     */
    private void extractIP(String str) {
        String compoList[] = str.split("\\.");
        if (compoList.length == 4) {
            for (int i = 0; i < 4; i++) {
                compo.put(i, fool.intfromStr(compoList[i], 255));
            }
        }
    }

    /**
     * Only forces a redraw; it does not move the pickers or change compo.
     */
    private void refreshIP() {
        editip_foolpicker0.invalidate();
        editip_foolpicker1.invalidate();
        editip_foolpicker2.invalidate();
        editip_foolpicker3.invalidate();
    }

    /**
     * The label strings are set before moveTo, so each picker already holds its current text when
     * it scrolls.
     */
    private void scrollToCurrent() {
            setPickerStrings();
            editip_foolpicker0.moveTo(compo.get(0));
            editip_foolpicker1.moveTo(compo.get(1));
            editip_foolpicker2.moveTo(compo.get(2));
            editip_foolpicker3.moveTo(compo.get(3));
    }

    private void setIP() {
        try {
            int toSet = compo.get(0) + (compo.get(1) * 256) + (compo.get(2) * 65536) + (compo.get(3) * 16777216);
            fool.camUI.setRCP(knownParams.get(0), toSet);
        } catch (Exception e) {
            fool.l("error IP apply " + e.getMessage());
        }
    }


    /**
     * Clearing first keeps each list at exactly 256 entries when the editor is shown again.
     * Because the lists start empty, add(i, …) appends in order.
     */
    private void setup() {
        dataList0.clear();
        dataList1.clear();
        dataList2.clear();
        dataList3.clear();
        for (int i = 0; i < 256; i++) {
            dataList0.add(i, i + "");
            dataList1.add(i, i + "");
            dataList2.add(i, i + "");
            dataList3.add(i, i + "");
        }
        if (!isLoaded) {
            isLoaded = true;
        }
        setPickerStrings();

        editip_foolpicker0.setDataList(dataList0);
        editip_foolpicker1.setDataList(dataList1);
        editip_foolpicker2.setDataList(dataList2);
        editip_foolpicker3.setDataList(dataList3);

    }

    /**
     * Copies each octet into its picker's latestStr as a decimal string.
     */
    private void setPickerStrings(){
        editip_foolpicker0.latestStr = compo.get(0) + "";
        editip_foolpicker1.latestStr = compo.get(1) + "";
        editip_foolpicker2.latestStr = compo.get(2) + "";
        editip_foolpicker3.latestStr = compo.get(3) + "";
    }

    /**
     * Called with the keys that changed. On the first key that matches knownParams, it cancels any
     * pending reload and schedules calcFromCache in 100 ms. A burst of changes therefore causes
     * one reload, 100 ms after the last one. The returned string only reports whether a reload was
     * scheduled.
     */
    public String updated(ArrayList<String> changed) {
        String level = "NO IP UPDATE";
        for (String s : knownParams) {
            if (changed.contains(s)) {
                updateTimer.removeCallbacksAndMessages(null);
                updateTimer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        calcFromCache();
                    }
                }, 100);
                level = "updated IP EDITOR";
                break;
            }
        }
        return level;
    }


    private void buttonTouchSetup(Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {
            // Bounds of the button in its parent's coordinates, captured on ACTION_DOWN.
            Rect rect;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Touch coordinates are relative to the view, so adding its left and top
                        // puts them in the same parent coordinates as rect. Moving outside only
                        // undoes the dimming; nothing is fired.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // A release outside the button restores alpha and returns before both the
                        // action and the tick. A release inside plays the flash animation, then
                        // runs the action. fool.tick runs here and again inside buttonAction.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(1f);
                            return true;
                        } else {
                            Animation buttonTick = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            v.startAnimation(buttonTick);
                            v.setAlpha(1f);
                            buttonAction(but);
                        }
                        fool.tick();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Only Done writes the value, and it does so before closing. Cancel and the outside area just
     * close, so the edits in compo are not sent.
     */
    private void buttonAction(Button b) {
        fool.tick();
        if (b.equals(editip_cancelB)) {
            closeMe("CANCEL BUTTON");
        } else if (b.equals(editip_outsideButton)) {
            closeMe("OUTSIDE BUTTON");
        } else if (b.equals(editip_doneB)) {
            setIP();
            closeMe("DONE BUTTON");
        }
    }

    /**
     * Hides this fragment by its tag; the from argument is not used.
     */
    public void closeMe(String from) {
        fool.baseActivity.hideFragment(getTag(), true);
    }

    void setupPicker() {
        editip_foolpicker0.maxShowNum = 9;
        editip_foolpicker1.maxShowNum = 9;
        editip_foolpicker2.maxShowNum = 9;
        editip_foolpicker3.maxShowNum = 9;

        editip_foolpicker0.textMinAlpha = 0.7f;
        editip_foolpicker1.textMinAlpha = 0.7f;
        editip_foolpicker2.textMinAlpha = 0.7f;
        editip_foolpicker3.textMinAlpha = 0.7f;

        // These defaults exist only until didAppear replaces them on the first show.
        compo.clear();
        compo.put(0, 192);
        compo.put(1, 168);
        compo.put(2, 0);
        compo.put(3, 1);

        editip_foolpicker0.setOnTouchListener(new View.OnTouchListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN has no break, so a down touch raises isScrolling, cancels the
                // pending reset, and then schedules a new reset just as ACTION_UP does. Each touch
                // pushes the lowering of isScrolling to 1.8 s after the latest down or up.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        h.removeCallbacksAndMessages(null);
                    case MotionEvent.ACTION_UP:
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });
        editip_foolpicker0.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
            }
            @Override
            public void onScrollFinished(int index) {
                compo.put(0, index);
                refreshIP();
            }
        });

        editip_foolpicker1.setOnTouchListener(new View.OnTouchListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch timing as picker 0, with its own handler, so resets for different
                // pickers do not cancel each other.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        h.removeCallbacksAndMessages(null);
                    case MotionEvent.ACTION_UP:
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });
        editip_foolpicker1.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
            }
            @Override
            public void onScrollFinished(int index) {
                compo.put(1, index);
                refreshIP();
            }
        });

        editip_foolpicker2.setOnTouchListener(new View.OnTouchListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch timing as picker 0.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        h.removeCallbacksAndMessages(null);
                    case MotionEvent.ACTION_UP:
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });
        editip_foolpicker2.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
            }
            @Override
            public void onScrollFinished(int index) {
                compo.put(2, index);
                refreshIP();
            }
        });

        editip_foolpicker3.setOnTouchListener(new View.OnTouchListener() {
            Handler h = new Handler(Looper.getMainLooper());
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same touch timing as picker 0.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isScrolling = true;
                        h.removeCallbacksAndMessages(null);
                    case MotionEvent.ACTION_UP:
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        }, 1800);
                        break;
                }
                return false;
            }
        });
        editip_foolpicker3.setOnScrollChangedListener(new foolPicker.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
            }
            @Override
            public void onScrollFinished(int index) {
                compo.put(3, index);
                refreshIP();
            }
        });
    }
}
