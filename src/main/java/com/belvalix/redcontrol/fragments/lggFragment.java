/*
 * Drives a lift, gamma and gain colour panel that edits the camera's ten CDL parameters (offset,
 * power and slope per channel, plus saturation) through fool.camUI. refreshLGG reads the cached
 * CDL values and converts them into lift, gamma and gain per channel. It loads the active mode's
 * red, green and blue values into a seek bar, a text field, a progress bar and a hue/saturation
 * trace. Slider, text field, dragged point and buttons change those values, and the delayedSend
 * methods convert them back to CDL and send them at once with setRCP. Each refresh also schedules
 * a one-second debounced snapshot into a colon-separated undo list that undo and redo replay,
 * while isSliding makes refreshLGG skip its work during a drag.
 */
package com.belvalix.redcontrol.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.lgg_draw;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.mains.camUIFragment;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reloads its state in onHiddenChanged when shown, so the values come from the camera caches each
 * time the panel becomes visible.
 */
public class lggFragment extends Fragment {
    private ViewGroup mRootView;
    private EditText lggTextField;
    private ProgressBar lgg_progress;
    private SeekBar lggSlider;
    private ImageView lggImage;
    private ConstraintLayout lgg_Touch,lgg_MainV;
    private Button
            centerLGGB , undoB , redoB,
            resetLGGB , resetSliderB;
    private boolean isLoaded = false;
    /**
     * True while the slider or the colour point is being dragged; refreshLGG skips its reload
     * while it is set.
     */
    private boolean isSliding = false;

    /**
     * Parameter names that make updated() refresh the panel when any of them is in the changed
     * list.
     */
    List < String > knownParams = Arrays . asList (
    "CDL_OFFSET_BLUE" ,"CDL_OFFSET_GREEN" ,"CDL_OFFSET_RED" ,
    "CDL_POWER_BLUE" ,"CDL_POWER_GREEN" ,"CDL_POWER_RED" ,
    "CDL_SATURATION" ,"CDL_SLOPE_BLUE" ,"CDL_SLOPE_GREEN" ,
    "CDL_SLOPE_RED" ,
    "CDL_ENABLE" ,"CDL" ,"CDL_DSI_1" ,"CDL_SDI_1" ,"CDL_SDI_2");

    /**
     * Main-thread handler used only to debounce undo snapshots; updateLGG clears and reposts on
     * it, and hiding the fragment clears it.
     */
    private Handler updateTimer = new Handler (Looper . getMainLooper());
    /**
     * Fixed-point scale for all CDL and LGG values: 100000 stands for 1.0, so a slope of 80000
     * means 0.8.
     */
    private float dividerLGG = 100000f;
    /**
     * Current lift per channel in fixed point, derived from offset and slope by CDLtoLGG and
     * overwritten by directTrace while LIFT is active; GAIN mode's send methods read it to keep
     * lift constant.
     */
    private float cRLIFT = 0  , cGLIFT = 0, cBLIFT = 0;
    /**
     * Current gamma per channel, the reciprocal of CDL power, kept within 0 to four times
     * dividerLGG.
     */
    private float cRGAMMA = 0  , cGGAMMA = 0, cBGAMMA = 0;
    /**
     * Current gain per channel, offset plus slope, kept within 0 to twice dividerLGG; LIFT mode's
     * send methods scale by it.
     */
    private float cRGAIN = 0  , cGGAIN = 0, cBGAIN = 0;
    /**
     * redV, greenV and blueV hold the active mode's value per channel in fixed point; these are
     * what the slider, text field and dragged point edit.
     */
    private int redV = 0;
    private int greenV = 0;
    private int blueV = 0;
    /**
     * Mean of the three channels by integer division, edited as one value when the slider mode is
     * L.
     */
    private int lumaV = 0;

    /**
     * Range of the active slider as divider, default, min and max; setupDefs scales min and max,
     * and refreshLGG overwrites all four for the chosen mode.
     */
    private int div = 1 , def = 0 , min = -1 , max = 1;
    /**
     * Float copies of the mode's range that directTrace uses to normalize channels; refreshLGG
     * copies them before the SATURATION case changes div and def, so they keep the colour mode's
     * range.
     */
    private float diva = 1f , defa =  0, mina = -1f, maxa = 10f;
    /**
     * Undo snapshots built by getUndoCdlString; lggUndoIdx points at the current one and is -1
     * while the list is empty.
     */
    ArrayList < String > LGGundo = new ArrayList<>();
    private int lggUndoIdx = -1;
    private String sliderParam = "";
    /**
     * Full range of the active value; the seek bar shows only a window of it around the current
     * value, while lgg_progress spans all of it.
     */
    private  int sMax = 1 ;
    private  int sMin = 0 ;
    private lgg_draw traceView;

    /**
     * setupTouch treats w as the side of the square touch area and b as the inset the dragged
     * point must keep from each edge.
     */
    public float w=0;
    public float b=0;
    /**
     * Position of the draggable point; a touch must land within 20 dp of it on both axes to start
     * a drag.
     */
    public float LGGx=0;
    public float LGGy=0;
    /**
     * Drag state for setupTouch: where the touch began, the point's position then (originX,
     * originY), and the luma at that moment, which stays fixed for the whole drag.
     */
    private PointF startPoint = new PointF();
    private boolean pointMoving = false;
    private float pointX = 0;
    private float pointY = 0;
    private float originX = 0;
    private float originY = 0;
    private int startLGG = 0;

    /**
     * The ten CDL values read by refreshLGG in the order offset R,G,B, power R,G,B, slope R,G,B,
     * saturation; CDLtoLGG indexes them by that order.
     */
    private ArrayList<Integer> cdlValues = new ArrayList<>();
    /**
     * Default, divider, min and max of the same ten parameters, filled once by setupDefs in the
     * same order.
     */
    private ArrayList<Integer> cdlDiv = new ArrayList<>();
    private ArrayList<Integer> cdlDef = new ArrayList<>();
    private ArrayList<Integer> cdlMin = new ArrayList<>();
    private ArrayList<Integer> cdlMax = new ArrayList<>();
    /**
     * Inflates the panel and looks up every view before the setup calls, since each setup method
     * attaches listeners to those views; setupDefs comes last and reads the camera caches through
     * fool.camUI.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater ,
                              ViewGroup container , Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater . inflate (R . layout . square_lgg , container , false);
        lggTextField = mRootView . findViewById (R.id.lgg_textField);
        lgg_progress = mRootView . findViewById (R.id.lgg_progress);
        lggSlider = mRootView . findViewById (R.id.lgg_slider);
        lggImage = mRootView . findViewById (R.id.lgg_image);
        lgg_Touch = mRootView . findViewById (R.id.lgg_touch);
        lgg_MainV = mRootView . findViewById (R.id.lgg_mainV);
        traceView = mRootView . findViewById (R.id.lgg_draw);

        undoB = mRootView . findViewById (R.id.lgg_undo_b);
        redoB = mRootView . findViewById (R.id.lgg_redo_b);
        centerLGGB = mRootView . findViewById (R.id.lgg_center_b);
        resetLGGB = mRootView . findViewById (R.id.lgg_reset_b);
        resetSliderB = mRootView . findViewById (R.id.lgg_reset_slider_b);

        lggTextField . setTypeface (fool . fbold);
        setupB (resetSliderB);
        setupB (undoB);
        setupB (redoB);
        setupB (centerLGGB);
        setupB (resetLGGB);
        initSeekBar ();
        setupTouch();
        setupTextField();
        setupDefs();
        return mRootView;
    }
    /**
     * Gives a button the shared press handling and the app font.
     */
    private void setupB (Button b){
        buttonTouchSetup (b);
        fool.setFont(b);
    }
    /**
     * Sets every lift, gamma and gain to 1.0 (dividerLGG), scales the integer and float ranges
     * into fixed point, and records each CDL parameter's cache limits. The scaling is a multiply,
     * so a second call would scale min and max again.
     */
    private void setupDefs(){
        cRLIFT = dividerLGG;cGLIFT = dividerLGG;cBLIFT = dividerLGG;
        cRGAMMA = dividerLGG;cGGAMMA = dividerLGG;cBGAMMA = dividerLGG;
        cRGAIN = dividerLGG;cGGAIN = dividerLGG;cBGAIN = dividerLGG;
        // Compound assignment casts back to int for min and max, so -1 and 1 become -100000 and
        // 100000; mina and maxa become -100000 and 1000000.
        min*=dividerLGG;max*=dividerLGG;mina*=dividerLGG;maxa*=dividerLGG;
        paramCache c ;
        String [] ts = new String[] {"OFFSET" , "POWER" , "SLOPE"};
        // Nesting offset, power, slope by red, green, blue keeps the same order as cdlValues and
        // the undo string.
        for (String s:ts){
            String [] ss = new String[] {"RED" , "GREEN" , "BLUE"};
            for (String s2:ss){
                c = fool.camUI.getCache ("CDL_" + s + "_" + s2);
                cdlDef.add (c.default_val);
                cdlDiv.add (c.divider);
                cdlMin.add (c.min);
                cdlMax.add (c.max);
            }
        }
        c = fool.camUI.getCache ("CDL_SATURATION");
        cdlDef.add (c.default_val);
        cdlDiv.add (c.divider);
        cdlMin.add (c.min);
        cdlMax.add (c.max);
    }

