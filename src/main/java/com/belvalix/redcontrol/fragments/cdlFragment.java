/*
 * A fragment that edits a camera's ASC CDL slope, offset, power and saturation values through a
 * seek bar, a numeric text field, a touch-driven colour wheel and a set of reset, neutralise and
 * undo buttons. Each edit goes out through sendCDL_AAO as a map of parameter name to integer
 * value. refreshCDL later reads the values back from the camUI cache, reconfigures the slider and
 * text field, and redraws the trace views. refreshCDL also arms a one-second debounced snapshot
 * that appends the current state to an undo list, and undo or redo replays a snapshot by sending
 * its values. isSliding suppresses refreshes while a slider or wheel drag is in progress, so the
 * drag is not overwritten.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.cdl_draw;
import com.belvalix.redcontrol.UIblocks.cdl_sop_view;
import com.belvalix.redcontrol.adapters.pb_adapter;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class cdlFragment extends Fragment implements pb_adapter.ItemClickListener{
    public EditText cdlTextField;

    private ImageView cdlColorImage;
    private Button undoB, redoB, centerCDLB, resetCDLB, resetSliderB;

    private RecyclerView collecView;
    // views
    private ViewGroup mRootView;
    /**
     * Its own min and max form a narrowed window around the current value, set in refreshCDL,
     * while sMin and sMax hold the parameter's full range.
     */
    private SeekBar cdlSlider;
    private cdl_sop_view sopView;
    /**
     * Receives a hue fraction and a spread from traceCDL, while sopView is redrawn alongside it.
     */
    private cdl_draw traceView;
    // layouts & progress
    private androidx.constraintlayout.widget.ConstraintLayout cdl_mainV, cdl_touch;
    private ProgressBar cdl_progress_off;
    // collection
    private pb_adapter adapter;
    // misc
    private android.os.Handler updateTimer = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * isLoaded gates traceCDL and is set only when the fragment is first shown, and isSliding
     * makes refreshCDL return without doing anything.
     */
    private boolean isLoaded = false, isSliding = false;
    /**
     * Parameter names whose presence in an update list makes updated() refresh the view.
     */
    private List<String> knownParams = Arrays.asList("CDL_OFFSET_BLUE", "CDL_OFFSET_GREEN", "CDL_OFFSET_RED", "CDL_POWER_BLUE", "CDL_POWER_GREEN", "CDL_POWER_RED", "CDL_SATURATION", "CDL_SLOPE_BLUE", "CDL_SLOPE_GREEN", "CDL_SLOPE_RED", "CDL_ENABLE", "CDL", "CDL_DSI_1", "CDL_SDI_1", "CDL_SDI_2");

    /**
     * redV, greenV and blueV cache the three channels of the current mode, and div, def, min and
     * max describe the scale of the parameter the slider edits. In SATURATION slider mode those
     * four come from the saturation cache instead.
     */
    private int selIdx = -99, redV = 0, greenV = 0, blueV = 0, div = 1, def = 0, min = -1000, max = 1000;
    /**
     * Integer mean of the three channels, so 100, 101 and 101 give 100 because of truncating
     * division.
     */
    public int lumaV = 0;
    // float copies of the current cache scale, used for tracing
    public float diva = 1f;
    /**
     * Always loaded from the current mode's RED cache and not replaced for saturation, so traceCDL
     * keeps normalising with the mode's scale.
     */
    private float defa = 0f, mina = -1f, maxa = 10f;
    // slider specific variables
    public String sliderParam = "";
    public int sMax = 1, sMin = 0;

    /**
     * Snapshots produced by getUndoCdlString, with cdlUndoIdx pointing at the current one and
     * holding -1 while the list is empty.
     */
    private ArrayList<String> CDLundo = new ArrayList<>();
    private int cdlUndoIdx = -1;


    /**
     * Only wires views, the clip adapter, buttons and listeners here; values are first loaded when
     * onHiddenChanged reports the fragment as shown.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.square_cdl, container, false);

        cdlTextField = mRootView.findViewById(R.id.cdl_textField);
        cdl_progress_off = mRootView.findViewById(R.id.cdl_progress_off);
        cdlSlider = mRootView.findViewById(R.id.cdl_slider);

        cdlColorImage = mRootView.findViewById(R.id.cdl_image);

        cdl_touch = mRootView.findViewById(R.id.cdl_touch);
        cdl_mainV = mRootView.findViewById(R.id.cdl_mainV);
        sopView = mRootView.findViewById(R.id.cdl_sop);
        traceView = mRootView.findViewById(R.id.cdl_draw);
        undoB = mRootView.findViewById(R.id.cdl_undo_b);
        redoB = mRootView.findViewById(R.id.cdl_redo_b);

        centerCDLB = mRootView.findViewById(R.id.cdl_center_b);
        resetCDLB = mRootView.findViewById(R.id.cdl_reset_b);
        resetSliderB = mRootView.findViewById(R.id.cdl_reset_slider_b);
        collecView = mRootView.findViewById(R.id.cdl_collection);

        cdlTextField.setTypeface(fool.fbold);

        collecView.setLayoutManager(new GridLayoutManager(fool.context, 2));
        // The adapter lists the connected camera's clipCollec, and onItemClick checks positions
        // against that same list.
        adapter = new pb_adapter(fool.context, fool.camUI.connectedCam.clipCollec);
        adapter.setClickListener(this);
        collecView.setAdapter(adapter);

        setupB(resetSliderB);
        setupB(undoB);
        setupB(redoB);
        setupB(centerCDLB);
        setupB(resetCDLB);

        initSeekBar();

        setupTouch();

        setupTextField();

        return mRootView;
    }

    /**
     * Gives a button the shared press-handling listener and the app font.
     */
    private void setupB(Button b){
        buttonTouchSetup(b);
        fool.setFont(b);
    }
    /**
     * Becoming visible writes the snapshot and neutral CDL files before refreshing. Becoming
     * hidden cancels any pending undo snapshot, so a change made less than a second before leaving
     * is not recorded.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            isLoaded = true;
            isSliding = false;
            fool.camUI.setVideoSource("CDL APPEAR");
            createOrigXML();
            refreshCDL("hidden changed");
            checkUndoRedo();
        }else{

            updateTimer.removeCallbacksAndMessages(null);
            hideKeyboard();
        }
    }


    public void refreshCDL(String s){
        // Focus is cleared before the text is set, so the afterTextChanged filter, which acts only
        // on a focused field, skips this programmatic text.
        cdlTextField.clearFocus();
        hideKeyboard();
        // Skipped entirely during a drag, so values echoed back from the camera do not move the
        // slider under the user's finger.
        if (!isSliding) {

            // c becomes the background shade for the mode, and c2 becomes the accent colour for
            // the selected channel.
            int c = fool.darkfool(0,1), c2 = fool.cx.deepRed;
            String param = "RED";
            String mode = fool.camUI.cdlMode + "_";
            switch (fool.camUI.cdlMode) {
                case "SLOPE":
                    c = fool.darkfool(0.06f, 1);
                    cdlColorImage.setRotation(0);
                    break;
                case "POWER":
                    c = fool.darkfool(0.04f, 1);
                    cdlColorImage.setRotation(180);
                    break;
                case "OFFSET":
                    c = fool.darkfool(0.02f, 1);
                    cdlColorImage.setRotation(0);
                    break;
            }
            cdl_mainV.setBackgroundColor(c);

            // The RED cache supplies the scale for all three channels, so green and blue are
            // assumed to share its divider, default and limits.
            paramCache cach = fool.camUI.getCache("CDL_"+mode+"RED");
            redV = cach.val; div = cach.divider; def = cach.default_val; min = cach.min; max = cach.max;
            diva = cach.divider; defa = cach.default_val; mina = cach.min; maxa = cach.max;

            greenV = fool.camUI.getCache("CDL_"+mode+"GREEN").val;
            blueV = fool.camUI.getCache("CDL_"+mode+"BLUE").val;
            lumaV = (redV+greenV+blueV)/3;

            // Reset is dimmed when every channel sits at its default, and center is dimmed when
            // all three channels are already equal.
            setBalpha(resetCDLB, redV == def && greenV == def && blueV == def);
            setBalpha(centerCDLB, redV == greenV && greenV == blueV);

            int c3 = android.graphics.Color.parseColor("#00FFFF");

            switch (fool.camUI.cdlSliderMode) {
                case "R":
                    param = "RED";
                    c2 =  fool.cx.deepRed;
                    c3 = android.graphics.Color.parseColor("#00FFFF");
                    break;
                case "G":
                    param = "GREEN";
                    c2 = fool.cx.green;
                    c3 =  fool.cx.purple;
                    break;
                case "B":
                    param = "BLUE";
                    c2 = fool.cx.lightblue;
                    c3 =  fool.cx.gold;
                    break;
                case "L":
                    param = "LUMA";
                    c2 = fool.cx.gray;
                    c3 =  fool.cx.darkGray;
                    break;
                // Clearing mode makes sliderParam become CDL_SATURATION. The slider scale switches
                // to saturation's limits while the channel values and diva stay those of the
                // current mode.
                case "SATURATION": {
                    param = "SATURATION";
                    c2 = fool.cx.gold;
                    c3 = fool.cx.darkGray;

                    paramCache cachSatu = fool.camUI.getCache("CDL_" + param);
                    div = cachSatu.divider;
                    def = cachSatu.default_val;
                    min = cachSatu.min;
                    max = cachSatu.max;

                    mode = "";
                    break;
                }
            }

            // Keeps the later divisions by div from dividing by zero.
            if(div==0){
                div = 1;
            }
            // prepare add progress anim color and reset button
            resetSliderB.setTextColor(c2);

            sliderParam = "CDL_" + mode + param;

            sMax = max;
            sMin = min;

            // LUMA has no cache entry, so the channel mean stands in for it.
            int canProgress = param.contains("LUMA")?lumaV:fool.camUI.getCache(sliderParam).val;
            cdlTextField.setText(fool.floatToString((float) canProgress / div));

            // set min and max according to precision
            int p = fool.preferences.getInt("precision", 1);
            // Precision 1 gives 4, 2 gives 49 and 0 gives 1, so a higher preference narrows the
            // slider window.
            int precision = p*p*p*p*3 + 1;

            // The window is the current value plus or minus range/precision, clamped to the full
            // range. For example, min -1000, max 1000 and precision 4 give a step of 500, so at
            // 800 the slider spans 300 to 1000.
            int range = max - min;
            int rangeStep = range/(precision);
            cdlSlider.setMin(Math.max(Math.min(canProgress - rangeStep, sMax), sMin));
            cdlSlider.setMax(Math.max(Math.min(canProgress +rangeStep, sMax), sMin));
            // Progress is set after the new bounds, so it is measured against the new window
            // rather than the previous one.
            cdlSlider.setProgress(canProgress);

            // prepare textfield and reset button color
            cdlTextField.setTextColor(c2);
            setBalpha(resetSliderB, cdlSlider.getProgress() == def);

            // Ends as a neutral grey in POWER mode and as the channel accent otherwise, so the
            // earlier assignments to c3 are overwritten.
            c3 = fool.cx.darkfoolGray010;

            if(fool.camUI.cdlMode.equals("POWER")){
                c3 = fool.cx.darkfoolGray010;
            }else{
                c3 = c2;
            }

            // Expects the slider's progress drawable to be a LayerDrawable with a ClipDrawable at
            // index 1; any other layout throws a ClassCastException here.
            LayerDrawable progressRing = (LayerDrawable) cdlSlider.getProgressDrawable();
            ClipDrawable coloredRing = (ClipDrawable) progressRing.getDrawable(1);
            coloredRing.setColorFilter(fool.luminosityColor(c3, 3.50f), PorterDuff.Mode.MULTIPLY);
            cdlSlider.setProgressDrawable(progressRing);


            // colour cube
            traceCDL();
            // UNDO
            updateCDL();
        }
    }
    /**
     * A true flag dims the button and disables it. resetCDLB is only dimmed and stays enabled,
     * because its long press carries the full reset.
     */
    private void setBalpha(Button b, boolean reset){
        b.setAlpha(reset?0.2f:1f);
        if(!b.equals(resetCDLB)){
            b.setEnabled(!reset);
        }
    }

    /**
     * Debounce: each call cancels everything pending on updateTimer and reschedules, so saveVals
     * runs one second after the last refresh.
     */
    private void updateCDL(){
        updateTimer.removeCallbacksAndMessages(null);
        updateTimer.postDelayed(this::saveVals, 1000);
    }
    /**
     * Returns a status string. If the list names CDL_ENABLE and the cached value is 0, it calls
     * autoTop(703) and returns before any refresh. Otherwise it refreshes at most once, on the
     * first known name found, and an empty or unrelated list yields "cdl no".
     */
    public String updated(ArrayList<String> params){
        for(String p: knownParams){
            if(params.contains("CDL_ENABLE") && fool.camUI.getCache("CDL_ENABLE").val ==0){
                fool.camUI.autoTop(703);
                return "CLOSE CDL";
            }
            if(params.contains(p)){
                refreshCDL("updated");
                return "cdl upd";
            }
        }
        return "cdl no";
    }


    /**
     * Moves all three channels by the same delta so the mean follows val, clamping the delta so
     * that no channel leaves sMin to sMax. After the checks, mn holds the highest channel and mx
     * the lowest. For example, with sMax 1000, channels 900, 500, 400 and luma 600, a val of 800
     * gives delta 200, which is clamped to 100, and the slider is set back to 700.
     */
    private void updateLuma(int val){
        int delta = val-lumaV;
       // check min & max of all rgb vals, then apply delta
        int mn = sMin, mx = sMax;
        if(redV > mn){mn = redV;}
        if(redV < mx){mx = redV;}
        if(greenV > mn){mn = greenV;}
        if(greenV < mx){mx = greenV;}
        if(blueV > mn){mn = blueV;}
        if(blueV < mx){mx = blueV;}
        if(delta>0){
            if(delta > sMax-mn){
                delta = sMax-mn;
                cdlSlider.setProgress(lumaV+delta);
            }
        }else{
            if(delta < sMin-mx){
                delta = sMin-mx;
                cdlSlider.setProgress(lumaV+delta);
            }
        }

        cdlTextField.setText(fool.floatToString((float) (lumaV + delta) / div));
        redV = redV+delta;
        greenV = greenV+delta;
        blueV = blueV+delta;
        HashMap<String, Integer> hmap = new HashMap<>();
        hmap.put("CDL_" + fool.camUI.cdlMode + "_RED", redV);
        hmap.put("CDL_" + fool.camUI.cdlMode + "_GREEN", greenV);
        hmap.put("CDL_" + fool.camUI.cdlMode + "_BLUE", blueV);
        // All three channels go in one map, so they change together.
        sendCDL_AAO(hmap);
        // Stores the requested value even when the delta was clamped; the next refreshCDL
        // recomputes the mean from the cache.
        lumaV = val;
    }

    // circle and trace
    private void traceCDL(){

        // Each channel maps to (v/diva + 1 - defa/diva) / ((maxa - mina)/diva). With diva 100000,
        // defa 100000, mina 0 and maxa 400000, a value of 200000 becomes 0.5 and the default
        // becomes 0.25.
        if(isLoaded) {
        // TRACE CDL
            float r2 = (float) ((((float) redV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva)));
            float g2 = (float) ((((float) greenV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva)));
            float b2 = (float) ((((float) blueV / diva + (1.0 - defa / diva)) / ((maxa - mina) / diva)));


            // The hue is divided by 360 to give a fraction of a turn for tracePoints.
            float h = fool.rgb2hue(r2, g2, b2)/360;
            // spread between the highest and lowest channel
            float max = r2 > 0 ? r2 : 0;
            float min = r2 < 2 ? r2 : 2;
            if(g2 > max){ max = g2; }
            if(g2 < min){ min = g2; }
            if(b2 > max){ max = b2; }
            if(b2 < min){ min = b2; }
            float spread = (max - min)*fool.getPrecision();
            if(spread>1){spread=1f;}
            traceView.tracePoints(h, spread);


            sopView.traceSop();
            sopView.setAlpha(0.7f);
        }
    }

    // CDL UNDO
    public void checkUndoRedo(){
        // Index 0 is the oldest snapshot, so undo needs an index above 0, and redo needs an entry
        // after the current one.
        undoB.setEnabled(cdlUndoIdx>0);
        redoB.setEnabled(cdlUndoIdx<CDLundo.size()-1);
        undoB.setAlpha(undoB.isEnabled()?1f:0.2f);
        redoB.setAlpha(redoB.isEnabled()?1f:0.2f);
    }
    /**
     * Steps back one snapshot and applies it, flashing a notice in the slider's accent colour.
     */
    public void undo(){
        if(cdlUndoIdx>0) {
            cdlUndoIdx--;
            dounredo();
            fool.camUI.warningBar("UNDO",  resetSliderB.getCurrentTextColor(),1.0f);
        }
    }
    public void redo() {
        if (cdlUndoIdx+1<CDLundo.size()) {
            cdlUndoIdx++;
            dounredo();
            fool.camUI.warningBar("REDO",  resetSliderB.getCurrentTextColor(),1.0f);
        }

    }
    /**
     * Expects exactly twelve colon-separated fields: nine SOP integers, saturation, cdlMode and
     * cdlSliderMode. A snapshot of any other length leaves everything unchanged, although the
     * index has already moved.
     */
    public void dounredo(){
        checkUndoRedo();
        String undoString = CDLundo.get(cdlUndoIdx);
        String[] valsStr = undoString.split(":");
        if (valsStr.length==12) {
            fool.camUI.cdlMode = valsStr[10];
            fool.camUI.cdlSliderMode = valsStr[11];
            fool.camUI.refreshButtons("CDL UNDO");

            HashMap<String, Integer> hmap = new HashMap<>();
            int u = 0;
            // This order must match the order getUndoCdlString writes: OFFSET, POWER, then SLOPE,
            // each as red, green, blue, followed by saturation.
            String[] SOP = {"OFFSET_RED", "OFFSET_GREEN", "OFFSET_BLUE", "POWER_RED", "POWER_GREEN", "POWER_BLUE", "SLOPE_RED", "SLOPE_GREEN", "SLOPE_BLUE", "SATURATION"};
            for (int i = 0; i < SOP.length; i++) {
                hmap.put("CDL_"+SOP[i], fool.intfromStr(valsStr[u]));
                u++;
            }
            // Once the cache holds these values, compa finds them equal to the entry at
            // cdlUndoIdx, so the pending saveVals does not append a duplicate and the redo entries
            // survive.
            sendCDL_AAO(hmap);
        }
    }
    /**
     * Builds nine SOP integers, then saturation, cdlMode and cdlSliderMode, all joined by colons
     * with no trailing colon, giving twelve fields.
     */
    private String getUndoCdlString(){
        String str = "";
        String [] SOP = {"OFFSET", "POWER", "SLOPE"};
        String [] rgb = {"RED", "GREEN", "BLUE"};
        for(String so: SOP) {
            for (String p : rgb) {
                str += fool.camUI.getCache("CDL_" + so + "_" + p).val + ":";
            }
        }
        str += fool.camUI.getCache("CDL_SATURATION").val + ":";
        str += fool.camUI.cdlMode + ":";
        str += fool.camUI.cdlSliderMode;
        return str;
    }
    /**
     * Compares only the first ten numeric fields, so a change of mode or slider mode alone is
     * never recorded. When the field counts differ or there are ten or fewer, it returns true and
     * nothing is appended.
     */
    private boolean compa(){
        String[] lastValsStr = CDLundo.get(cdlUndoIdx).split(":");
        String curValStr = getUndoCdlString();
        String[] curValsStr = curValStr.split(":");

        boolean compa = true;
        if (lastValsStr.length==curValsStr.length && lastValsStr.length>10) {
            for(int i = 0; i < 10; i++) {
                if(!lastValsStr[i].equals(curValsStr[i])) compa = false;
            }
        }
        return compa;
    }
    /**
     * Skips the snapshot when it matches the current entry. After an undo, the entries beyond the
     * index are dropped before appending, so a new edit discards the redo branch.
     */
    private void saveVals(){
        if(CDLundo.size()>0 && compa() ) {
            return;
        }
        if(cdlUndoIdx < CDLundo.size()-1){
            clearCDLundoAfterIdx(cdlUndoIdx);
        }
        CDLundo.add(getUndoCdlString());
        cdlUndoIdx = CDLundo.size()-1;
        checkUndoRedo();
    }
    /**
     * Removes entries from the end down to, but not including, toKeepIdx. With five entries and a
     * toKeepIdx of 2, it removes indices 4 and 3 and then stops. Lists shorter than two are left
     * alone.
     */
    private void clearCDLundoAfterIdx(int toKeepIdx) {
        if (CDLundo.size() < 2) {
            return; //nothing to clear
        }
        // e is fixed at the starting size, and removing from the highest index first keeps the
        // lower indices valid.
        for (int i = 0, e = CDLundo.size(); i < e; i++) {
            int actualIdx = e - i - 1;


            if (toKeepIdx >= actualIdx) {
                return;
            }
            CDLundo.remove(actualIdx);
        }
    }
    /**
     * Every edit in this fragment reaches the camera through this single method.
     */
    public void sendCDL_AAO(HashMap<String, Integer> h){
        fool.camUI.sendCDL_AAO(h);
    }


