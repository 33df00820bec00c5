/*
 * Shows the lens controls as four vertical sliders: iris, focal length, a spring-back power-zoom
 * rocker and focus. Values come from the fool.camUI parameter cache and are pulled into the views
 * by refreshNPZ. A refresh runs when updatedParams sees a watched parameter or when the fragment
 * is shown, and it is skipped while the fragment is hidden. Dragging a slider sets a pressed flag,
 * and the slider's listener then sends the value back through setRCP or setRCPforce. While that
 * flag is set, refreshes leave the thumb alone. Focus marks from fool.markFocusDict are drawn as
 * coloured bars and also change where the focus slider gives haptic ticks. onCreateView must bind
 * the views before seekbarSetup or refreshNPZ touch them.
 */
package com.belvalix.redcontrol.fragments;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lukelorusso.verticalseekbar.VerticalSeekBar;
import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.focusMark;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class npzFragment extends Fragment implements updateInterface {

    /**
     * Inflated in onCreateView; every view field below is looked up from it.
     */
    private ViewGroup mRootView;

    /**
     * Overlay that refreshNPZ shows whenever the cached APERTURE_CONTROL value is below 1, and
     * hides otherwise.
     */
    private ConstraintLayout npz_nolens;

    private ConstraintLayout npz_iris_group;
    private Button npz_iris_titleB;
    private Button npz_iris_valueB;
    private TextView npz_iris_maxLabel;
    private TextView npz_iris_minLabel;
    private ConstraintLayout npz_iris_border;
    private VerticalSeekBar npz_iris_seekbar;
    private ConstraintLayout npz_iris_sliderui;

    /**
     * True only between the iris slider's press and release listeners. While it is set, progress
     * changes are sent to the camera and refreshNPZ does not move the thumb.
     */
    boolean irispressed = false;
    /**
     * Progress at which the last iris tick fired. Starting at -100 puts it more than 10 away from
     * any progress in 0..100, so the first change after a press always ticks.
     */
    int oldIrisValueHaptic = -100;

    private ConstraintLayout npz_focal_group;
    private Button npz_focal_titleB;
    private Button npz_focal_valueB;
    private TextView npz_focal_maxLabel;
    private TextView npz_focal_minLabel;
    private ConstraintLayout npz_focal_border;
    private VerticalSeekBar npz_focal_seekbar;

    /**
     * Same press and tick bookkeeping as the iris pair, for the focal slider.
     */
    boolean focalPressed = false;
    int oldfocalValueHaptic = -100;

    private ConstraintLayout npz_zoom_group;
    private Button npz_zoom_titleB;
    private Button npz_zoom_valueB;
    private ConstraintLayout npz_zoom_line1;
    private ConstraintLayout npz_zoom_line2;
    private ConstraintLayout npz_zoom_border;
    private VerticalSeekBar npz_zoom_seekbar;

    /**
     * Same press and tick bookkeeping for the zoom rocker, whose tick step is 4 instead of 10.
     */
    boolean zoomPressed = false;
    int oldzoomValueHaptic = -100;

    /**
     * Index i holds the view for focus mark key i. refreshFocusColorMarks calls markList.get(key),
     * so every key in fool.markFocusDict must fall within 0..6.
     */
    private final ArrayList<ConstraintLayout> markList = new ArrayList<>();

    private ConstraintLayout npz_focus_group;
    private Button npz_focus_titleB;
    private Button npz_focus_valueB;
    private TextView npz_focus_maxLabel;
    private TextView npz_focus_minLabel;
    private ConstraintLayout npz_focus_border;
    private VerticalSeekBar npz_focus_seekbar;

    /**
     * Same bookkeeping for the focus slider. When focus marks exist, its tick counter is not used
     * or updated.
     */
    boolean focusPressed = false;
    int oldfocusValueHaptic = -100;

    /**
     * Parameter names that make updatedParams trigger a refresh. The order matters, because the
     * scan stops at the first name found.
     */
    String[] knownParams ={
            "APERTURE", "APERTURE_CONTROL" ,"APERTURE_LIST_MODE",
            "HAND_CONTROLLER_FOCUS_POS", "HAND_CONTROLLER_IRIS_POS",
            "LENS_FOCUS_DISTANCE", "FOCUS_DIST_DISPLAY_MODE",
            "AF_MODE", "AF_ENABLE",
            "EXPOSURE_ANGLE",
            "HAND_CONTROLLER_ZOOM_POS"
            , "LENS_POWER_ZOOM_CONTROL"
            ,"LENS_POWER_ZOOM_SUPPORT"
    };

    /**
     * Set only in onHiddenChanged. It starts false, so in this class refreshNPZ does nothing until
     * the fragment has been shown through a hidden-state change.
     */
    boolean isvisible = false;

    /**
     * Walks knownParams in order and returns at the first one in the update list. Several matching
     * names still cause one full refresh, and an empty list returns "NO UPDATE".
     */
    @Override
    public String updatedParams(@NonNull ArrayList<String> updatedparams) {
        for (String s:knownParams) {
            if ( updatedparams.contains(s)){
                // Logged only when AF_ENABLE is the first knownParams entry present. If, for
                // example, APERTURE is also in the list, the loop returns before reaching
                // AF_ENABLE.
                if (s.equals("AF_ENABLE"))fool.l("LENS AF CHANGED IN NPZ");
                refreshNPZ(updatedparams);
                return "OK NPZ ";
            }
        }
        return "NO UPDATE";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = (ViewGroup) inflater.inflate(R.layout.square_npz, container, false);

        npz_nolens = mRootView.findViewById(R.id.npz_nolens);

        //IRIS VIEWS SETUP
        npz_iris_group = mRootView.findViewById(R.id.npz_iris_group);
        npz_iris_titleB = mRootView.findViewById(R.id.npz_iris_titleB);
        npz_iris_valueB = mRootView.findViewById(R.id.npz_iris_valueB);
        npz_iris_maxLabel = mRootView.findViewById(R.id.npz_iris_maxLabel);
        npz_iris_minLabel = mRootView.findViewById(R.id.npz_iris_minLabel);
        npz_iris_border = mRootView.findViewById(R.id.npz_iris_border);
        npz_iris_seekbar = mRootView.findViewById(R.id.npz_iris_seekbar);
        npz_iris_sliderui = mRootView.findViewById(R.id.npz_iris_sliderui);

        // Title and value buttons share one touch handler, but buttonAction only acts on the iris
        // pair. The focal, zoom and focus buttons get press feedback and a tick only.
        buttonTouchSetup(npz_iris_titleB);
        buttonTouchSetup(npz_iris_valueB);

        //FOCAL VIEWS SETUP
        npz_focal_group = mRootView.findViewById(R.id.npz_focal_group);
        npz_focal_titleB = mRootView.findViewById(R.id.npz_focal_titleB);
        npz_focal_valueB = mRootView.findViewById(R.id.npz_focal_valueB);
        npz_focal_maxLabel = mRootView.findViewById(R.id.npz_focal_maxLabel);
        npz_focal_minLabel = mRootView.findViewById(R.id.npz_focal_minLabel);
        npz_focal_border = mRootView.findViewById(R.id.npz_focal_border);
        npz_focal_seekbar = mRootView.findViewById(R.id.npz_focal_seekbar);

        buttonTouchSetup(npz_focal_titleB);
        buttonTouchSetup(npz_focal_valueB);

        //ZOOM VIEWS SETUP
        npz_zoom_group = mRootView.findViewById(R.id.npz_zoom_group);
        npz_zoom_titleB = mRootView.findViewById(R.id.npz_zoom_titleB);
        npz_zoom_valueB = mRootView.findViewById(R.id.npz_zoom_valueB);
        npz_zoom_line1 = mRootView.findViewById(R.id.npz_zoom_line1);
        npz_zoom_line2 = mRootView.findViewById(R.id.npz_zoom_line2);
        npz_zoom_border = mRootView.findViewById(R.id.npz_zoom_border);
        npz_zoom_seekbar = mRootView.findViewById(R.id.npz_zoom_seekbar);

        buttonTouchSetup(npz_zoom_titleB);
        buttonTouchSetup(npz_zoom_valueB);

        // Starts the rocker at 50, the midpoint of the 0..100 progress range that the zoom
        // listener maps onto a speed of -12..12.
        npz_zoom_seekbar.setProgress(50);


        //FOCUS VIEWS SETUP
        npz_focus_group = mRootView.findViewById(R.id.npz_focus_group);
        npz_focus_titleB = mRootView.findViewById(R.id.npz_focus_titleB);
        npz_focus_valueB = mRootView.findViewById(R.id.npz_focus_valueB);
        npz_focus_maxLabel = mRootView.findViewById(R.id.npz_focus_maxLabel);
        npz_focus_minLabel = mRootView.findViewById(R.id.npz_focus_minLabel);
        npz_focus_border = mRootView.findViewById(R.id.npz_focus_border);
        npz_focus_seekbar = mRootView.findViewById(R.id.npz_focus_seekbar);

        buttonTouchSetup(npz_focus_titleB);
        buttonTouchSetup(npz_focus_valueB);

        //FOCUS MARK VIEWS
        ConstraintLayout mk0 = mRootView.findViewById(R.id.npz_focusmark_0);
        ConstraintLayout mk1 = mRootView.findViewById(R.id.npz_focusmark_1);
        ConstraintLayout mk2 = mRootView.findViewById(R.id.npz_focusmark_2);
        ConstraintLayout mk3 = mRootView.findViewById(R.id.npz_focusmark_3);
        ConstraintLayout mk4 = mRootView.findViewById(R.id.npz_focusmark_4);
        ConstraintLayout mk5 = mRootView.findViewById(R.id.npz_focusmark_5);
        ConstraintLayout mk6 = mRootView.findViewById(R.id.npz_focusmark_6);

        // Cleared first so that a recreated view does not append seven more entries. Otherwise
        // index i would no longer line up with mark key i.
        markList.clear();
        markList.add(mk0);
        markList.add(mk1);
        markList.add(mk2);
        markList.add(mk3);
        markList.add(mk4);
        markList.add(mk5);
        markList.add(mk6);

        // Must come after every slider and label field is assigned, since the listeners it
        // registers reference those fields.
        seekbarSetup();

        return mRootView;
    }

    /**
     * Positions of the currently set focus marks, rebuilt on each refreshFocusColorMarks call. The
     * focus progress listener reads it to decide where to tick.
     */
    ArrayList<Float> marks = new ArrayList<>();

    /**
     * Shows or hides each mark view to match fool.markFocusDict, colours and places the set ones,
     * and rebuilds marks from them.
     */
    public void refreshFocusColorMarks(){
        marks.clear();
        for (int key:fool.markFocusDict.keySet()
        ) {
            focusMark fm = fool.markFocusDict.get(key);
            // The dictionary key is used directly as the list index.
            ConstraintLayout markLayout = markList.get(key);
            if (fm.isSet){
                markLayout.setVisibility(View.VISIBLE);
                markLayout.setBackgroundColor(fm.col);
                // The focus listener compares 100*val with progress in 0..100, so val is treated
                // as a fraction where 1.0 lines up with progress 100.
                marks.add(fm.val);
                ConstraintLayout.LayoutParams param1 =(ConstraintLayout.LayoutParams) markLayout.getLayoutParams();
                // The bias is inverted so that a higher value sits higher. For example, val 0.25
                // gives bias 0.75, which places the bar three quarters of the way down.
                param1.verticalBias = 1 - fm.val;
                markLayout.setLayoutParams(param1);
            }else {
                markLayout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Refreshes with an empty change list; onHiddenChanged calls it when the fragment is shown.
     */
    public void refreshNPZ(){
        refreshNPZ(new ArrayList<>());
    }


    /**
     * Redraws the whole panel from the cache, whichever parameters actually changed.
     */
    public void refreshNPZ(ArrayList<String> updatedParams) {

        // Skips the refresh while the fragment is hidden or has not yet been shown.
        if (!isvisible){
            return;
        }

        if ( fool.camUI.getCache("APERTURE_CONTROL").val < 1 ){
            npz_nolens.setVisibility(View.VISIBLE);
        }else{
            npz_nolens.setVisibility(View.GONE);
        }
        //IRIS PANEL
        //seekbar输入值
        int irisvalue = fool.camUI.getCache("HAND_CONTROLLER_IRIS_POS").val;
        // While the user holds the thumb, the cached position is not applied, so a lagging camera
        // echo cannot pull the thumb away from the finger.
        if (!irispressed) {
            // Maps the cached 0..65535 position onto 0..100 progress. For example, 32768 becomes
            // 50 after the int cast.
            int realvalue1 = (int) fool.normalize((float) irisvalue, 0.0f, 65535.0f, 0.0f, 100.0f);
            npz_iris_seekbar.setProgress(realvalue1);
        }
        //LABELS
        npz_iris_valueB.setText(fool.camUI.getCache("APERTURE").decorated_str());
        ArrayList<listItem> li =fool.camUI.getCache("APERTURE").listDict;
        // Treats the last list entry as the minimum label and the first as the maximum. With fewer
        // than two entries, both labels keep their previous text.
        if (li.size()>1){
            npz_iris_minLabel.setText(fool.camUI.getCache("APERTURE").decorated(li.get(li.size()-1).str));
            npz_iris_maxLabel.setText(fool.camUI.getCache("APERTURE").decorated(li.get(0).str));
        }
        //FOCAL LENGTH
        //seekbar输入值
        int zoomvalue = fool.camUI.getCache("HAND_CONTROLLER_ZOOM_POS").val;
        // The focal slider shows and sends HAND_CONTROLLER_ZOOM_POS, while its value button shows
        // LENS_FOCAL_LENGTH.
        if (!focalPressed){
            int realvalue1 = (int) fool.normalize((float) zoomvalue, 0.0f, 65535.0f, 0.0f, 100.0f);
            npz_focal_seekbar.setProgress(realvalue1);
        }
        //LABELS
        npz_focal_valueB.setText(fool.camUI.getCache("LENS_FOCAL_LENGTH").decorated_str());

        // One check gates both the focal and the zoom groups. Without zoom support, both are
        // dimmed to 30%, their buttons are disabled and their sliders stop taking taps or thumb
        // drags.
        if(fool.camUI.zoomSupported()){
            //HAVE ZOOM
            npz_focal_group.setAlpha(1.0f);
            npz_focal_titleB.setEnabled(true);
            npz_focal_valueB.setEnabled(true);
            npz_focal_seekbar.setClickToSetProgress(true);
            npz_focal_seekbar.setUseThumbToSetProgress(true);
            npz_zoom_group.setAlpha(1.0f);
            npz_zoom_titleB.setEnabled(true);
            npz_zoom_valueB.setEnabled(true);
            npz_zoom_seekbar.setClickToSetProgress(true);
            npz_zoom_seekbar.setUseThumbToSetProgress(true);

        }else {
            //NO ZOOM
            npz_focal_group.setAlpha(.3f);
            npz_focal_valueB.setEnabled(false);
            npz_focal_titleB.setEnabled(false);
            npz_focal_seekbar.setClickToSetProgress(false);
            npz_focal_seekbar.setUseThumbToSetProgress(false);
            npz_zoom_group.setAlpha(.3f);
            npz_zoom_valueB.setEnabled(false);
            npz_zoom_titleB.setEnabled(false);
            npz_zoom_seekbar.setClickToSetProgress(false);
            npz_zoom_seekbar.setUseThumbToSetProgress(false);
        }


        //FOCUS PANEL
        //seekbar输入值
        int focusvalue = fool.camUI.getCache("HAND_CONTROLLER_FOCUS_POS").val;
        if (!focusPressed){
            int realvalue1 = (int) fool.normalize((float) focusvalue, 0.0f, 65535.0f, 0.0f, 100.0f);
            npz_focus_seekbar.setProgress(realvalue1);
        }
        //LABELS
        npz_focus_valueB.setText(fool.camUI.getCache("LENS_FOCUS_DISTANCE").decorated_str());

        // Runs last, so the marks list that the focus listener reads matches the dictionary as of
        // this refresh.
        refreshFocusColorMarks();
    }

    /**
     * Each slider gets three listeners. Press sets its flag and shows the active look, progress
     * sends values while the flag is set, and release clears the flag and restores the idle look.
     */
    public void seekbarSetup() {

        npz_iris_seekbar.setOnProgressChangeListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // refreshNPZ moves this thumb only while irispressed is false, so its own
                // setProgress calls are never sent back to the camera here.
                if (irispressed){
                    // Maps 0..100 progress back to 0..65535. For example, progress 50 gives 32767
                    // after the int cast.
                    int realvalue1 = (int) fool.normalize((float)integer, 0.0f, 100.0f, 0.0f, 65535.0f);
                    fool.camUI.setRCP("HAND_CONTROLLER_IRIS_POS", realvalue1);
                    // At either end stop, a CONFIRM haptic plays, but only on API 30 and later,
                    // where that constant is available. Resetting the counter there keeps the step
                    // check just below from also ticking at the stop.
                    if (integer == 100 || integer ==0){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            oldIrisValueHaptic = integer;
                            npz_iris_group.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                        }
                    }
                    // Ticks each time the thumb moves more than 10 steps from the last tick.
                    // Starting from 0, the ticks come at 11, then 22, and so on.
                    if (Math.abs(integer -oldIrisValueHaptic) >10){
                        oldIrisValueHaptic = integer;
                        npz_iris_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                    }

                }
                return null;
            }
        });

        npz_iris_seekbar.setOnPressListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // The thumb drawable switches while held and is switched back in the release
                // listener.
                npz_iris_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_w ));
                npz_iris_border.setVisibility(View.VISIBLE);
                npz_iris_maxLabel.setVisibility(View.VISIBLE);
                npz_iris_minLabel.setVisibility(View.VISIBLE);
                irispressed = true;
                npz_iris_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                return null;
            }
        });

        npz_iris_seekbar.setOnReleaseListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_iris_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_y ));
                npz_iris_border.setVisibility(View.INVISIBLE);
                npz_iris_maxLabel.setVisibility(View.INVISIBLE);
                npz_iris_minLabel.setVisibility(View.INVISIBLE);
                // Clearing the flag lets the next refresh snap the thumb to the camera's reported
                // position.
                irispressed = false;
                return null;
            }
        });

        npz_focal_seekbar.setOnProgressChangeListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (focalPressed){
                    int realvalue1 = (int) fool.normalize((float)integer, 0.0f, 100.0f, 0.0f, 65535.0f);
                    // The focal slider writes the zoom position parameter, on the same 0..65535
                    // scale as the iris slider.
                    fool.camUI.setRCP("HAND_CONTROLLER_ZOOM_POS", realvalue1);
                    if (integer == 100 || integer ==0){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            oldfocalValueHaptic = integer;
                            npz_focal_group.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                        }
                    }
                    if (Math.abs(integer -oldfocalValueHaptic) >10){
                        oldfocalValueHaptic = integer;
                        npz_focal_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                    }

                }
                return null;
            }
        });

        // Unlike iris and focus, the focal press shows only the border and no min/max labels.
        npz_focal_seekbar.setOnPressListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_focal_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_w ));
                npz_focal_border.setVisibility(View.VISIBLE);
                focalPressed = true;
                npz_focal_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                return null;
            }
        });

        npz_focal_seekbar.setOnReleaseListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_focal_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_y ));
                npz_focal_border.setVisibility(View.INVISIBLE);
                focalPressed = false;
                return null;
            }
        });

        npz_focus_seekbar.setOnProgressChangeListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // Sends HAND_CONTROLLER_FOCUS_POS only while the focus thumb is held.
                if (focusPressed){
                    int realvalue1 = (int) fool.normalize((float)integer, 0.0f, 100.0f, 0.0f, 65535.0f);
                    fool.camUI.setRCP("HAND_CONTROLLER_FOCUS_POS", realvalue1);
                    if (integer == 100 || integer ==0){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            oldfocusValueHaptic = integer;
                            npz_focus_group.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                        }
                    }
                    //SPECIAL HAPTIC
                    if (marks.size() > 0 ){
                        //IF EXIST MARKS LOOP CHECK ALL MARKS
                        for (float m:marks) {
                            if (Math.abs(integer - (100*m)) < 1 ){
                                npz_focus_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                            }
                        }
                    }else{
                        // With no marks, the slider falls back to a tick every time it moves more
                        // than 10 steps.
                        if (Math.abs(integer - oldfocusValueHaptic) > 10){
                            oldfocusValueHaptic = integer;
                            npz_focus_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                        }
                    }
                }
                return null;
            }
        });

        npz_focus_seekbar.setOnPressListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                // Shows the focus border and the min/max labels while the thumb is held. The
                // release listener hides them again.
                npz_focus_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_w ));
                npz_focus_border.setVisibility(View.VISIBLE);
                npz_focus_maxLabel.setVisibility(View.VISIBLE);
                npz_focus_minLabel.setVisibility(View.VISIBLE);
                focusPressed = true;
                npz_focus_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                return null;
            }
        });

        npz_focus_seekbar.setOnReleaseListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_focus_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_y ));
                npz_focus_border.setVisibility(View.INVISIBLE);
                npz_focus_maxLabel.setVisibility(View.INVISIBLE);
                npz_focus_minLabel.setVisibility(View.INVISIBLE);
                focusPressed = false;
                return null;
            }
        });


        npz_zoom_seekbar.setOnProgressChangeListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                if (zoomPressed){
                    // Turns rocker progress into a signed speed. Progress 0 gives -12, 75 gives 6
                    // and 100 gives 12. The label shows "SPEED +6", and negative values carry
                    // their own minus sign.
                    int realvalue1 = (int) fool.normalize((float)integer, 0.0f, 100.0f, -12.0f, 12.0f);
                    npz_zoom_valueB.setText("SPEED "+(realvalue1>0?"+":"")+realvalue1);
                    // Sent through setRCPforce on every change while held.
                    fool.camUI.setRCPforce("LENS_POWER_ZOOM_CONTROL", realvalue1);

                    if (integer == 100 || integer ==0){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            oldzoomValueHaptic = integer;
                            npz_zoom_group.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
                        }
                    }
                    // The zoom rocker ticks every more than 4 steps, more often than the other
                    // sliders.
                    if (Math.abs(integer -oldzoomValueHaptic) >4){
                        oldzoomValueHaptic = integer;
                        npz_zoom_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                    }

                }
                return null;
            }
        });

        npz_zoom_seekbar.setOnPressListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_zoom_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_wide_y ));
                npz_zoom_border.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.npz_rocker_border_w ));
                // The speed shown at press is computed on a -13..13 scale, so pressing at progress
                // 100 shows SPEED +13. Nothing is sent to the camera until the progress listener
                // fires.
                int realvalue1 = (int) fool.normalize((float)integer, 0.0f, 100.0f, -13.0f, 13.0f);
                npz_zoom_valueB.setText("SPEED "+(realvalue1>0?"+":"")+realvalue1);
                // Both centre lines use the dark colour while the rocker is held and go back to
                // yellow on release.
                npz_zoom_line1.setBackgroundColor(fool.cx.darkfool50p);
                npz_zoom_line2.setBackgroundColor(fool.cx.darkfool50p);
                zoomPressed = true;
                npz_zoom_group.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                return null;
            }
        });

        npz_zoom_seekbar.setOnReleaseListener(new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer integer) {
                npz_zoom_seekbar.setThumbPlaceholderDrawable(ContextCompat.getDrawable(fool.context, R.drawable.npz_thumb_wide_w ));
                npz_zoom_border.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.npz_rocker_border_y ));
                npz_zoom_line1.setBackgroundColor(fool.cx.nyellow);
                npz_zoom_line2.setBackgroundColor(fool.cx.nyellow);

                npz_zoom_valueB.setText("");
                // The flag is cleared before the thumb is recentred, so the progress listener does
                // not send the recentring movement as a speed. The explicit 0 below then stops the
                // zoom.
                zoomPressed = false;
                // Springs the rocker back to centre and stops the zoom.
                npz_zoom_seekbar.setProgress(50);
                fool.camUI.setRCPforce("LENS_POWER_ZOOM_CONTROL", 0);
                return null;
            }
        });



    }

    /**
     * Gives a button press feedback. The view dims on touch down, returns to full alpha if the
     * finger leaves it, and on a release inside its bounds plays an animation, runs buttonAction
     * and ticks.
     */
    private void buttonTouchSetup(Button target) {
        target.setOnTouchListener(new View.OnTouchListener() {

            // Each button gets its own listener instance, so every button keeps its own bounds.
            private Rect rect = new Rect(0,0,0,0);

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setAlpha(0.7f); //深色背压
                        // Bounds are stored in parent coordinates, so later touch points, which
                        // are relative to the view, are shifted by left and top before the
                        // contains check.
                        this.rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!rect.contains(
                                view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {
                                view.setAlpha(1.0f);
                                return true;
                        }
                        // A move that stays inside the bounds is left unconsumed and keeps the
                        // dimmed alpha.
                        return false;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Lifting outside the stored bounds cancels the action and only restores
                        // alpha.
                        if (!rect.contains(
                                view.getLeft() + (int) motionEvent.getX(),
                                view.getTop() + (int) motionEvent.getY())) {
                                view.setAlpha(1.0f);
                        }else{
                            view.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            view.setAlpha(1.0f);
                            buttonAction(target);
                            fool.tick();
                        }
                        return true;
                    }
                }
                // Any other action, such as a second pointer or a cancel, falls through and
                // returns false.
                return false;
            }
        });
    }

    /**
     * Buttons are matched by identity. Both iris buttons open the APERTURE editor, and any other
     * button does nothing here.
     */
    private void buttonAction(Button target){
        if (target.equals(npz_iris_titleB)){
            //打开菜单，name aperture
            fool.camUI.openEditor("APERTURE");
            return;
        }
        if (target.equals(npz_iris_valueB)){
            //打开菜单，name aperture
            fool.camUI.openEditor("APERTURE");
            return;
        }
    }

    /**
     * Called when the fragment is shown or hidden. The flag is set before refreshNPZ runs, so that
     * refresh is not skipped by its own visibility check.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden){
            isvisible = true;
            refreshNPZ();
        }else {
            isvisible = false;
        }
    }

}
