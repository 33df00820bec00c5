/*
 * Drives one of three camera settings (lens focus, iris, or exposure angle) from a touch rotary
 * knob, and keeps the knob in step with values reported back by the camera. A drag is turned into
 * a continuous angle, mapped through updateAngleMain onto the current mode's min..max span, scaled
 * to the camera's integer range and sent with fool.camUI.setRCP only when it changed. Camera
 * updates arrive through updatedParams, and refreshLens moves the knob to match unless a drag or
 * rack is in progress (rotaryDown, isRacking, isMoving). Tapping a set marker starts a rack:
 * target values are precomputed along a spline curve and a main-thread Handler feeds one per tick
 * back through setKnobValue01.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.focusMark;
import com.belvalix.redcontrol.UIblocks.focus_whitedisc;
import com.belvalix.redcontrol.mains.bLayouts;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

/**
 * Registered as an updateInterface, so updatedParams is the entry point for camera parameter
 * changes.
 */
public class lensFragment extends Fragment implements updateInterface {
    int num = 0;
    /**
     * Parameter names that make updatedParams refresh the lens view; any other name is ignored.
     */
    String[] knownParams = {"APERTURE", "APERTURE_CONTROL", "APERTURE_LIST_MODE", "HAND_CONTROLLER_FOCUS_POS", "HAND_CONTROLLER_IRIS_POS", "LENS_FOCUS_DISTANCE", "FOCUS_DIST_DISPLAY_MODE", "AF_MODE", "AF_ENABLE", "EXPOSURE_ANGLE"};
    boolean hasParams = true;
    boolean isLoaded = false;
    /**
     * 1 means clockwise, 0 the reverse; setupTouch turns it into a sign with direction*2-1, giving
     * +1 or -1.
     */
    public int direction = 1;
    /**
     * Full knob turns that span min..max; the angle range is 360*rotations, so 2 gives 0..720
     * degrees.
     */
    public int rotations = 2;
    /**
     * Current position on a 0..1 scale, shared by refresh, drag and rack code.
     */
    public float lens01value = 0.0f;
    /**
     * Rack timer ticks per second; the Handler delay is 1000/freq, so 20 gives 50 ms per step.
     */
    float freq = 20.0f;
    /**
     * Last value sent to the camera; execute skips a send that would repeat it.
     */
    int lastHCvalSent = 0;
    boolean isRacking = false;
    /**
     * Value waiting to be sent; -1 means none, and execute only sends values of 0 or more.
     */
    int newestHCval = 0;
    /**
     * Per-mode limits on the 0..1 scale; the whole knob turn is stretched over min..max of the
     * current mode.
     */
    float minFocus = 0.0f;
    float maxFocus = 1.0f;
    float minIris = 0.0f;
    float maxIris = 1.0f;
    float minShutter = 0.0f;
    float maxShutter = 1.0f;
    /**
     * 0 focus, 1 iris, 2 shutter; it directly indexes the arrays in getModeColor and getModeName,
     * so it must stay in 0..2.
     */
    public int controlMode = 0;
    int previousMode = 0;
    /**
     * Full scale of the camera value: 65535 for focus and iris, 360000 for exposure angle, set in
     * setMode.
     */
    float multiplier = 65535.0f;
    /**
     * True from touch down until doRotaryUp runs; while set, refreshes do not move the knob and
     * setHCvalue accepts values.
     */
    boolean rotaryDown = false;
    boolean isMoving = false;
    float w = 0.0f;
    float wd = 0.0f;
    /**
     * Camera parameter that knob values are written to and read from; it follows controlMode.
     */
    String paramHC = "HAND_CONTROLLER_FOCUS_POS";
    private float rotaryKnob_value = 0.0f;
    /**
     * Quadrant of the latest and previous touch; getAngle compares them to add or remove 360
     * degrees when the finger crosses the top.
     */
    private int quadrant = 0;
    private int prevQuadrant = -1;
    private float addToAngle = 0.0f;
    /**
     * Touch angle and knob angle captured at ACTION_DOWN; later moves rotate the knob by the angle
     * travelled since then.
     */
    private float downOffsetAngle = 0.0f;
    private float downRefAngle = 0.0f;
    private float distCenter = 0.0f;
    private float rotaryKnobAngle = 0.0f;
    private float my360Angle = 180.0f;
    private int my65Value;
    private float oldmul;
    private ConstraintLayout lens_main;
    private ConstraintLayout lens_root;
    private ConstraintLayout noLens;
    private ViewGroup mRootView;
    private TextView lens_nolenslabel;
    private TextView distanceLabel;
    private Button modeButton;
    private Button overlayButton;
    private Button AFstartButton;
    private Button AFstopButton;
    private Button lens_shuttermode;
    private Button rackStopButton;
    private Button lens_nobutton;
    private ProgressBar focusProgress;
    private ProgressBar rackProgress;
    private canvasImageMaker rackCurveView;
    private ConstraintLayout touchKnob;
    private ImageView rotaryKnob;
    private float touchW;
    private float touchC;
    private focus_whitedisc whiteDisc;
    private focus_whitedisc whitedisc_above;
    /**
     * Target 0..1 values for the running rack, one per timer tick, with the starting position left
     * out.
     */
    private ArrayList<Float> rackSteps;
    private int rackCurrStep;
    private Handler rackTimer;