    @SuppressLint ("SourceLockedOrientationActivity")
    @Override
    public void onHiddenChanged (boolean hidden) {
        // On showing, clearing isSliding lets refreshLGG reload from the caches; the undo buttons
        // are then updated.
        if (!hidden){
            isLoaded = true;
            isSliding = false;
            fool.camUI.setVideoSource ("LGG APPEAR");
            refreshLGG("hidden changed");
            checkUndoRedo ();
        }
        else{
            // On hiding, the pending snapshot is dropped, so no undo entry is saved while hidden.
            updateTimer.removeCallbacksAndMessages (null);
            hideKeyboard ();
        }
    }
    /**
     * Converts the ten cached CDL values into lift, gamma and gain per channel in fixed point.
     * Gamma is 1/power, so power 50000 gives gamma 200000, and a power of 0 leaves gamma at 1.0.
     * Gain is offset plus slope and lift is offset over that sum, so offset 20000 with slope 80000
     * gives gain 100000 and lift 20000. Results are clamped to 0..4 for gamma, -1..1 for lift and
     * 0..2 for gain, all times dividerLGG.
     */
    private void CDLtoLGG() {
        cRGAMMA = dividerLGG;cGGAMMA = dividerLGG;cBGAMMA = dividerLGG;
        if (!cdlValues.get (3).equals(0)) {
            cRGAMMA = dividerLGG * (1 / (cdlValues.get (3) / dividerLGG));
        }
        if (!cdlValues.get (4).equals(0)) {
            cGGAMMA = dividerLGG * (1 / (cdlValues.get (4) / dividerLGG));
        }
        if (!cdlValues.get (5).equals(0)) {
            cBGAMMA = dividerLGG * (1 / (cdlValues.get (5) / dividerLGG));
        }
        if (cRGAMMA < 0) cRGAMMA = 0;
        if (cRGAMMA > dividerLGG * 4) cRGAMMA = dividerLGG * 4;
        if (cGGAMMA < 0) cGGAMMA = 0;
        if (cGGAMMA > dividerLGG * 4) cGGAMMA = dividerLGG * 4;
        if (cBGAMMA < 0) cBGAMMA = 0;
        if (cBGAMMA > dividerLGG * 4) cBGAMMA = dividerLGG * 4;
        // The sum test guards the division below; an offset plus slope of zero gives lift 0.
        if (cdlValues.get (0) / dividerLGG + cdlValues.get (6) / dividerLGG != 0) {
            cRLIFT = dividerLGG * (cdlValues.get (0) / ((float) cdlValues.get (0) + cdlValues.get (6)));
        } else {
            cRLIFT = 0;
        }
        if (cdlValues.get (1) / dividerLGG + cdlValues.get (7) / dividerLGG != 0) {
            cGLIFT = dividerLGG * (cdlValues.get (1) / ((float) cdlValues.get (1) + cdlValues.get (7)));
        } else {
            cGLIFT = 0;
        }
        if (cdlValues.get (2) / dividerLGG + cdlValues.get (8) / dividerLGG != 0) {
            cBLIFT = dividerLGG * (cdlValues.get (2) / ((float) cdlValues.get (2) + cdlValues.get (8)));
        } else {
            cBLIFT = 0;
        }
        if (cRLIFT < -dividerLGG) cRLIFT =  -dividerLGG;
        if (cRLIFT > dividerLGG) cRLIFT = dividerLGG;
        if (cGLIFT < -dividerLGG) cGLIFT =  -dividerLGG;
        if (cGLIFT > dividerLGG) cGLIFT = dividerLGG;
        if (cBLIFT < -dividerLGG) cBLIFT = -dividerLGG;
        if (cBLIFT > dividerLGG) cBLIFT = dividerLGG;
        // Integer sum of offset and slope, widened to float and clamped below.
        cRGAIN = cdlValues.get (0) + cdlValues.get (6);
        cGGAIN = cdlValues.get (1) + cdlValues.get (7);
        cBGAIN = cdlValues.get (2) + cdlValues.get (8);
        if (cRGAIN < 0) cRGAIN = 0;
        if (cRGAIN > dividerLGG * 2) cRGAIN = dividerLGG * 2;
        if (cGGAIN < 0) cGGAIN = 0;
        if (cGGAIN > dividerLGG * 2) cGGAIN = dividerLGG * 2;
        if (cBGAIN < 0) cBGAIN = 0;
        if (cBGAIN > dividerLGG * 2) cBGAIN = dividerLGG * 2;
    }