// origin CDL XML file
    private ArrayList<String> origClear = new ArrayList<>();
    /**
     * Mean channel value captured at the moment a wheel drag starts; the drag keeps the channel
     * mean at this value.
     */
    private int startCDL = 0;
    /**
     * Writes the snapshot file first and the neutral file second, so origClear holds them at
     * indices 0 and 1, and both selIdx and lastCdl point at the snapshot.
     */
    private void createOrigXML(){
        origClear.clear();


        String xml = createCDLxml("LAST CDL");
        fileSystem.writeToTMP(xml, "LAST CDL.cdl");
        origClear.add("LAST CDL.cdl");
        selIdx = 0;
        lastCdl = origClear.get(selIdx);

        String xml2 = createClearCDLxml("CLEAR CDL");
        fileSystem.writeToTMP(xml2, "CLEAR CDL.cdl");
        origClear.add("CLEAR CDL.cdl");

        // refresh collections
        refreshCDLfolder("origin created");

    }
    /**
     * createXML accepts only an array of exactly ten values from getCDLArray; any other length
     * yields an empty string.
     */
    private String createCDLxml(String desc){
        return createXML(fool.camUI.getCDLArray(), desc);
    }
    /**
     * Index 3c+0 is slope, 3c+1 is offset and 3c+2 is power for channel c, with saturation at 9,
     * so this describes the identity grade: slope 1, offset 0, power 1 and saturation 1.
     */
    private String createClearCDLxml(String desc){
        Float[] fl = new Float[10];
        fl[0] = 1f; fl[1] = 0f; fl[2] = 1f; fl[3] = 1f; fl[4] = 0f; fl[5] = 1f; fl[6] = 1f; fl[7] = 0f; fl[8] = 1f; fl[9] = 1f;
        return createXML(fl, desc);
    }

    /**
     * Reads slope from indices 0, 3 and 6, offset from 1, 4 and 7, power from 2, 5 and 8, and
     * saturation from 9, formatting each through floatToString.
     */
    private String createXML(Float[] CDLmat, String desc){
        String xmlStr = "";
        if(CDLmat.length==10) {
            xmlStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<ColorDecisionList xmlns=\"urn:ASC:CDL:v1.01\">\n" +
                    "\t<ColorDecision>\n" +
                    "\t\t<ColorCorrection>\n" +
                    "\t\t\t<SOPNode>\n" +
                    "\t\t\t\t<Description>"+desc+"</Description>\n" +
                    "\t\t\t\t<Slope>" + fool.floatToString(CDLmat[0]) +" "+ fool.floatToString(CDLmat[3]) +" "+ fool.floatToString(CDLmat[6])+ "</Slope>\n" +
                    "\t\t\t\t<Offset>" + fool.floatToString(CDLmat[1])+" "+ fool.floatToString(CDLmat[4])+" "+ fool.floatToString(CDLmat[7])+ "</Offset>\n" +
                    "\t\t\t\t<Power>" + fool.floatToString(CDLmat[2])+" "+ fool.floatToString(CDLmat[5])+" "+ fool.floatToString(CDLmat[8])+ "</Power>\n" +
                    "\t\t\t</SOPNode>\n" +
                    "\t\t\t<SATNode>\n" +
                    "\t\t\t\t<Saturation>" + fool.floatToString(CDLmat[9]) + "</Saturation>\n" +
                    "\t\t\t</SATNode>\n" +
                    "\t\t</ColorCorrection>\n" +
                    "\t</ColorDecision>\n" +
                    "</ColorDecisionList>";
        }
        return xmlStr;
    }