    /**
     * Returns after the first known key it finds, so the refresh runs once however many known keys
     * arrive. An AF_ENABLE change re-runs checkMode so the current mode is checked again against
     * what the lens allows.
     */
    @Override
    public String updatedParams(ArrayList<String> params) {
        for (String key : knownParams) {
            if (params.contains(key)) {
                if (key.equals("AF_ENABLE")) checkMode(controlMode);


                refreshLens(params);
                setOverlay();

                return "OK DISC ";
            }
        }
        return "NO UPDATE";
    }

    /**
     * Wires every view once; the rack Handler made here lives for as long as the view does and is
     * the only driver of rackExe.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.square_lens, container, false);
        lens_root = mRootView.findViewById(R.id.lens_root);
        lens_main = mRootView.findViewById(R.id.lens_main);
        whiteDisc = mRootView.findViewById(R.id.lens_whitedisc);
        whitedisc_above = mRootView.findViewById(R.id.lens_whitedisc_above);
        rotaryKnob = mRootView.findViewById(R.id.lens_knob);
        touchKnob = mRootView.findViewById(R.id.touchKnob);

        modeButton = mRootView.findViewById(R.id.lens_modeB);
        overlayButton = mRootView.findViewById(R.id.lens_overlayB);
        AFstartButton = mRootView.findViewById(R.id.lens_AFstart);
        AFstopButton = mRootView.findViewById(R.id.lens_AFstop);
        focusProgress = mRootView.findViewById(R.id.lens_progress);
        rackCurveView = mRootView.findViewById(R.id.lens_curveview);
        rackProgress = mRootView.findViewById(R.id.lens_rackprogress);
        distanceLabel = mRootView.findViewById(R.id.lens_label);
        rackStopButton = mRootView.findViewById(R.id.lens_rackstopB);
        noLens = mRootView.findViewById(R.id.lens_nocontrol);
        lens_nolenslabel = mRootView.findViewById(R.id.lens_nolenslabel);
        lens_nobutton = mRootView.findViewById(R.id.lens_nobutton);
        lens_shuttermode = mRootView.findViewById(R.id.lens_shuttermode);

        buttonTouchSetup(modeButton);
        buttonTouchSetup(overlayButton);
        buttonTouchSetup(AFstartButton);
        buttonTouchSetup(AFstopButton);
        buttonTouchSetup(lens_nobutton);
        buttonTouchSetup(lens_shuttermode);

        // Touching the stop button halts the rack and hands the same event to the knob, so the
        // touch can carry on into turning it; returning false leaves the event unconsumed.
        rackStopButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                fool.tick();
                rotaryPressed();
                touchKnob.dispatchTouchEvent(motionEvent);
                return false;
            }
        });

        distanceLabel.setTypeface(fool.fbold);
        lens_nolenslabel.setTypeface(fool.fbold);

        setupTouch();

        // Each message runs one rack step and schedules the next, so the loop stops on its own
        // once isRacking is false.
        rackTimer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) { if (isRacking) { rackExe(); rackTimer.sendEmptyMessageDelayed(1, (long) (1000 / freq)); } }
        };

        return mRootView;
    }

    /**
     * Values outside 0..1 are dropped; a value outside the current min..max maps to an angle
     * outside the knob range, which updateAngleMain clamps.
     */
    public void setKnobValue01(float withscaledVal01, String from) {
        if (withscaledVal01 < 0 || withscaledVal01 > 1) return;

        updateAngleMain(scaledValToAngleScaled(withscaledVal01), "SET KNOB VAL " + from);
    }

    /**
     * The AF buttons are shown only in focus mode and only when the cached AF_ENABLE value is 1.
     */
    public void setOverlay() {
        overlayButton.setVisibility(controlMode == 0 ? View.VISIBLE : View.INVISIBLE);
        AFstartButton.setVisibility(controlMode == 0 ? View.VISIBLE : View.INVISIBLE);
        AFstopButton.setVisibility(controlMode == 0 ? View.VISIBLE : View.INVISIBLE);

        if (controlMode == 0 && fool.camUI.getCache("AF_ENABLE").val != 1) {
            overlayButton.setVisibility(View.INVISIBLE);
            AFstartButton.setVisibility(View.INVISIBLE);
            AFstopButton.setVisibility(View.INVISIBLE);
        }

        // The overlay button label shows the stored previewAF choice, which defaults to on.
        if (fool.preferences.getBoolean("previewAF", true)) {
            overlayButton.setText("AF BOX"); overlayButton.setTextColor(fool.cx.green);
        } else {
            overlayButton.setText("BOX OFF"); overlayButton.setTextColor(fool.cx.darkfoolGray020);
        }
    }

    /**
     * Counts markers whose isSet flag is on, looking them up by keys 0 through size-1, the ids
     * resetMarks creates.
     */
    private int hasMarks() {
        int k = 0;
        for (int i = 0; i < getmarkers("has ?").size(); i++) { if (getmarkers("has 2 ?").get(i).isSet) k++; }

        return k;
    }