    /**
     * Reloads the panel from the camera caches. While a drag is in progress only focus and
     * keyboard are dropped, so parameter updates arriving mid-drag leave the slider and values as
     * they are.
     */
    public void refreshLGG(String from){
        // Runs on every call, even mid-drag, which ends any text edit in progress.
        lggTextField.clearFocus();
        hideKeyboard();
        if (!isSliding) {
            cdlValues.clear ();
            for (String t : new String[]{"OFFSET" , "POWER" , "SLOPE"}) {
                for (String cc : new String[]{"RED" , "GREEN" , "BLUE"}) {
                    paramCache c = fool.camUI.getCache ("CDL_" + t + "_" + cc);
                    cdlValues.add (c.val);
                }
            }
            paramCache satCache = fool.camUI.getCache ("CDL_SATURATION");
            cdlValues.add (satCache.val);
            CDLtoLGG();
            // Panel background from fool.darkfool, applied after the mode switch.
            int ligh = fool.darkfool(0,1);
            // Picks image and range per mode: LIFT spans -1..1 with default 0, GAMMA 0..4 and GAIN
            // 0..2 with default 1, all with divider dividerLGG. A mode not listed keeps the
            // previous range and channel values.
            switch (fool.camUI.lggMode) {
                case "LIFT":
                    lggImage.setImageDrawable (ContextCompat.getDrawable (fool.context , R.drawable.lift800));
                    div = (int) dividerLGG;
                    def = 0;
                    min = (int) -dividerLGG;
                    max = (int) dividerLGG;
                    redV = (int) cRLIFT;
                    greenV = (int) cGLIFT;
                    blueV = (int) cBLIFT;
                    break;
                case "GAMMA":
                    lggImage.setImageDrawable (ContextCompat.getDrawable (fool.context , R.drawable.gam800));
                    div = (int) dividerLGG;
                    def = (int) dividerLGG;
                    min = (int) 0;
                    max = (int) (dividerLGG * 4f);
                    redV = (int) cRGAMMA;
                    greenV = (int) cGGAMMA;
                    blueV = (int) cBGAMMA;
                    break;
                case "GAIN":
                    lggImage.setImageDrawable (ContextCompat.getDrawable (fool.context , R.drawable.gain800));
                    div = (int) dividerLGG;
                    def = (int) dividerLGG;
                    min = (int) 0;
                    max = (int) (dividerLGG * 2f);
                    redV = (int) cRGAIN;
                    greenV = (int) cGGAIN;
                    blueV = (int) cBGAIN;
                    break;
            }
            lgg_MainV.setBackgroundColor (ligh);
            sMin = min ; sMax = max ;
            // Keeps div nonzero before it is used as a divisor.
            if (div == 0) div = 1;
            diva = div ;
            defa = def;
            mina = min; maxa = max ;

            // Integer mean, so 100000, 100000 and 100001 give 100000.
            lumaV = (redV + greenV + blueV ) / 3;
            // Reset is dimmed when all three channels sit at the default, centre when they are
            // already equal.
            setBalpha (resetLGGB , (redV == def && greenV == def && blueV == def));
            setBalpha (centerLGGB , (redV == greenV && greenV == blueV));
            // Text colour and tint depend on the slider mode, and e is the value the slider and
            // progress bar show.
            int c = fool.cx.deepRed;
            int cy = Color . parseColor ("#00FFFF");
            float e = 0;
            switch (fool.camUI.lggSliderMode){
                case "R":
                    c = fool.cx.deepRed;
                    cy = Color . parseColor ("#00FFFF");
                    e = redV ;
                    break;
                case "G":
                    c = fool.cx.green;
                    cy = fool.cx.purple;
                    e = greenV ;
                    break;
                case "B":
                    c = fool.cx.lightblue;
                    cy = fool.cx.gold;
                    e = blueV ;
                    break;
                case "L":
                    c = fool.cx.gray;
                    cy = fool.cx.darkGray;
                    e = lumaV ;
                    break;
                // SATURATION swaps in the saturation parameter's own cache range and shows its
                // value over its own divider, replacing the colour mode's range for the slider.
                case "SATURATION":
                    c = fool.cx.gold;
                    cy = fool.cx.darkGray;
                    paramCache cc = fool.camUI.getCache ("CDL_SATURATION");
                    div = cc.divider;
                    def = cc.default_val;
                    min = cc.min;
                    max = cc.max;
                    sMin = min;
                    sMax = max;
                    e = cc.val;
                    lggSlider.setProgress((int)e);
                    lggTextField.setText(fool.floatToString((float) cc.val/div));
                    break;
            }
            // Zoom divisor from the precision preference: r = 1 + 3p^4, so p=1 gives 4 and p=2
            // gives 49.
            int r = 1+3*(fool.preferences.getInt ("precision" , 1))
                    *(fool.preferences.getInt ("precision" , 1))
                    *(fool.preferences.getInt ("precision" , 1))
                    *(fool.preferences.getInt ("precision" , 1));
            // The seek bar covers a window of ±(sMax-sMin)/r around the current value, clamped to
            // the full range. In GAIN with value 100000 and p=1, the span 200000/4 gives a window
            // of 50000..150000; onStopTrackingTouch re-centres it through refreshLGG.
            lggSlider.setMin (Math.max (Math.min
                    ((int)e - (sMax-sMin)/r , sMax) , sMin));
            lggSlider.setMax (Math.max (Math.min
                    ((int)e + (sMax-sMin)/r , sMax) , sMin));
            // Progress is set after the new bounds because ProgressBar clamps progress to its
            // current min and max.
            lggSlider.setProgress ((int) e);
            lggTextField . setTextColor (c);
            lgg_progress . setMin (sMin);
            lgg_progress . setMax (sMax);
            // Layer 1 of the progress bar's LayerDrawable is tinted with the mode colour.
            LayerDrawable pro = (LayerDrawable) lgg_progress . getProgressDrawable ();
            pro.getDrawable (1).setColorFilter (BlendModeColorFilterCompat.
                    createBlendModeColorFilterCompat (c ,BlendModeCompat.SRC_IN));
            lgg_progress . setProgress ((int)e);
            lgg_progress . setVisibility (View.VISIBLE);
            // Reset-slider is dimmed and disabled while the slider sits at the default.
            setBalpha (resetSliderB , lggSlider.getProgress()==def);

            int cfr = fool.cx.darkfoolGray010;
            // Layer 1 of the seek bar drawable, a ClipDrawable, is multiplied by a colour derived
            // from c through fool.luminosityColor.
            LayerDrawable background = (LayerDrawable) lggSlider
                    .getProgressDrawable();
            ClipDrawable progress
                    = (ClipDrawable) background.getDrawable(1);
            progress.setColorFilter(fool.luminosityColor(c,3.5f),
                    PorterDuff.Mode.MULTIPLY);
            lggSlider.setProgressDrawable(background);
            // directTrace shows the values just loaded; updateLGG then schedules the undo snapshot
            // of them.
            directTrace();
            updateLGG();
        }
    }
    /**
     * Dims a button to 0.2 and disables it when d is true, except resetLGGB, which stays enabled
     * so its three-second long press can still reset everything.
     */
    private  void setBalpha(Button b,boolean d){
        b.setAlpha (d?0.2f:1f);
        if(!b.equals (resetLGGB)){
            b.setEnabled (!d);
        }
    }
    /**
     * Debounces snapshots: each call cancels the pending one and posts a new one, so saveVals runs
     * one second after the last refresh.
     */
    private void updateLGG(){
        updateTimer.removeCallbacksAndMessages (null);
        updateTimer.postDelayed (new Runnable () {
            @Override
            public void run () {
                saveVals ();
            }
        } , 1000);
    }
    /**
     * Returns only "CLOSE CDL", "cdl upd" or "cdl no". If CDL_ENABLE is in the list and CDL is
     * turned off, it closes the view instead of refreshing.
     */
    public String updated(ArrayList < String > params){
        // Any known parameter sets update; the CDL_ENABLE check sits inside the loop and returns
        // before any refresh when CDL has been turned off.
        boolean update = false;
        for (String p:knownParams){
            if (params.contains ("CDL_ENABLE")){
                if (fool.camUI.getCache ("CDL_ENABLE").val == 0){
                    fool.camUI.autoTop (703  );
                    return "CLOSE CDL";
                }
            }
            if (params.contains (p)) update = true;
        }
        if (update){
            refreshLGG("updated");
            return "cdl upd";
        }
        return "cdl no";
    }
    /**
     * Moves all three channels by the same amount so their mean becomes prog, limited so no
     * channel leaves sMin..sMax; mi becomes the highest channel and ma the lowest. With range
     * 0..200000, channels 150000, 100000, 100000 (luma 116666) and prog 200000, dif 83334 is cut
     * to 50000 and the slider is set back to 166666.
     */
    private  void updateLuma(int prog){
        int dif = prog - lumaV;
        int ma = sMax , mi = sMin;
        if (redV > mi) mi = redV; if (redV < ma) ma = redV;
        if (greenV > mi) mi = greenV; if (greenV < ma) ma = greenV;
        if (blueV > mi) mi = blueV; if (blueV < ma) ma = blueV;
        if (dif > 0){
            if (dif > sMax - mi){
                dif = sMax - mi;
                lggSlider.setProgress (lumaV+dif);
            }
        }
        else{
            if (dif < sMin - ma){
                dif = sMin - ma;
                lggSlider.setProgress (lumaV+dif);
            }
        }
        lggTextField.setText (fool.floatToString ((float)(lumaV+dif)/(float)div));
        redV += dif; greenV += dif; blueV += dif;
        delayedSendRED();
        delayedSendGREEN();
        delayedSendBLUE();
        // lumaV takes prog, the requested value, after the sends.
        lumaV = prog;
    }
    /**
     * Converts the red value of the active mode back to CDL and sends it at once. LIFT keeps gain:
     * offset = lift*gain and slope = (1-lift)*gain, so lift 20000 with gain 100000 sends offset
     * 20000 and slope 80000. GAIN keeps lift and uses redV as the gain in the same formulas. GAMMA
     * sends power = 1/gamma, so 200000 gives 50000, and sends nothing for 0. Offset is clamped to
     * -1..1, slope to 0..2 and power to 0..4, times dividerLGG.
     */
    private void delayedSendRED(){
        float so = 0;
        float sl = 0;
        if (fool.camUI.lggMode.equals ("LIFT")){
            so = (redV / dividerLGG)*(cRGAIN / dividerLGG) * dividerLGG ;
            sl = (1- (redV / dividerLGG))*(cRGAIN / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_RED" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_RED" , (int) sl);
        }
        else if (fool.camUI.lggMode.equals ("GAIN")){
            so = (cRLIFT / dividerLGG)*(redV / dividerLGG) * dividerLGG ;
            sl = (1-(cRLIFT / dividerLGG))*(redV / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_RED" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_RED" , (int) sl);
        }
        else{
            if (redV != 0){
                sl = (float) (1/(float)(redV / dividerLGG))*dividerLGG ;
                if (sl < 0) sl = 0;
                if (sl > dividerLGG*4) sl = dividerLGG*4;
                fool.camUI.setRCP ("CDL_POWER_RED" , (int) sl);
            }
        }
    }
    /**
     * Same conversion as delayedSendRED for green, with cGGAIN or cGLIFT as the component that is
     * kept.
     */
    private void delayedSendGREEN(){
        float so = 0;
        float sl = 0;
        if (fool.camUI.lggMode.equals ("LIFT")){
            so = (greenV / dividerLGG)*(cGGAIN / dividerLGG) * dividerLGG ;
            sl = (1- (greenV / dividerLGG))*(cGGAIN / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_GREEN" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_GREEN" , (int) sl);
        }
        else if (fool.camUI.lggMode.equals ("GAIN")){
            so = (cGLIFT / dividerLGG)*(greenV / dividerLGG) * dividerLGG ;
            sl = (1-(cGLIFT / dividerLGG))*(greenV / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_GREEN" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_GREEN" , (int) sl);
        }
        else{
            if (greenV != 0){
                sl = (float) (1/(float)(greenV / dividerLGG))*dividerLGG ;
                if (sl < 0) sl = 0;
                if (sl > dividerLGG*4) sl = dividerLGG*4;
                fool.camUI.setRCP ("CDL_POWER_GREEN" , (int) sl);
            }
        }
    }
    /**
     * Same conversion as delayedSendRED for blue, with cBGAIN or cBLIFT as the component that is
     * kept.
     */
    private void delayedSendBLUE(){
        float so = 0;
        float sl = 0;
        if (fool.camUI.lggMode.equals ("LIFT")){
            so = (blueV / dividerLGG)*(cBGAIN / dividerLGG) * dividerLGG ;
            sl = (1- (blueV / dividerLGG))*(cBGAIN / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_BLUE" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_BLUE" , (int) sl);
        }
        else if (fool.camUI.lggMode.equals ("GAIN")){
            so = (cBLIFT / dividerLGG)*(blueV / dividerLGG) * dividerLGG ;
            sl = (1-(cBLIFT / dividerLGG))*(blueV / dividerLGG) * dividerLGG ;
            if (so < -dividerLGG) so = -dividerLGG;
            if (so > dividerLGG) so = dividerLGG;
            if (sl < 0) sl = 0;
            if (sl > dividerLGG*2) sl = dividerLGG*2;
            fool.camUI.setRCP ("CDL_OFFSET_BLUE" , (int) so);
            fool.camUI.setRCP ("CDL_SLOPE_BLUE" , (int) sl);
        }
        else{
            if (blueV != 0){
                sl = (float) (1/(float)(blueV / dividerLGG))*dividerLGG ;
                if (sl < 0) sl = 0;
                if (sl > dividerLGG*4) sl = dividerLGG*4;
                fool.camUI.setRCP ("CDL_POWER_BLUE" , (int) sl);
            }
        }
    }
    /**
     * Shows the current channel in the slider and text field, copies redV, greenV and blueV into
     * the active mode's lift, gamma or gain fields so the other modes' conversions use them, and
     * draws the colour point. Nothing happens in SATURATION mode.
     */
    private void directTrace(){
        if (!fool.camUI.lggSliderMode.equals ("SATURATION")) {
            if (fool.camUI.lggSliderMode.equals ("L")) {
                lggSlider.setProgress (lumaV);
                lggTextField.setText (fool.floatToString ((float) lumaV / (float) div));
            }
            if (fool.camUI.lggSliderMode.equals ("R")) {
                lggSlider.setProgress (redV);
                lggTextField.setText (fool.floatToString ((float) redV / (float) div));
            }
            if (fool.camUI.lggSliderMode.equals ("G")) {
                lggSlider.setProgress (greenV);
                lggTextField.setText (fool.floatToString ((float) greenV / (float) div));
            }
            if (fool.camUI.lggSliderMode.equals ("B")) {
                lggSlider.setProgress (blueV);
                lggTextField.setText (fool.floatToString ((float) blueV / (float) div));
            }
            // Any mode other than GAMMA or GAIN writes lift.
            if (fool.camUI.lggMode.equals ("GAMMA")) {
                cRGAMMA = redV;
                cGGAMMA = greenV;
                cBGAMMA = blueV;
            }
            else if (fool.camUI.lggMode.equals ("GAIN")) {
                cRGAIN = redV;
                cGGAIN = greenV;
                cBGAIN = blueV;
            }
            else {
                cRLIFT = redV;
                cGLIFT = greenV;
                cBLIFT = blueV;
            }
            // The full-range progress bar follows the seek bar's progress.
            lgg_progress.setProgress (lggSlider.getProgress ());
            // Each channel is normalized as (v/div + 1 - def/div) / ((max-min)/div): the default
            // maps to 0.5 in LIFT (range -1..1) and in GAIN (0..2), and to 0.25 in GAMMA (0..4).
            float x0 = (float) ((redV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva));
            float y0 = (float) ((greenV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva));
            float z0 = (float) ((blueV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva));
            // Hue from fool.rgb2hue is divided by 360 for traceView.
            float h = fool.rgb2hue (x0 , y0 , z0) / 360.0f;
            float s;
            float min;
            float max;
            // channel spread: max starts at 0, min starts at 2
            max = (x0 > 0 ? x0 : 0);
            min = (x0 < 2 ? x0 : 2);
            max = (y0 > max ? y0 : max);
            min = (y0 < min ? y0 : min);
            max = (z0 > max ? z0 : max);
            min = (z0 < min ? z0 : min);
            // Saturation is the spread between highest and lowest channel times the precision,
            // capped at 1; three equal channels give 0.
            s = (max - min) * fool.getPrecision ();
            s = (s > 1.0 ? 1.0f : s);

            traceView.tracePoints (h , s);
        }
    }
    /**
     * Undo needs a snapshot before the current one, so the first entry can never be undone; redo
     * needs one after it.
     */
    public void checkUndoRedo() {
        undoB.setEnabled(lggUndoIdx > 0);
        redoB.setEnabled(lggUndoIdx < LGGundo.size() - 1);
        undoB.setAlpha(undoB.isEnabled() ? 1f : 0.2f);
        redoB.setAlpha(!redoB.isEnabled() ? 0.2f : 1f);
    }
    /**
     * Steps back one snapshot and applies it; at the first entry nothing happens.
     */
    public void undo() {
        if (lggUndoIdx > 0) {
            lggUndoIdx--;
            dounredo();
            fool.camUI.warningBar("UNDO" , resetSliderB.getCurrentTextColor() , 1f);
        }
    }
    /**
     * Steps forward one snapshot and applies it; at the last entry nothing happens.
     */
    public void redo() {
        if (lggUndoIdx + 1 < LGGundo.size()) {
            lggUndoIdx++;
            dounredo();
            fool.camUI.warningBar("REDO" , resetSliderB.getCurrentTextColor() , 1f);
        }
    }
    /**
     * Applies the snapshot at lggUndoIdx: fields 0..9 are the CDL values in getUndoCdlString
     * order, field 10 is lggMode and field 11 lggSliderMode. A snapshot with any other field count
     * changes nothing. Modes are restored and the buttons refreshed before the ten values go out
     * in one sendCDL_AAO call.
     */
    public void dounredo() {
        checkUndoRedo();
        String[] pl = LGGundo.get (lggUndoIdx).split (":");
        if (pl.length == 12) {
            fool.camUI.lggMode = pl[10];
            fool.camUI.lggSliderMode = pl[11];
            fool.camUI.refreshButtons ("CDL UNDO");
            HashMap<String, Integer> h = new HashMap<>();
            int idx = 0;
            for (String s : new String[]{
                    "OFFSET_RED" , "OFFSET_GREEN" , "OFFSET_BLUE" , "POWER_RED" ,
                    "POWER_GREEN" , "POWER_BLUE" , "SLOPE_RED" ,
                    "SLOPE_GREEN" , "SLOPE_BLUE" , "SATURATION"
            }) {
                h.put ("CDL_" + s , fool.intfromStr (pl[idx]));
                idx++;
            }
            sendCDL_AAO (h);
        }
    }
    /**
     * Builds a snapshot of the cached CDL values followed by both modes, such as ten values then
     * LIFT:L, giving 12 colon-separated fields.
     */
    private String getUndoCdlString() {
        String s = "";
        for (String s0 : new String[]{"OFFSET" , "POWER" , "SLOPE"}) {
            String[] ss = new String[]{"RED" , "GREEN" , "BLUE"};
            for (String ss0 : ss) {
                s += fool.camUI.getCache ("CDL_" + s0 + "_" + ss0). val + ":";
            }
        }
        s += fool.camUI.getCache ("CDL_SATURATION").val + ":";
        s += fool.camUI.lggMode + ":" + fool.camUI.lggSliderMode;
        return s;
    }
    /**
     * Returns true when the snapshot at lggUndoIdx holds the same ten CDL values as the caches
     * now, ignoring the two mode fields. It also returns true when the field counts differ or are
     * 10 or fewer, in which case saveVals adds nothing.
     */
    private boolean compa() {
        boolean c = true;
        String[] pl = LGGundo.get (lggUndoIdx).split (":");
        String[] pl2 = getUndoCdlString().split (":");
        if (pl.length == pl2.length && pl.length > 10) {
            for (int i = 0; i < 10; i++) {
                if (!pl[i].equals (pl2[i])) {
                    c = false;
                }
            }
        }
        return c;
    }