// initialization
// Slider
    private void initSeekBar(){

        isSliding = false;
        cdlSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int newIntVal, boolean fromUser) {
                // Acts only on user drags inside a tracking session, so the setProgress calls in
                // refreshCDL and updateLuma do not send values again.
                if (fromUser && isSliding) {

                    // A single channel or saturation is sent directly, and only the matching local
                    // channel is updated, so in saturation mode the channel cache stays as it was.
                    if (!sliderParam.contains("LUMA")) {
                        HashMap<String, Integer> hmap = new HashMap<>();
                        hmap.put(sliderParam, newIntVal);
                        sendCDL_AAO(hmap);
                        cdlSlider.setProgress(newIntVal);
                        cdlTextField.setText(fool.floatToString((float) newIntVal / div));
                        if(fool.camUI.cdlSliderMode.equals("R")){
                            redV = newIntVal;
                        }else
                        if(fool.camUI.cdlSliderMode.equals("G")){
                            greenV = newIntVal;
                        }else
                        if(fool.camUI.cdlSliderMode.equals("B")){
                            blueV = newIntVal;
                        } }
                    else {
                        updateLuma(newIntVal);
                    }
                    traceCDL();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSliding = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The flag must be cleared before the refresh, because refreshCDL does nothing
                // while isSliding is true.
                isSliding = false;
                refreshCDL("slider end");
            }
        });
    }