    /**
     * isMoving is cleared first so doRotaryUp drops rotaryDown at once instead of waiting for a
     * delayed release. paramHC and multiplier change before refreshLens, so the knob reloads from
     * the new mode's parameter.
     */
    private void setMode(int newmode) {
        int old = controlMode;
        fool.tick();
        controlMode = newmode;
        isMoving = false;

        doRotaryUp();
        setOverlay();

        modeButton.setText(getModeName(controlMode));
        modeButton.setTextColor(getModeColor());

        if (controlMode == 0) {
            multiplier = 65535.0f;
            paramHC = "HAND_CONTROLLER_FOCUS_POS";
            progressColor(getModeColor());
            lens_root.setBackgroundColor(fool.cx.blak);
        } else if (controlMode == 1) {
            multiplier = 65535.0f;
            paramHC = "HAND_CONTROLLER_IRIS_POS";
            progressColor(fool.cx.lightGray);
            lens_root.setBackgroundColor(fool.cx.darkfoolGray005);
        } else if (controlMode == 2) {
            // Exposure angle uses a larger full scale than the lens positions.
            multiplier = 360000;
            paramHC = "EXPOSURE_ANGLE";
            progressColor(fool.cx.lightGray);
            lens_root.setBackgroundColor(fool.cx.darkfoolGray010);
            // Switches the camera's shutter display to mode 1 when it is not already set to it.
            if ((int)fool.camUI.getCache("SHUTTER_DISPLAY_MODE").val != 1)  fool.camUI.setRCP("SHUTTER_DISPLAY_MODE", 1, true);
        }

        // Each mode has its own marker map; an empty one gets the default seven markers.
        if (getmarkers("reset ?").size() == 0) resetMarks("reset in mode");

        refreshLens();
        traceWhite();

        // Button rows are rebuilt only on a real mode change, and only while topMode is 706.
        if (old != controlMode && fool.topMode == 706) {
            bLayouts.lensButtons();
            fool.camUI.refreshButtons("lens wheel mode");
        }
    }

    /**
     * Indexed by controlMode: orange focus, gold iris, deep blue shutter.
     */
    public int getModeColor() {
        int[] colors = {fool.cx.orange, fool.cx.gold, fool.cx.deepblue};
        return colors[controlMode];
    }

    /**
     * The name comes from controlMode; amode is not read.
     */
    public String getModeName(int amode) {
        String[] mode = {"FOCUS", "IRIS", "SHUTTER"};
        return mode[controlMode];
    }

    /**
     * Any mode other than 0 or 1 falls through to the shutter limits.
     */
    public float getMin() {
        if (controlMode == 0) {
            return minFocus;
        } else if (controlMode == 1) {
            return minIris;
        } else {
            return minShutter;
        }
    }

    /**
     * Stores only for modes 0 to 2; other values leave every limit unchanged.
     */
    public void setMin(float set) {
        if (controlMode == 0) {
            minFocus = set;
        } else if (controlMode == 1) {
            minIris = set;
        } else if (controlMode == 2) {
            minShutter = set;
        }
    }

    public float getMax() {
        if (controlMode == 0) {
            return maxFocus;
        } else if (controlMode == 1) {
            return maxIris;
        } else {
            return maxShutter;
        }
    }

    public void setMax(float set) {
        if (controlMode == 0) {
            maxFocus = set;
        } else if (controlMode == 1) {
            maxIris = set;
        } else if (controlMode == 2) {
            maxShutter = set;
        }
    }


    /**
     * The map is picked by controlMode; cmode is not read. The maps live on fool, so they are
     * shared beyond this fragment.
     */
    public HashMap<Integer, focusMark> getMarkers(int cmode) {
        if (controlMode == 0) {
            return fool.markFocusDict;
        } else if (controlMode == 1) {
            return fool.markIrisDict;
        } else {
            return fool.markShutterDict;
        }
    }

    /**
     * The string is only a label; the result is always the current mode's map.
     */
    public HashMap<Integer, focusMark> getmarkers(String l) { return getMarkers(controlMode); }

    public int getMode() { return getMode(controlMode); }

    /**
     * Returns m in both branches.
     */
    public int getMode(int m) {
        if (m == controlMode) {
            return controlMode;
        } else {
            return m;
        }
    }

    /**
     * Speed is the rack length in seconds, stored per mode under rackSpeed_ plus the mode number,
     * default 3; at freq 20 that is 60 ticks.
     */
    public float getRackSpeed(int m) { return fool.preferences.getFloat("rackSpeed_" + getMode(m),  3); }

    /**
     * Index into fool.rackCurves(), stored per mode, default 0.
     */
    public int getCurve(int m) {
        return fool.preferences.getInt("rackCurve_" + getMode(m),  0);
    }

    public void setRackSpeed(float val, int m) {
        fool.prefs_float("rackSpeed_" + getMode(m), val);
    }

    public void setCurve(int val, int m) {

        fool.prefs_int("rackCurve_" + getMode(m), val);
    }