    /**
     * Adds a snapshot unless the values match the current one. After an undo, every redo entry
     * beyond lggUndoIdx is dropped first, and the new snapshot becomes the current one.
     */
    private void saveVals(){
        if (LGGundo.size () > 0 && compa ()) return;
        if (lggUndoIdx < LGGundo . size() - 1) {
            clearCDLundoAfterIdx (lggUndoIdx);
        }
        LGGundo.add (getUndoCdlString());
        lggUndoIdx = LGGundo.size() - 1;
        checkUndoRedo();
    }
    /**
     * Removes entries from the end down to index to+1: with five entries and to 1, indices 4, 3
     * and 2 go. A list of fewer than two entries is left alone.
     */
    private void clearCDLundoAfterIdx(int to) {
        if (LGGundo.size() >= 2) {
            int lsize = LGGundo.size();
            for (int i = 0; i < lsize; i++) {
                int idx = lsize - i - 1;
                if (to >= idx) break;
                LGGundo.remove(idx);
            }
        }
    }
    /**
     * Sends several CDL values in one call through camUI.
     */
    public void sendCDL_AAO(HashMap < String, Integer > vals){
        fool.camUI.sendCDL_AAO (vals);
    }
    /**
     * Slider changes apply only while the user drags, with isSliding set by onStartTrackingTouch;
     * programmatic setProgress calls from refreshLGG and directTrace are ignored.
     */
    private void initSeekBar() {
        isSliding = false;
        lggSlider.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener () {
            @Override
            public void onProgressChanged (SeekBar seekBar , int progress , boolean fromUser) {
                if (fromUser && isSliding) {
                    if (fool.camUI.lggSliderMode.equals ("L")) {
                        updateLuma(progress);
                    }
                    else if (fool.camUI.lggSliderMode.equals ("R")) {
                        redV = progress;
                        delayedSendRED();
                    }
                    else if (fool.camUI.lggSliderMode.equals ("G")) {
                        greenV = progress;
                        delayedSendGREEN();
                    }
                    else if (fool.camUI.lggSliderMode.equals ("B")) {
                        blueV = progress;
                        delayedSendBLUE();
                    }
                    else if (fool.camUI.lggSliderMode.equals ("SATURATION")) {
                        // Saturation goes straight to the camera; the text divides by dividerLGG,
                        // not by the cache's divider.
                        fool.camUI.setRCP ("CDL_SATURATION" , progress);
                        lggTextField.setText(fool.floatToString(progress/dividerLGG));
                    }
                    directTrace();
                }
            }
            @Override
            public void onStartTrackingTouch (SeekBar seekBar) {
                isSliding = true;
            }
            @Override
            public void onStopTrackingTouch (SeekBar seekBar) {
                // isSliding is cleared before refreshLGG so the reload runs and re-centres the
                // slider window.
                isSliding = false;
                refreshLGG("slider end");
            }
        });
    }
    /**
     * Shared press handling for the panel buttons. Each listener keeps its own state: the alpha
     * before the press, d (the press still counts), and a handler for the reset button's
     * three-second long press.
     */
    private void buttonTouchSetup(Button b) {
        b.setOnTouchListener (new View.OnTouchListener () {
            Rect r;
            float oAlpha = 1.0f;
            boolean d = false;
            Handler hb = new Handler (Looper . getMainLooper ());

            @Override
            public boolean onTouch (View v , MotionEvent event) {
                switch (event . getActionMasked ()) {
                    case MotionEvent.ACTION_DOWN:
                        oAlpha = v.getAlpha ();
                        v . setAlpha (0.7f);
                        d = true;
                        hb.removeCallbacksAndMessages (null);
                        // Only resetLGGB gets the long press; if still held after 3 s it runs
                        // longAction and clears d, so the release does not also run buttonAction.
                        if (b.equals (resetLGGB)) {
                            Runnable r2 = new Runnable () {
                                @Override
                                public void run () {
                                    if (d) {
                                        longAction(b);
                                        fool.tick();
                                        d = false;
                                    }
                                }
                            };
                            fool.topfragment . longBegin (fool.cx.green , 3 , false);
                            hb.postDelayed (r2 , 3000);
                        }

                        // Bounds in parent coordinates; later events add the view's left and top
                        // to getX and getY to test against them.
                        r = new Rect (
                                v . getLeft () , v . getTop () ,
                                v . getRight () , v . getBottom ());
                        return true;
                    // Moving outside restores the alpha without clearing d, so the press still
                    // counts if the finger is released back inside.
                    case MotionEvent.ACTION_MOVE:
                        if (!r.contains ((v . getLeft () + (int) (event . getX ())) ,
                                (v . getTop () + (int) (event . getY ())))) {
                            v.setAlpha (oAlpha);
                            return true;
                        }
                        return false;
                    // Release inside with d still set plays a short animation and runs
                    // buttonAction; release outside ends the long-press indicator and runs
                    // nothing.
                    case MotionEvent.ACTION_UP:
                        hb.removeCallbacksAndMessages (null);
                        if (!r.contains ((v . getLeft () + (int) (event . getX ())) ,
                                (v . getTop () + (int) (event . getY ())))) {
                            v . setAlpha (oAlpha);
                            fool.topfragment . longEnd ();
                        }
                        else {
                            v . startAnimation (AnimationUtils . loadAnimation (fool . baseActivity ,
                                    R . anim . anim_alpha_2));
                            v.setAlpha (oAlpha);
                            if (d) {
                                buttonAction (b);
                            }
                        }
                        d = false;
                        return true;
                    // Cancel drops the pending long press, the indicator and the press itself.
                    case MotionEvent.ACTION_CANCEL:
                        hb.removeCallbacksAndMessages (null);
                        v.setAlpha (oAlpha);
                        fool.topfragment . longEnd ();
                        d = false;
                        return true;
                }
                return false;
            }
        });
    }
    /**
     * Long-press reset: offset, power and slope of all three channels take the red parameter's
     * default for each group, and saturation takes 100000 (1.0), all in one send; the mode then
     * returns to LIFT.
     */
    private void longAction(Button b){
        fool.topfragment.longEnd();
        HashMap<String, Integer> h = new HashMap<>();
        for (String t : new String[]{"OFFSET" , "POWER" , "SLOPE"}) {
            paramCache c = fool.camUI.getCache ("CDL_" + t + "_" + "RED");
            h.put ("CDL_" + t + "_" + "RED", c.default_val);
            h.put ("CDL_" + t + "_" + "GREEN", c.default_val);
            h.put ("CDL_" + t + "_" + "BLUE", c.default_val);
        }
        h.put ("CDL_SATURATION" , 100000);
        sendCDL_AAO (h);
        fool.camUI.warningBar("LGG RESET" , resetSliderB.getCurrentTextColor() , 1f);
        fool.tick ();
        fool.camUI.lggMode = "LIFT";
        fool.camUI.refreshButtons("LGG RESET ALL");
    }
    /**
     * Dispatches on the button's tag: 1002 resets the channel under the slider in the active mode,
     * 1003 resets the mode, 1004 neutralizes, and 1030 and 1031 undo and redo.
     */
    private void buttonAction(Button b) {
        fool.topfragment.longEnd();
        fool.tick();
        if (b.getTag().equals("1002")) {
            fool.camUI.warningBar("RESET " + fool.camUI.lggSliderMode + " SLIDER",
                    resetSliderB.getCurrentTextColor() , 1f);
            // L moves the mean to def by shifting all channels equally through updateLuma.
            if (fool.camUI.lggSliderMode.equals("L")) {
                updateLuma(def);
            }
            else if(fool.camUI.lggSliderMode.equals ("R")){
                // A channel reset keeps the other component: GAMMA sets power 1.0; GAIN sets gain
                // 1.0 with the current lift, so lift 20000 gives offset 20000 and slope 80000;
                // LIFT sets offset 0 and slope to the current gain.
                if (fool.camUI.lggMode.equals("GAMMA")){
                    fool.camUI.setRCP ("CDL_POWER_RED" , (int) (dividerLGG));
                }
                else{
                    if (fool.camUI.lggMode.equals("GAIN")){
                        fool.camUI.setRCP ("CDL_OFFSET_RED" ,
                                (int) (dividerLGG * (cRLIFT/dividerLGG)));
                        fool.camUI.setRCP ("CDL_SLOPE_RED" ,
                                (int) (dividerLGG * (1.0-cRLIFT/dividerLGG)));
                    }
                    else {
                        fool.camUI.setRCP ("CDL_OFFSET_RED", 0);
                        fool.camUI.setRCP ("CDL_SLOPE_RED",
                                (int) (dividerLGG * (cRGAIN/dividerLGG)));
                    }
                }
            }
            else if(fool.camUI.lggSliderMode.equals ("G")){
                if (fool.camUI.lggMode.equals("GAMMA")){
                    fool.camUI.setRCP ("CDL_POWER_GREEN" , (int) (dividerLGG));
                }
                else{
                    if (fool.camUI.lggMode.equals("GAIN")){
                        fool.camUI.setRCP ("CDL_OFFSET_GREEN" ,
                                (int) (dividerLGG * (cGLIFT/dividerLGG)));
                        fool.camUI.setRCP ("CDL_SLOPE_GREEN" ,
                                (int) (dividerLGG * (1.0-cGLIFT/dividerLGG)));
                    }
                    else {
                        fool.camUI.setRCP ("CDL_OFFSET_GREEN", 0);
                        fool.camUI.setRCP ("CDL_SLOPE_GREEN",
                                (int) (dividerLGG * (cGGAIN/dividerLGG)));
                    }
                }
            }
            else if(fool.camUI.lggSliderMode.equals ("B")){
                if (fool.camUI.lggMode.equals("GAMMA")){
                    fool.camUI.setRCP ("CDL_POWER_BLUE" , (int) (dividerLGG));
                }
                else{
                    if (fool.camUI.lggMode.equals("GAIN")){
                        fool.camUI.setRCP ("CDL_OFFSET_BLUE" ,
                                (int) (dividerLGG * (cBLIFT/dividerLGG)));
                        fool.camUI.setRCP ("CDL_SLOPE_BLUE" ,
                                (int) (dividerLGG * (1.0-cBLIFT/dividerLGG)));
                    }
                    else {
                        fool.camUI.setRCP ("CDL_OFFSET_BLUE", 0);
                        fool.camUI.setRCP ("CDL_SLOPE_BLUE",
                                (int) (dividerLGG * (cBGAIN/dividerLGG)));
                    }
                }
            }
            else if(fool.camUI.lggSliderMode.equals ("SATURATION")){
                fool.camUI.setRCP ("CDL_SATURATION", (int) (dividerLGG));
            }
            return;
        }
        // Tag "1003" resets the whole active mode, or saturation when the slider is on it, and
        // then switches the slider to luma.
        if (b.getTag().equals("1003")){
            if (!fool.camUI.lggSliderMode.contains ("SATURATION")) {
                fool.camUI.warningBar("RESET " + fool.camUI.lggMode,
                        resetSliderB.getCurrentTextColor(), 1f);
                // A GAIN reset keeps each channel's lift, and a LIFT reset keeps each channel's
                // gain.
                if (fool.camUI.lggMode.equals("GAMMA")){
                    fool.camUI.setRCP ("CDL_POWER_RED" , (int) (dividerLGG));
                    fool.camUI.setRCP ("CDL_POWER_GREEN" , (int) (dividerLGG));
                    fool.camUI.setRCP ("CDL_POWER_BLUE" , (int) (dividerLGG));
                }
                else if(fool.camUI.lggMode.equals ("GAIN")){
                    fool.camUI.setRCP ("CDL_OFFSET_RED" ,
                            (int) (dividerLGG * (cRLIFT/dividerLGG)));
                    fool.camUI.setRCP ("CDL_OFFSET_GREEN" ,
                            (int) (dividerLGG * (cGLIFT/dividerLGG)));
                    fool.camUI.setRCP ("CDL_OFFSET_BLUE" ,
                            (int) (dividerLGG * (cBLIFT/dividerLGG)));
                    fool.camUI.setRCP ("CDL_SLOPE_RED" ,
                            (int) (dividerLGG * (1.0-cRLIFT/dividerLGG)));
                    fool.camUI.setRCP ("CDL_SLOPE_GREEN" ,
                            (int) (dividerLGG * (1.0-cGLIFT/dividerLGG)));
                    fool.camUI.setRCP ("CDL_SLOPE_BLUE" ,
                            (int) (dividerLGG * (1.0-cBLIFT/dividerLGG)));
                }
                else{
                    fool.camUI.setRCP ("CDL_OFFSET_RED" , 0);
                    fool.camUI.setRCP ("CDL_OFFSET_GREEN" , 0);
                    fool.camUI.setRCP ("CDL_OFFSET_BLUE" ,0);
                    fool.camUI.setRCP ("CDL_SLOPE_RED" ,
                            (int) (dividerLGG * (cRGAIN/dividerLGG)));
                    fool.camUI.setRCP ("CDL_SLOPE_GREEN" ,
                            (int) (dividerLGG * (cGGAIN/dividerLGG)));
                    fool.camUI.setRCP ("CDL_SLOPE_BLUE" ,
                            (int) (dividerLGG * (cBGAIN/dividerLGG)));
                }
                // After a mode reset the slider switches to L.
                fool.camUI.lggSliderMode = "L";
                fool.camUI.refreshButtons ("LGG BUTTONS");
            }
            else {
                fool.camUI.warningBar("RESET SATURATION",
                        resetSliderB.getCurrentTextColor(), 1f);
                // def here is the saturation default set by the SATURATION case of refreshLGG.
                sendCDL_AAO (new HashMap<String, Integer>() {{
                    put ("CDL_SATURATION" , def);
                }});
            }
            return;
        }
        // Neutralize sets all three channels of the active mode to their mean lumaV and keeps the
        // other component.
        if (b.getTag().equals("1004")) {
            fool.camUI.warningBar("NEUTRALIZED " + fool.camUI.lggMode,
                    resetSliderB.getCurrentTextColor(), 1f);
            if (fool.camUI.lggMode.equals("GAMMA")){
                // Skipped for a mean of 0, which would divide by zero; a mean of 200000 sends
                // power 50000 to all channels.
                if (lumaV != 0) {
                    // power is the reciprocal of the mean gamma
                    int power = (int) (dividerLGG * (1 / ((float)lumaV/dividerLGG)));
                    fool.camUI.setRCP ("CDL_POWER_RED" , power);
                    fool.camUI.setRCP ("CDL_POWER_GREEN" , power);
                    fool.camUI.setRCP ("CDL_POWER_BLUE" , power);
                }
            }
            else if(fool.camUI.lggMode.equals ("GAIN")){
                // Each channel's gain becomes lumaV with its own lift, so lift 20000 and lumaV
                // 150000 give offset 30000 and slope 120000.
                fool.camUI.setRCP ("CDL_OFFSET_RED" ,
                        (int) (dividerLGG *
                                (cRLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
                fool.camUI.setRCP ("CDL_OFFSET_GREEN" ,
                        (int) (dividerLGG *
                                (cGLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
                fool.camUI.setRCP ("CDL_OFFSET_BLUE" ,
                        (int) (dividerLGG *
                                (cBLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_RED" ,
                        (int) (dividerLGG *
                                (1.0-cRLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_GREEN" ,
                        (int) (dividerLGG *
                                (1.0-cGLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_BLUE" ,
                        (int) (dividerLGG *
                                (1.0-cBLIFT/dividerLGG) * ((float)lumaV/dividerLGG)));
            }
            else {
                // Each channel's lift becomes lumaV with its own gain, so offset = luma*gain and
                // slope = (1-luma)*gain.
                fool.camUI.setRCP ("CDL_OFFSET_RED" ,
                        (int) (dividerLGG *
                                ((float)lumaV/dividerLGG) * (cRGAIN/dividerLGG)));
                fool.camUI.setRCP ("CDL_OFFSET_GREEN" ,
                        (int) (dividerLGG *
                                ((float)lumaV/dividerLGG) * (cGGAIN/dividerLGG)));
                fool.camUI.setRCP ("CDL_OFFSET_BLUE" ,
                        (int) (dividerLGG *
                                ((float)lumaV/dividerLGG) * (cBGAIN/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_RED" ,
                        (int) (dividerLGG *
                                (1.0-(float)lumaV/dividerLGG) * (cRGAIN/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_GREEN" ,
                        (int) (dividerLGG *
                                (1.0-(float)lumaV/dividerLGG) * (cGGAIN/dividerLGG)));
                fool.camUI.setRCP ("CDL_SLOPE_BLUE" ,
                        (int) (dividerLGG *
                                (1.0-(float)lumaV/dividerLGG) * (cBGAIN/dividerLGG)));
            }
            return;
        }
        if (b.getTag().equals("1030")) {
            undo();
            return;
        }
        if (b.getTag().equals("1031")) {
            redo();
            return;
        }
    }
    /**
     * Clears focus and hides the soft keyboard; a failure is only logged.
     */
    void hideKeyboard() {
        lggTextField . clearFocus ();
        try {
            fool . inputManager . hideSoftInputFromWindow (
                    lggTextField . getWindowToken () , 0);
        } catch (Exception e) {
            fool . l ("KEYBOARD ERROR " + e);
        }
    }
    @SuppressLint ("ClickableViewAccessibility")
    void setupTextField() {
        lggTextField . setEnabled (true);
        lggTextField . setInputType (InputType . TYPE_CLASS_NUMBER
                | InputType . TYPE_NUMBER_FLAG_SIGNED | InputType . TYPE_NUMBER_FLAG_DECIMAL);
        lggTextField . setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView textView , int actionId , KeyEvent keyEvent) {
                boolean ret_val = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateTextField();
                    ret_val = true;
                }
                else {
                    fool . l ("UNHANDLED TEXTFIELD ACTION " + actionId);
                }
                hideKeyboard();
                return ret_val;
            }
        });
        lggTextField . addTextChangedListener (new TextWatcher () {
            @Override
            public void beforeTextChanged (CharSequence s , int start , int count , int after) {
            }
            @Override
            public void onTextChanged (CharSequence s , int start , int before , int count) {
            }
            @Override
            public void afterTextChanged (Editable s) {
                // Filtering runs only while the user edits, so setText calls from refreshLGG are
                // left alone. Removing characters other than digits, point, comma and minus calls
                // setText again, which passes the filter unchanged and stops there.
                if (lggTextField . isEnabled () && lggTextField . isFocused ()) {
                    checkMax();
                    String newS = fool . cleanText (s . toString () , "0123456789.,-" , "");
                    if (!newS . equals (s . toString ())) {
                        lggTextField . setText (newS);
                    }
                }
            }
        });
    }
    /**
     * Keeps at most eight characters and moves the cursor to the end.
     */
    private void checkMax() {
        if (lggTextField . getText () . length () > 8) {
            lggTextField . setText (lggTextField . getText () . toString () . substring (0 , 8));
            lggTextField . setSelection (lggTextField . getText () . length ());
        }
    }

    /**
     * Scales the typed number by div and truncates, so 0.25 with div 100000 gives 25000 and
     * 0.123456 gives 12345. Values outside min..max are ignored, while values in range are applied
     * like a slider move. Either way refreshLGG then reloads the panel and rewrites the text; a
     * parse failure is only logged and skips that refresh.
     */
    private void validateTextField() {
        String s = lggTextField . getText () . toString ();
        try {
            int valu = (int)(Float.parseFloat (s)*div);
            if (valu < min || valu > max) ;else{
                if (fool.camUI.lggSliderMode.equals ("L")) {
                    updateLuma(valu);
                }
                else if (fool.camUI.lggSliderMode.equals ("R")) {
                    redV = valu;
                    delayedSendRED();
                }
                else if (fool.camUI.lggSliderMode.equals ("G")) {
                    greenV = valu;
                    delayedSendGREEN();
                }
                else if (fool.camUI.lggSliderMode.equals ("B")) {
                    blueV = valu;
                    delayedSendBLUE();
                }
                else if (fool.camUI.lggSliderMode.equals ("SATURATION")) {
                    fool.camUI.setRCP ("CDL_SATURATION" , valu);
                    lggTextField.setText(fool.floatToString(valu/dividerLGG));
                }
                directTrace();
            }
            refreshLGG("TEXT FIELD VALIDATE");
        } catch (Exception e) {
            fool . l ("ERROR READING VALUE FOR TEXTFIELD EDITOR : " + s + "    " + e);
        }
    }

    /**
     * Lets the user drag the colour point to set hue and saturation while the starting luma stays
     * fixed; each move of a drag sends all three channels.
     */
    private void setupTouch(){
        lgg_Touch.setOnTouchListener( new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float eventX = event.getX();
                float eventY = event.getY();
                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    pointMoving=false;
                    startPoint = new PointF(eventX, eventY);
                    float offset = 20 * fool.displayDensity;

                    // A drag starts only within 20 dp of the point on both axes; other touches
                    // change nothing.
                    if (  startPoint.x - offset < LGGx &&
                            startPoint.x + offset > LGGx
                            && startPoint.y - offset < LGGy &&
                            startPoint.y + offset > LGGy
                    ){
                        pointX=startPoint.x;
                        // pointY is flipped using traceView's width so that y grows upward,
                        // matching the flipped move coordinates.
                        pointY=traceView.getWidth()-startPoint.y;

                        originX=LGGx;
                        originY=LGGy;
                        startLGG=lumaV;

                        pointMoving = true;
                        // isSliding keeps refreshLGG from overwriting the values during the drag.
                        isSliding = true;
                    }
                }
                else if (event.getAction()== MotionEvent.ACTION_UP) {
                    if (pointMoving) {
                        pointMoving = false;
                        isSliding = false;
                        // Releasing a drag clears isSliding and reloads from the caches.
                        refreshLGG("touch up");
                    }
                }

                else if (event.getAction()== MotionEvent.ACTION_MOVE){
                    PointF movePoint = new PointF(eventX, eventY);
                    if (pointMoving){
                        // touched point is moving center
                        float mdX = (movePoint.x-pointX);
                        float mdY = (w-movePoint.y-pointY);
                        // The new position is the origin plus the finger's movement, with y
                        // flipped, then clamped to the square inset by b.
                        float newX=originX+mdX;
                        float newY=w-originY+mdY;
                        if (newX>w-b) newX=w-b;
                        if (newY>w-b) newY=w-b;
                        if (newX<b) newX=b;
                        if (newY<b) newY=b;
                        // Scaled so the centre is 0 and the inset edges are -1 and 1.
                        float X = (- w /2 +newX )/(w/2-b);
                        float Y = (- w /2 +newY )/(w/2-b);
                        // polar coordinates: X becomes the radius, angle the hue angle
                        float angle;
                        if (X==0){
                            X=Y;
                            angle=0;
                        }
                        else {
                            // atan gives -90..90 degrees; adding π for X<0 and 2π for negative Y
                            // with positive X puts the angle in 0..2π. The radius is then
                            // Y/sin(angle).
                            angle= (float) Math.atan(Y/X);
                            if (X<0){ angle += 3.1415927f;}
                            else if (Y<0){ angle += 6.2831855f;}
                            if ((float) Math.sin(angle)!=0){
                                X = Y/((float) Math.sin(angle));
                            }
                        }
                        // Radius divided by the precision is the saturation, capped at 1.
                        float sat = X / fool.getPrecision();
                        if (sat > 1) sat = 1 ;
                        float H = angle*57.295776f;
                        H = (float) (H -110);    //360 - 250 is some value which fits well to X and Y coordinates
                        if (H<0) H=360+H;
                        if (H>360) H=H-360;

                        // A fully saturated, full-value colour of hue H: one channel is 1, one is
                        // 0 and the third lies between, so r+g+bl-1 is that middle channel.
                        float[] hsv=new float[] {(H),1f,1f};
                        int fffColor= Color.HSVToColor(hsv);

                        float r = (float) (Color.red(fffColor))/255;
                        float g = (float) (Color.green(fffColor))/255;
                        float bl = (float) (Color.blue(fffColor))/255;

                        float maxx = (r+g+bl)-1f;

                        // Upper bound of the active range in whole units: 4 for GAMMA, 2 for the
                        // other modes.
                        float maxCDL;
                        if (fool.camUI.lggMode.equals ("GAMMA")){
                            maxCDL = 4.0f;
                        }
                        else {
                            maxCDL = 2.0f;
                        }
                        // outPlus is the starting luma as a fraction of maxCDL. The levels sum,
                        // midd = sum - sat and maxxx = midd + sat*maxx average to outPlus, so the
                        // mean stays at the starting luma while sat sets their spread. With sat 0
                        // all three equal outPlus: luma 100000 in GAIN gives 0.5, which scales
                        // back to 100000.
                        float maxLum = startLGG/dividerLGG;
                        float outMinus = 0f;
                        float outPlus = (maxLum - outMinus )/maxCDL;
                        float sum = (outPlus*3f + (2f-maxx)*sat)/3f;
                        float midd = sum - sat;
                        float maxxx = sat*maxx + midd;

                        // spread the three levels over the channels by hue sector
                        float red; float green; float blue;
                        // The hue's full channel gets sum, its zero channel midd, and its middle
                        // channel maxxx.
                        if (r==1){
                            red = sum;
                            if (bl!=0){
                                green = midd; blue = maxxx;
                            }
                            else {
                                green = maxxx; blue = midd;
                            }
                        }
                        else if (g!=1){
                            blue = sum;
                            if (r==0){
                                red = midd; green = maxxx;
                            }
                            else {
                                red = maxxx; green = midd;
                            }
                        }
                        else if (bl!=0){
                            red = midd; green = sum; blue = maxxx;
                        }
                        else {
                            red = maxxx; green = sum; blue = midd;
                        }
                        // Levels scale by maxCDL times dividerLGG; minRed is 0 because outMinus is
                        // 0.
                        int    maxRed =  (int) (maxCDL * dividerLGG);
                        int    minRed = (int) (outMinus * dividerLGG);
                        redV = (int) ((red * maxRed ) - minRed) ;
                        greenV = (int)((green * maxRed) - minRed) ;
                        blueV = (int) ((blue * maxRed ) - minRed) ;

                        // All three channels are sent, then the point, slider and text are
                        // redrawn.
                        delayedSendRED();
                        delayedSendGREEN();
                        delayedSendBLUE();
                        directTrace();
                    }
                }
                return true;
            }
        });
    }

}