//Buttons
    private void  buttonTouchSetup(Button but){

        // Each button gets its own listener instance with its own state. A tap counts when the
        // press both starts and ends inside the button, and resetCDLB also fires a long-press
        // action after three seconds.
        but.setOnTouchListener(new View.OnTouchListener() {

            // Stored in parent coordinates, so the event's view-relative x and y are offset by the
            // view's left and top before each contains test.
            Rect rect;
            float oAlpha = 1f;
            boolean down = false;
            android.os.Handler hb = new android.os.Handler(android.os.Looper.getMainLooper());

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_DOWN:
                        // The current alpha is saved because setBalpha may have dimmed the button;
                        // every exit path restores it.
                        oAlpha = v.getAlpha();
                        v.setAlpha(0.7f);
                        down = true;

                        hb.removeCallbacksAndMessages(null);
                        // The runnable clears down before acting, so the later ACTION_UP does not
                        // also run buttonAction after a long press.
                        if (but.equals(resetCDLB)) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    if (down) {
                                        down = false;
                                        longAction(but);
                                        fool.tick();
                                    }
                                }
                            };
                            fool.topfragment.longBegin(fool.cx.green, 3, false);
                            hb.postDelayed(r, 3000);
                        }
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        return true;

                    case MotionEvent.ACTION_UP:
                        hb.removeCallbacksAndMessages(null);
                        // A release outside the button restores its alpha and ends the long-press
                        // indicator without acting.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(oAlpha);
                            fool.topfragment.longEnd();
                        } else {
                            android.view.animation.Animation animAlpha2 = android.view.animation.AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            v.startAnimation(animAlpha2);
                            v.setAlpha(oAlpha);
                            if (down) {
                                buttonAction(but);
                            }
                        }
                        down = false;
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        hb.removeCallbacksAndMessages(null);
                        v.setAlpha(oAlpha);
                        fool.topfragment.longEnd();
                        down = false;
                        return true;

                    // Leaving the bounds only restores the alpha; down stays set, so sliding back
                    // inside and releasing still triggers the action.
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            v.setAlpha(oAlpha);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Sets every channel of each mode to that mode's RED default, fixes saturation at 100000 and
     * switches the view back to OFFSET mode.
     */
    private void longAction(Button butItem){
        fool.topfragment.longEnd();
        HashMap<String, Integer> hmap = new HashMap<>();
        String[] SOP = {"OFFSET", "POWER", "SLOPE"};
        for (String s : SOP) {
            // default of the red channel is used for all three
            paramCache cach = fool.camUI.getCache("CDL_" + s + "_RED");
            hmap.put("CDL_" + s + "_RED", cach.default_val);
            hmap.put("CDL_" + s + "_GREEN", cach.default_val);
            hmap.put("CDL_" + s + "_BLUE", cach.default_val);
        }
        hmap.put("CDL_SATURATION", 100000);
        sendCDL_AAO(hmap);


        fool.camUI.warningBar("CDL RESET", resetSliderB.getCurrentTextColor(), 1.0f);
        fool.tick();

        fool.camUI.cdlMode = "OFFSET";
        fool.camUI.refreshButtons("CDL LONG");
    }
    /**
     * Dispatches on the view's tag string: 1002 resets the slider, 1003 resets the mode or
     * saturation, 1004 neutralises, 1030 undoes and 1031 redoes.
     */
    private void buttonAction(Button button){
        fool.topfragment.longEnd();
        fool.tick();
        if (button.getTag().equals("1002")) {
            fool.camUI.warningBar("RESET SLIDER", resetSliderB.getCurrentTextColor(), 1.0f);
            if(!sliderParam.contains("LUMA")){
                sendCDL_AAO(new HashMap<String, Integer>() {{
                    put(sliderParam, def);
                }});
            }else{
                // For LUMA, the mean moves to the default while the differences between channels
                // are kept.
                updateLuma(def);
            }
        }else
        if(button.getTag().equals("1003")) {

            HashMap<String, Integer> hmap = new HashMap<>();
            // After a mode reset, the slider switches to L mode.
            if(!sliderParam.contains("SATURATION")) {
                fool.camUI.warningBar("RESET " + fool.camUI.cdlMode, resetSliderB.getCurrentTextColor(), 1.0f);
                hmap.put("CDL_" + fool.camUI.cdlMode + "_RED", def);
                hmap.put("CDL_" + fool.camUI.cdlMode + "_GREEN", def);
                hmap.put("CDL_" + fool.camUI.cdlMode + "_BLUE", def);
                fool.camUI.cdlSliderMode = "L";
                fool.camUI.refreshButtons("CDL BUTTONS");
            }else{
                fool.camUI.warningBar("RESET SATURATION", resetSliderB.getCurrentTextColor(), 1.0f);
                hmap.put("CDL_SATURATION", def);
            }
            sendCDL_AAO(hmap);

        }else
        if(button.getTag().equals("1004")) {
            fool.camUI.warningBar("NEUTRALIZED " + fool.camUI.cdlMode, resetSliderB.getCurrentTextColor(), 1.0f);
            HashMap<String, Integer> hmap = new HashMap<>();
            // Neutralising sets each channel to the integer mean, so 900, 500 and 400 all become
            // 600.
            hmap.put("CDL_" + fool.camUI.cdlMode + "_RED", lumaV);
            hmap.put("CDL_" + fool.camUI.cdlMode + "_GREEN", lumaV);
            hmap.put("CDL_" + fool.camUI.cdlMode + "_BLUE", lumaV);
            sendCDL_AAO(hmap);
        }else
        if(button.getTag().equals("1030")) {
            undo();
        }else
        if(button.getTag().equals("1031")) {
            redo();
        }
    }