    /**
     * Tints layer 1 of the bar's LayerDrawable with SRC_IN, which needs a progress drawable with
     * at least two layers.
     */
    public void progressColor(int withColor) {
        Drawable scrubDrawable = ((LayerDrawable) focusProgress.getProgressDrawable()).getDrawable(1);
        scrubDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(withColor, BlendModeCompat.SRC_IN));
    }

    public void rackProgressColor(int withColor) {
        Drawable scrubDrawable = ((LayerDrawable) rackProgress.getProgressDrawable()).getDrawable(1);
        scrubDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(withColor, BlendModeCompat.SRC_IN));
    }

    public void refreshLens() { refreshLens(new ArrayList<>()); }

    /**
     * The params list is not read; callers pass camera updates or nothing.
     */
    public void refreshLens(ArrayList<String> params) {
        int hasNoLensValue = noLens.getVisibility();

        // The no-lens panel is hidden when AF or aperture control is available, or in shutter
        // mode, which needs neither; buttons refresh only when the panel actually changes
        // visibility.
        if (fool.camUI.getCache("AF_ENABLE").is_enabled || fool.camUI.getCache("APERTURE_CONTROL").val == 1 || controlMode == 2) {

            if (hasNoLensValue == View.VISIBLE) { noLens.setVisibility(View.GONE); fool.camUI.refreshButtons("HAS AF"); }
            // Drops out of a mode the lens can no longer serve: focus without AF goes to iris,
            // iris without aperture control goes to focus. setMode calls refreshLens again.
            if (!fool.camUI.getCache("AF_ENABLE").is_enabled && controlMode == 0) setMode(1);
            if (fool.camUI.getCache("APERTURE_CONTROL").val != 1 && controlMode == 1) setMode(0);

        } else { if (hasNoLensValue != View.VISIBLE) { noLens.setVisibility(View.VISIBLE);  fool.camUI.refreshButtons("NO AF AP"); } }


        // Camera values move the knob only when no drag, rack or release delay is active, so a
        // user or a rack is never overridden.
        if (!rotaryDown && !isRacking && !isMoving) {
            if (refresh01Val()) setKnobValue01(lens01value, " REFRESH " + lens01value);
        }

        if (controlMode == 0) {
            distanceLabel.setText(fool.camUI.getCache("LENS_FOCUS_DISTANCE").decorated_str());

        } else if (controlMode == 1) {
            distanceLabel.setText(fool.camUI.getCache("APERTURE").decorated_str());
        } else if (controlMode == 2) {
            distanceLabel.setText(fool.camUI.getCache("EXPOSURE_ANGLE").decorated_str());

        }
    }

    /**
     * A negative cached value means no reading, and lens01value is left unchanged. Example: 32768
     * with multiplier 65535 gives about 0.5.
     */
    public boolean refresh01Val() {
        int val = fool.camUI.getCache(paramHC).val;

        if (val >= 0) {
            lens01value = fool.normalize(val, 0.0f, multiplier, 0.0f, 1.0f);
            return true;
        } else return false;
    }

    /**
     * Clears the current mode's map in place and refills ids 0..6, each with val 10*i+1 (1, 11, 21
     * ... 61).
     */
    public void resetMarks(String from) {
        HashMap<Integer, focusMark> markerDict = getmarkers("clear");
        markerDict.clear();

        for (int i = 0; i < 7; i++){
            float fi = (float) i;
            focusMark newMark = new focusMark();
            newMark.val = (10 * fi) + 1;
            newMark.col = Color.HSVToColor(255, new float[] { (fi - 0.05f) * 51.428574f, 1.0f, 1.0f});
            newMark.id = i;
            markerDict.put(i, newMark);
        }

        // The hue computed in the loop is replaced here by a fixed palette, one colour per id.
        Objects.requireNonNull(markerDict.get(0)).col = fool.cx.deepRed;
        Objects.requireNonNull(markerDict.get(1)).col = fool.cx.orange;
        Objects.requireNonNull(markerDict.get(2)).col = fool.cx.darkGold;
        Objects.requireNonNull(markerDict.get(3)).col = fool.cx.green;
        Objects.requireNonNull(markerDict.get(4)).col = fool.cx.lightblue;
        Objects.requireNonNull(markerDict.get(5)).col = fool.cx.deepblue;
        Objects.requireNonNull(markerDict.get(6)).col = fool.cx.purple;

        traceWhite();
    }

    /**
     * Finds the marker with this id, not this key. A tap during a rack stops it and calls itself
     * again, so the new rack starts from wherever the old one stopped.
     */
    public void markerDown(int index) {

        for (int inx : getmarkers("down").keySet()) {
            focusMark mark = getmarkers("down get").get(inx);
            if (mark.id != index) { continue; }

            if (mark.isSet) {

                if (isRacking) {
                    enableRotary(); markerDown(index);
                    return;
                }

                // Targets outside the current min..max are ignored, since the knob cannot reach
                // them.
                if (!(mark.val <= getMax() && mark.val >= getMin())) { return; }

                float speed = getRackSpeed(controlMode);

                if (lens01value == mark.val) { return; } else {
                    // With the 0.1 s floor, steps is 0.1*20-1 = 1; with the default 3 s it is
                    // 3*20-1 = 59.
                    if (speed < 0.1f) speed = 0.1f;
                    int steps = (int) (speed * freq);
                    steps-=1;

                    // Curve y values scale this delta; example: from 0.2 to 0.7 the delta is 0.5,
                    // so a y of 0.5 gives 0.45.
                    float delta = mark.val - lens01value;

                    isRacking = true;
                    if (controlMode == 0) faceDetectOff();
                    newestHCval = -1;
                    rackStopButton.setVisibility(View.VISIBLE);

                    rackProgressColor(mark.col);
                    rackProgress.setProgress(0);
                    rackProgress.setVisibility(View.VISIBLE);

                    int timestamp = new Random().nextInt(10000);
                    int curveIndex = getCurve(controlMode);
                    PointF[] currPointsArray = fool.rackCurves().get(curveIndex).points;
                    // Sample 0 is the current position and is skipped, so each tick moves.
                    ArrayList<PointF> points = createBezier(currPointsArray, steps);

                    rackSteps = new ArrayList<>();

                    for (int i = 1; i < points.size(); i++) {
                        float floatyValue = points.get(i).y;
                        floatyValue = lens01value + (floatyValue * delta);
                        rackSteps.add(floatyValue);
                    }

                    rackCurrStep = 0;
                    isRacking = true;
                    // Drops what an ended rack left queued (its steps and delayed flag clears).
                    rackTimer.removeCallbacksAndMessages(null);
                    rackTimer.sendEmptyMessageDelayed(1, 0);
                }
            }
            // Only the first marker with a matching id is handled, whether set or not.
            break;
        } }

    /**
     * Only when the face detection pref is on: turns it off and sends AF_STATE 0.
     */
    private void faceDetectOff() {
        if (fool.preferences.getInt("faceDetection", 0) == 1) {
            fool.prefs_int("faceDetection", 0);
            fool.camUI.setRCP("AF_STATE", 0);
        }
    }

    /**
     * Steps go out one per tick; the last one sets the final value and hides the rack UI.
     * isRacking stays true for 500 ms more, so ticks in that window come back here and re-send the
     * same last step.
     */
    private void rackExe() {
        if (rackCurrStep < rackSteps.size() - 1) {
            float proceed01 = rackSteps.get(rackCurrStep);
            setKnobValue01(proceed01, " RACK EXE");
            // Example: step 30 of 60 entries gives 30/59*100, so 50.
            rackProgress.setProgress((int)(((float)rackCurrStep / ((float)rackSteps.size()-1)) * 100));
            rackCurrStep++;
        } else {
            float proceed01 = rackSteps.get(rackCurrStep);
            setKnobValue01(proceed01, " RACK END");
            rackStopButton.setVisibility(View.GONE);
            rackProgress.setVisibility(View.GONE);
            // Posted on rackTimer, so enableRotary's removeCallbacksAndMessages also cancels this
            // delayed clear.
            rackTimer.postDelayed(new Runnable() {@Override public void run() { isRacking = false; isMoving = false; }}, 500); }
    }

    /**
     * Stops a rack at once: clears the flag and drops every queued step and delayed runnable on
     * rackTimer.
     */
    private void enableRotary() {
        rackStopButton.setVisibility(View.GONE);
        rackProgress.setVisibility(View.GONE);
        isRacking = false;
        rackTimer.removeCallbacksAndMessages(null);
    }

    /**
     * Values are kept for sending only while the user turns the knob or a rack runs;
     * refresh-driven moves are not echoed back to the camera.
     */
    private void setHCvalue(int hcval) {
        if (!rotaryDown && !isRacking) return;

        newestHCval = hcval;
    }
    /**
     * newestHCval -1 means nothing is sent until the first move after the press.
     */
    private void rotaryPressed() {
        enableRotary();
        rotaryDown = true;
        isMoving = true;
        newestHCval = -1;
    }
    /**
     * Clears the angle-unwrap state for the next gesture; rotaryDown stays set for another second,
     * so a late camera value cannot snap the knob back.
     */
    private void rotaryUP() {
        isMoving = false;
        rotaryKnob.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.knob));
        addToAngle = 0.0f;
        downOffsetAngle = 0.0f;
        prevQuadrant = -1;
        fool.mainLoop.postDelayed(new Runnable() {@Override public void run() { doRotaryUp(); }}, 1000);
    }
    /**
     * Skipped if a new touch set isMoving within the delay. Otherwise it asks the camera for the
     * current value so the next update resyncs the knob.
     */
    private void doRotaryUp() { if (!isMoving) { rotaryDown = false; fool.camUI.getRCP(paramHC); } }

    /**
     * Reads turn count and direction from prefs, then refreshLens puts the knob at the same value
     * under the new mapping.
     */
    public void setRotaryTurn() {
        int turn = fool.preferences.getInt("focusTurn", 0);
        direction = fool.preferences.getInt("focusDirectionCW", 1);
        rotations = fool.turns[turn];
        refreshLens();
    }

    /**
     * After a limit changes, the same 0..1 value is mapped onto the new span, so the knob angle
     * moves while the lens does not.
     */
    public void resetMinMax() { setMin(0); setMax(1); traceWhite(); setKnobValue01(lens01value, " RESET MINNAX"); }

    public void resetMin() { setMin(0); traceWhite(); setKnobValue01(lens01value, " REST MIN"); }

    public void resetMax() { setMax(1); traceWhite(); setKnobValue01(lens01value, " RESET MAX"); }

    /**
     * Runs only when the position is below the max, so min stays below max. Example: max 0.8 and
     * position 0.3 make min 0.3 and put the knob at angle 0.
     */
    public void setNear() { if (lens01value < getMax()) { setMin(lens01value); traceWhite(); setKnobValue01(lens01value, " SET NEAR"); } }

    /**
     * Mirror of setNear: runs only above the min, and the knob ends at its full angle.
     */
    public void setFar() { if (lens01value > getMin()) { setMax(lens01value); traceWhite(); setKnobValue01(lens01value, " SET FAR"); } }

    /**
     * Sends only a pending value that differs from the last one sent; two moves that truncate to
     * the same integer send once.
     */
    private void execute() {
        if (newestHCval >= 0 && lastHCvalSent != newestHCval ) {
            lastHCvalSent = newestHCval;
            fool.camUI.setRCP(paramHC, lastHCvalSent);
        }
    }

    /**
     * Needs isLoaded so the view has a width, and a non-zero duration.
     */
    public void drawCurve(int seconds) {
        if (!isLoaded || seconds == 0) return;

        rackCurveView.Mode = "createRackCurve";
        rackCurveView.w = rackCurveView.getWidth();
        rackCurveView.redraw();
        rackCurveView.clearAnimation();
        distanceLabel.clearAnimation();
        rackCurveView.setVisibility(View.VISIBLE);
        // Curve preview waits 1 s, then fades out over the given seconds and is hidden at the end.
        Animation animationRevert = new AlphaAnimation(1.0f, 0.0f);
        animationRevert.setDuration(seconds * 1000);
        animationRevert.setStartOffset(1000);
        animationRevert.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rackCurveView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The distance label fades back in over 500 ms once the given seconds have passed.
        Animation animationRevert2 = new AlphaAnimation(0.0f, 1.0f);
        animationRevert2.setDuration(500);
        animationRevert2.setStartOffset(seconds * 1000);
        animationRevert2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        
        rackCurveView.startAnimation(animationRevert);
        distanceLabel.startAnimation(animationRevert2);
    }

    /**
     * The lower disc draws the mode's min..max span and the upper one the full 0..1 range.
     */
    public void traceWhite() {
        whiteDisc.setVals(getMin(), getMax(), 0.93f, false);

        whitedisc_above.setVals(0, 1, 0.65f, true);

        whiteDisc.refresh();
        whitedisc_above.refresh();
    }

    /**
     * An empty map is refilled first; the same map instance is reused, so max is only the size
     * before the refill.
     */
    public int[] sortMarks() {
        HashMap<Integer, focusMark> markerDict = getmarkers("sort");
        int max = markerDict.size();
        if (max == 0) { resetMarks("reset in sort"); }

        ArrayList<focusMark> mList = new ArrayList<>();

        // Reads keys 0..size-1, skips missing ones, and sorts by focusMark's natural order; the
        // result is marker ids in that order.
        for (int i = 0; i < markerDict.size(); i++ ) { if (markerDict.get(i) != null) mList.add(markerDict.get(i)); }

        Collections.sort(mList);

        int[] sortedIds = new int[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            sortedIds[i] = mList.get(i).id;
        }
        return sortedIds;
    }

    /**
     * Press dims to 0.7, dragging off restores it, and release inside runs the action; release
     * outside cancels.
     */
    private void buttonTouchSetup(Button setupButton) {
        fool.setFont(setupButton);

        setupButton.setOnTouchListener(new View.OnTouchListener() {
            Rect rect = new Rect(0,0,0,0);

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        float as = view.getAlpha();
                        view.setAlpha(0.7f);

                        // Bounds are in parent coordinates, so later touch points add the view's
                        // left and top to be compared.
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
                            view.setAlpha(1f);
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // The action fires only when the finger is released inside the bounds it
                        // pressed in.
                        if (rect.contains(view.getLeft()+(int)event.getX(), view.getTop()+(int)event.getY())) {
                            view.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                            view.setAlpha(1f);

                            buttonAction(setupButton); fool.tick();

                        } else {view.setAlpha(1f);}

                        return true;
                }

                return false;
            }
        });
    }

    /**
     * The mode button steps through the allowed modes; the shutter button jumps straight to mode 2
     * without checkMode.
     */
    private void buttonAction(Button button) {
        if (button.equals(modeButton)) {
            checkMode(controlMode + 1);

        } else  if (button.equals(overlayButton)) {
            fool.prefs_bool("previewAF", !fool.preferences.getBoolean("previewAF", true));
            fool.livefragment.afOverlay();
            setOverlay();

        } else  if (button.equals(AFstartButton)) {
            fool.camUI.setRCP("AF_STATE", 3);

        } else  if (button.equals(AFstopButton)) {
            fool.camUI.setRCP("AF_STATE", 0);

        } else  if (button.equals(lens_nobutton)) {
            // Sends AF_ENABLE 1 only when aperture control is on and the cached AF_ENABLE value is
            // 0.
            if (fool.camUI.getCache("APERTURE_CONTROL").val == 1 && fool.camUI.getCache("AF_ENABLE").val == 0) {
                fool.camUI.setRCP("AF_ENABLE", 1);
            }
        } else  if (button.equals(lens_shuttermode)) {
            setMode(2);

        }
    }

    /**
     * Wraps past 2 to 0, then skips focus without AF and iris without aperture control, so shutter
     * is always reached. Example: from shutter, 3 wraps to 0; with AF off it becomes 1, and with
     * no aperture control 2.
     */
    private void checkMode(int newmode) {
        if (newmode > 2) newmode = 0;

        if (newmode == 0 && fool.camUI.getCache("AF_ENABLE").is_enabled == false) {
            newmode = 1;
        }

        if (newmode == 1 && fool.camUI.getCache("APERTURE_CONTROL").val !=1) {
            newmode = 2;
        }

        setMode(newmode);
    }

    /**
     * A drag rotates the knob by the angle moved since the press, in the chosen direction.
     * Example: pressed at 30 degrees with the knob at 200, a drag to 75 gives 245 clockwise or 155
     * the other way.
     */
    private void setupTouch() {
        touchKnob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touchW = touchKnob.getWidth();
                touchC = touchW / 2;

                float x = event.getX();
                float y = event.getY();
                float mul = (direction * 2) - 1;
                float thisAngle = getAngle(x, y);

                // Logs out-of-range angles when no press offset is recorded.
                if (downOffsetAngle == 0) {
                    if (thisAngle > 360) {
                        fool.l("ANGLE MORE " + thisAngle);
                    }

                    if (thisAngle < 0) {
                        fool.l("ANGLE LESS " + thisAngle);
                    }
                }

                float thisAngleMinusRefAngle = thisAngle - downOffsetAngle;
                float newAngle = downRefAngle + (mul * thisAngleMinusRefAngle);

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // distCenter is the radius just computed by getAngle on a -1..1 scale; presses
                    // within 0.2 of the centre are not consumed, unless the radius is exactly 0.
                    if (distCenter > 0.2 || distCenter == 0) {
                        rotaryPressed();
                        addToAngle = 0.0f;
                        downOffsetAngle = thisAngle;
                        downRefAngle = rotaryKnobAngle;

                        rotaryKnob.setImageDrawable(ContextCompat.getDrawable(fool.context, R.drawable.knob_hi));
                    } else {
                        return false;
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateAngleMain(newAngle, " UP ");
                    rotaryUP();
                }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    updateAngleMain(newAngle, " MOVE");
                } else {
                   fool.l("OTHER TOUCH " + event.getAction());
                }
                return true;
            }
        });
    }

    /**
     * Clamps to 0..360*rotations, maps onto min..max, converts to the camera's integer scale and
     * sends it. It then moves the discs, knob image and progress bar to match.
     */
    private void updateAngleMain(float newAngle, String from) {

        float fullRotationAngle = 360.0f * rotations;

        if (newAngle < 0) { newAngle = 0; }
        if (newAngle > fullRotationAngle) { newAngle = fullRotationAngle; }

        rotaryKnobAngle = newAngle;

        // Example: rotations 2, min 0.2, max 0.6 and angle 360 give 0.4.
        float newValue = fool.normalize(newAngle, 0.0f, fullRotationAngle, getMin(), getMax());

        rotaryKnob_value = newValue;

        float newIndRotation = rotaryKnobAngle;
        if (direction == 0) {
            newIndRotation = (360 * rotations) - rotaryKnobAngle;
        }

        my360Angle = (rotaryKnobAngle / rotations);

        oldmul = newValue;
        lens01value = newValue;

        // Truncated to an int, so 0.4 with multiplier 65535 gives 26214.
        my65Value = (int) fool.normalize(newValue, 0.0f, 1.0f, 0.0f, multiplier);

        // While touching, a haptic tick fires when the value passes within 0.005 of a set marker.
        if (rotaryDown) {
            Float vue = fool.normalize(my65Value, 0.0f, multiplier, 0.0f, 1.0f);
            HashMap<Integer, focusMark> markerDict = getmarkers("haptic");
            for (int inx : markerDict.keySet()) {
                focusMark mark = markerDict.get(inx); if (!mark.isSet) { continue; }

                float dist = (float) Math.abs(mark.val - vue);

                if (dist < 0.005) { lens_main.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK); }
            }
        }

        setHCvalue(my65Value);
        execute();
        if (controlMode == 2) traceWhite();

        focusProgress.setProgress((int) (rotaryKnob_value * 100));

        // The white discs show the absolute position in one turn, whatever the limits or turn
        // count; 26214/65535 gives 144 degrees.
        float newWhiteAngle = (my65Value / multiplier) * 360;
        if (direction == 0) {
            newWhiteAngle = 360 - newWhiteAngle;
        }

        whitedisc_above.setRotation(newWhiteAngle);
        whiteDisc.setRotation(newWhiteAngle);

        // The knob image follows the raw knob angle, mirrored when direction is 0, with 180
        // degrees added.
        rotaryKnob.setRotation(newIndRotation + 180);

        mRootView.invalidate();
    }

    /**
     * Inverse of the mapping in updateAngleMain; with min 0.2, max 0.6 and 2 rotations, 0.4 gives
     * 360.
     */
    private float scaledValToAngleScaled(float f) {
        float min = getMin();
        float max = getMax();

        float angle = fool.normalize(f, min, max, 0.0f, (rotations * 360.0f));
        return angle;
    }

    /**
     * Returns a clockwise angle from 12 o'clock that keeps growing past 360 across several turns.
     * It also sets distCenter to the touch radius.
     */
    private float getAngle(float xTouch, float yTouch) {
        float angle = 0.0f;

        // Both axes are divided by the width, so the touch area is taken as square; y is flipped
        // so up is positive, on a -1..1 scale.
        float x = xTouch / touchW * 2 - 1;
        float y = (1 - (yTouch / touchW)) * 2 - 1;

        // Quadrants run clockwise from the top: 0 upper right, 1 lower right, 2 lower left, 3
        // upper left.
        if (x < 0) {
            if (y < 0) {
                quadrant = 2;
            } else {
                quadrant = 3;
            }
        } else {
            if (y < 0) {
                quadrant = 1;
            } else {
                quadrant = 0;
            }
        }

        // Crossing 12 o'clock from quadrant 3 into 0 adds a full turn, and the reverse removes
        // one, so the angle stays continuous.
        if (prevQuadrant == 3 && quadrant == 0) {
                addToAngle = addToAngle + 360;
        } else if (prevQuadrant == 0 && quadrant == 3) {
            addToAngle = addToAngle - 360;
        }

        // Each quadrant is rotated into quadrant 0, with its base angle added, so one atan formula
        // covers every case.
        float swap;
        switch (quadrant) {
            case 0:
                break;
            case 1:
                y = -y;
                angle = 90.0f;
                swap = y;
                y = x;
                x = swap;
                break;
            case 2:
                x = -x;
                y = -y;
                angle = 180.0f;
                break;
            case 3:
                x = -x;
                angle = 270.0f;
                swap = y;
                y = x;
                x = swap;
                break;
        }

        // atan(x/y) is the angle from the vertical, and x/sin(r) is the hypotenuse, the distance
        // from the centre.
        float r = (float)Math.atan(x / y);
        distCenter = (float)(x / Math.sin(r));

        angle = (float) (r * 180 / Math.PI + angle + addToAngle);
        prevQuadrant = quadrant;

        return angle;
    }

    /**
     * Runs when the fragment is shown: applies turn prefs, hides the rack UI, and puts the knob,
     * discs, label and overlay back in sync.
     */
    private void prepLens() {
        wd = 0.0f; w = rotaryKnob.getWidth();

        setRotaryTurn();

        isLoaded = true;

        rackStopButton.setVisibility(View.GONE);
        rackProgress.setVisibility(View.GONE);

        setKnobValue01(rotaryKnob_value, " PREP");

        traceWhite();
        refreshLens();
        setOverlay();
    }

    /**
     * Showing restores the mode saved on hide and preps the view; hiding saves the mode, falls
     * back to focus and stops any rack.
     */
    @Override
    public void onHiddenChanged (boolean val) {
        if (val == false) {
            isLoaded = false;
            noLens.setVisibility(View.GONE);
            setMode(previousMode);

            prepLens();
        } else {
            previousMode = controlMode;
            setMode(0);

            enableRotary();
        }

    }

    /**
     * Pads the control points with a mirrored point at each end, which makes the uniform cubic
     * B-spline start exactly at the first point: (2P0-P1)/6 + 4P0/6 + P1/6 = P0. It needs at least
     * two points.
     */
    public ArrayList<PointF> createBezier(PointF[] points, float howmanyPOINTS) {
        PointF[] pointsCopy = new PointF[points.length + 2];

        // Our curve has to start from the first point
        pointsCopy[0] = new PointF(points[0].x - (points[1].x-points[0].x), points[0].y -(points[1].y-points[0].y));

        for (int i = 0; i < points.length; i++) {
            pointsCopy[i+1] = points[i];
        }

        // Our curve has to end at the last point
        pointsCopy[pointsCopy.length - 1] = new PointF(points[points.length - 1].x + (points[points.length - 1].x - points[points.length - 2].x),
                points[points.length - 1].y + (points[points.length - 1].y - points[points.length - 2].y));

        ArrayList<PointF> returnArray = new ArrayList<PointF>();

        // Samples per segment; the inner loop runs while j < divisions, so 59 over 4 points
        // (19.67) gives 20 each, 60 in all.
        float divisions = howmanyPOINTS / (points.length-1);

        // Segment i uses padded points i..i+3, which are original points i-1..i+2.
        for (int i = 0; i < points.length-1; i++){
            for (int j = 0; j < divisions; j++){
                returnArray.add(npWI(i+2, j/divisions, pointsCopy));
            }
        }

        // T never reaches 1, so the last point is appended when the last sample's x is not 1.
        if (returnArray.get(returnArray.size() - 1).x != 1) returnArray.add(new PointF(points[points.length-1].x, points[points.length-1].y));

        return returnArray;
    }


    /**
     * Weights points[index-2] to points[index+1] with the four basis values from bWI.
     */
    public PointF npWI(int index, float T, PointF[] points) {
        PointF p = new PointF(0, 0);

        for(int i = -2; i < 2; i++) {
            float CatmullCoef = bWI(i, T);
            p.x = p.x + (points[index+i].x * CatmullCoef);
            p.y = p.y + (points[index+i].y * CatmullCoef);
        }

        return p;
    }

    /**
     * The four uniform cubic B-spline basis functions, for i from -2 to 1; they sum to 1 for any
     * T, and at T=0 they are 1/6, 4/6, 1/6, 0.
     */
    public float bWI(int i, float T) {
        if (i == -2) {
            return (((-T+3)*T-3)*T+1) / 6;
        } else if (i == -1) {
            return (((3*T-6)*T)*T+4) / 6;
        } else if (i == 0) {
            return (((-3*T+3)*T+3)*T+1) / 6;
        } else if (i == 1) {
            return (T*T*T) / 6;
        } else {
            return 0;
        }
    }
}