public void mix(){

}
public void newFile(){

}
public void refreshCDLfolder(String name){

}
public void displayBrowser(boolean bo){

}
public void exportCDLmenu(){

}
public void deleteCDL(){

}
public void rename(){

}
    public int curPosition = 0;
// CUSTOM library
    HashMap<String, Bitmap> cachedThumb = new HashMap<>();
    /**
     * Name of the selected CDL file, which createOrigXML sets to the snapshot file.
     */
    String lastCdl = "zx";
    Bitmap thumb;
    public boolean mixMode = false;
    ArrayList<String> sortedMix = new ArrayList<>();
    ArrayList<String> sortedCDL = new ArrayList<>();

//Text field
    void hideKeyboard(){
        cdlTextField.clearFocus();
        // Any failure to hide the keyboard is logged and otherwise ignored.
        try{
            fool.inputManager.hideSoftInputFromWindow(cdlTextField.getWindowToken(), 0);
        }catch (Exception e){
            fool.l("KEYBOARD ERROR " + e);
        }
    }
    void setupTextField(){

        // Opens a signed decimal keypad. Only the GO action validates the entry, and every editor
        // action hides the keyboard.
        cdlTextField.setEnabled(true);
        cdlTextField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        cdlTextField.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    validateTextField();
                } else {
                    fool.l("UNHANDLED TEXTFIELD ACTION " + actionId);
                    handled = false;
                }
                hideKeyboard();
                return handled;
            }
        });
        cdlTextField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // While the user edits, it truncates to eight characters and then strips anything
            // except digits, '.', ',' and '-'. The setText call re-enters this listener, but the
            // second pass has nothing to strip, so it stops.
            public void afterTextChanged(Editable editable) {
                if (cdlTextField.isEnabled() && cdlTextField.isFocused()) {
                    checkMax();
                    String recoveredString = fool.cleanText(editable.toString(), "0123456789.,-", "");
                    if (!recoveredString.equals(editable.toString()))
                        cdlTextField.setText(recoveredString);
                }

            }
        });
    }
    /**
     * Cuts text beyond eight characters and puts the caret back at the end.
     */
    private void checkMax(){

        if (cdlTextField.getText().length() > 8) {
            cdlTextField.setText(cdlTextField.getText().toString().substring(0, 8));
            cdlTextField.setSelection(cdlTextField.getText().length());
        }
    }
    /**
     * Parses the entry, multiplies by div and truncates toward zero, so with div 100000 "1.25"
     * becomes 125000. Values outside min to max are ignored, yet the refresh still restores the
     * displayed value. Input that does not parse, such as a comma decimal, is only logged.
     */
    private void validateTextField(){
        String stringVal = cdlTextField.getText().toString();
        try {
            float floatVal = Float.parseFloat(stringVal);
            int intVal = (int) (floatVal*div);
            if(intVal>=min && intVal<=max){

                if (!sliderParam.contains("LUMA")) {
                    sendCDL_AAO(new HashMap<String, Integer>() {{
                        put(sliderParam, intVal);
                    }});

                } else {
                    updateLuma(intVal);
                }
            }
            refreshCDL("TEXT FIELD VALIDATE");
        } catch (Exception e) {
            fool.l("ERROR READING VALUE FOR TEXTFIELD EDITOR : "+stringVal+"    "+e);
        }
    }
    private PointF startPoint = new PointF();
    /**
     * Touch-down position, with Y flipped against traceView's width, and the marker position at
     * touch-down; moves are applied relative to these.
     */
    private float pointX = 0, pointY = 0, originX = 0, originY = 0;
    public float w = 0, b = 0, CDLx = 0, CDLy = 0;     // wheel diameter, inset (trimming for selectable area), marker position
    private boolean pointMoving = false;
    /**
     * Dragging the colour-wheel marker turns its position into a hue and a magnitude, then into
     * three channel values whose mean stays at the luma captured on touch-down. Releasing after a
     * drag clears isSliding and refreshes.
     */
    private void setupTouch(){
        cdl_touch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pointMoving = false;
                    PointF startV = new PointF(x, y);
                    startPoint = startV;
                    float thresh = 20* fool.displayDensity ;
                    // The drag starts only inside a square of 20 density-scaled pixels in each
                    // direction around the marker at CDLx, CDLy.
                    if ((startPoint.x - thresh < CDLx) && (startPoint.x + thresh > CDLx) && (startPoint.y - thresh < CDLy) && (startPoint.y + thresh > CDLy)) {

                        pointX = startPoint.x;
                        pointY = traceView.getWidth()-startPoint.y;
                        originX = CDLx;
                        originY = CDLy;
                        startCDL = lumaV;
                        pointMoving = true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(pointMoving){
                        pointMoving = false;
                        isSliding = false;
                        refreshCDL("touch up");
                    }
                }else  if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    PointF moveV = new PointF(x, y);
                    if(pointMoving) {
                        // Y grows upward, measured in the same flipped coordinates as pointY.
                        float moveX =  moveV.x - pointX;
                        float moveY = w-moveV.y - pointY;

                        float mX = originX + moveX;
                        float mY = w-originY + moveY;


                        // Keeps the marker inside the inset b from each edge of the w-sized wheel.
                        if (mX > (w - b)) { mX = (w - b); } if (mY > (w - b)) { mY = (w - b); }
                        if (mX < b) { mX = b; } if (mY < b) { mY = b; }
                        // convert point into angle & magnitude
                        float zX = (mX - (w / 2)) / (w / 2 - b);
                        float zY = (mY - (w / 2)) / (w / 2 - b);
                        float arg = 0, max = zX;
                        if (zX == 0) {
                            arg = 0;
                            max = zY;
                        } else {
                            // The atan result is extended to a full turn: +π on the left half and
                            // +2π in the lower right. zY/sin(arg) then equals the distance from
                            // the centre, and when the sine is zero, max stays zX.
                            arg = (float) Math.atan(zY / zX);
                            if (zX < 0) { arg += (float) Math.PI;
                            } else  if (zY < 0) { arg += (float) (Math.PI * 2);
                            }
                            if((float) Math.sin(arg)!=0){max = zY/(float) Math.sin(arg);}// Calc max value
                        }

                        // Magnitude is scaled down by the precision setting and capped at 1.
                        max = max/fool.getPrecision();

                        if(max>1) {max=1f;} // cap the magnitude at 1


                        float degree = arg*57.295776f; // radians to degrees

                        // Rotated by 110 degrees and wrapped back into 0 to 360 before use as a
                        // hue.
                        degree = degree-110;
                        if (degree < 0) { degree = 360 + degree; }
                        if (degree > 360) { degree = degree - 360; }

                        float[] h = {degree, 1, 1};

                        // convert into color according to max
                        int color = Color.HSVToColor(h);
                        float nenagcol_r = (float) Color.red(color)/255.0f;
                        float nenagcol_g = (float) Color.green(color)/255.0f;
                        float nenagcol_b = (float) Color.blue(color)/255.0f;


                        // For a fully saturated hue one component is 1 and another is 0, so dp is
                        // the middle component; at 30 degrees it is about 0.5.
                        float dp = nenagcol_r+nenagcol_g+nenagcol_b - 1;

                        float range;
                        // POWER works on a wider range than SLOPE and OFFSET, and the same range
                        // later scales the result back to cache units.
                        if(fool.camUI.cdlMode.equals("POWER")){
                            range = 4;
                        }else {
                            range = 2;
                        }

                        // spread the start luma into a high, a mid and a low channel value
                        float high = ((startCDL / 100000f + 0) / range * 3 + (2 - dp) * max) / 3;
                        float low = high - max;
                        float mid = max * dp + low;

                        // assign high, mid and low to the channels according to the hue sector
                        float result_red, result_green, result_blue;
                        // The full component decides which channel gets high, and whichever of the
                        // other two is nonzero gets mid.
                        if (nenagcol_r == 1) {
                            result_red = high;
                            if (nenagcol_b != 0) {
                                result_green = low;
                                result_blue = mid;
                            } else {
                                result_green = mid;
                                result_blue = low;
                            }
                        } else if (nenagcol_g != 1) {
                            result_blue = high;
                            if (nenagcol_r == 0) {
                                result_red = low;
                                result_green = mid;
                            } else {
                                result_red = mid;
                                result_green = low;
                            }
                        } else {
                            result_green = high;
                            if (nenagcol_b != 0) {
                                result_red = low;
                                result_blue = mid;
                            } else {
                                result_red = mid;
                                result_blue = low;
                            }
                        }

                        float scale = range * 100000;

                        int r = (int) (result_red * scale);
                        int g = (int) (result_green * scale);
                        int bl = (int) (result_blue * scale);

                        HashMap<String, Integer> h2map = new HashMap<>();
                        h2map.put("CDL_" + fool.camUI.cdlMode + "_RED", r);
                        h2map.put("CDL_" + fool.camUI.cdlMode + "_GREEN", g);
                        h2map.put("CDL_" + fool.camUI.cdlMode + "_BLUE", bl);
                        sendCDL_AAO(h2map);


                        // Stored locally so traceCDL draws the new point without waiting for the
                        // cache.
                        redV = r;
                        greenV = g;
                        blueV = bl;


                        traceCDL();
                    }
                }

                return true;
            }
        });
    }
    @Override
    public void onItemClick(View view, int position) {
        // Positions outside the connected camera's clipCollec list are logged.
        if(position>=0 && position<fool.camUI.connectedCam.clipCollec.size()){
        }else{fool.l("ERROR CDL SELECTED OUT OF RANGE ? "+position );}

    }
    private void createLUT(){

    }

}
