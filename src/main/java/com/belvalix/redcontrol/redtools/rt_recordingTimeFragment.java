/*
 * Estimates a camera's video data rate and how long a given amount of storage lasts. reset loads
 * the recordingTime JSON object and the camera entry, then fills the menus. Each input change runs
 * through extraCalc or updateResults. These recompute the resolution, the frame-rate choices, the
 * pixel count and the lowest allowed compression ratio, and calcResult then writes the results.
 * The chosen settings live in rtObject, which the menus, sliders and REDCODE buttons all write
 * into. hdrx, actualpixels, minRedCode and redCodeType are cached between calls, and redCodeType
 * is set only by setDefaultRedCodeValue, so that must run before updateResults reads it.
 */
package com.belvalix.redcontrol.redtools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class rt_recordingTimeFragment extends aRTfragClass {
    JSONObject rtObject;
    JSONObject camObj;
    JSONObject reso;

    /**
     * Fallback frame rate; replaced by whatever maxFPSOption returns when the resolution or camera
     * changes.
     */
    double maxFPS = 24;
    JSONArray rtFrameRates = new JSONArray();
    /**
     * Either 1 or 2, set by checkHdrx. It multiplies the data rate and divides the resolution's
     * maximum frame rate.
     */
    double hdrx = 1;
    /**
     * Width times height of the chosen resolution. It starts at 1 so the rate arithmetic stays
     * finite before the first calculation.
     */
    double actualpixels = 1;
    /**
     * Lowest compression ratio whose data rate still fits under maxDataRate; recomputed by
     * calcMinRedCode on every update.
     */
    double minRedCode = 1;

     String redCodeType = "";
     /**
      * KiB (1024) or KB (1000) scales the usable space in calcResult, and MB (one million) turns
      * bytes per second into megabytes per second.
      */
     double KiB = Math.pow(2,10);
     double KB = Math.pow(10,3);
     double MB = Math.pow(KB,2);




    /**
     * Number of options last given to the dsmc2 slider, so the slider is rebuilt only when that
     * count changes.
     */
    int countRC2 = 0;





    SeekBar rt_rt_fpslider;
    EditText rt_rt_fpsbox;
    TextView rt_rt_fpslab;

    SwitchCompat rt_rt_exswitch;
    SwitchCompat rt_rt_hdrxswitch;


    Button rt_rt_sensor_menu;
    Button rt_rt_res_menu;
    Button rt_rt_media_menu;

    EditText rt_rt_usableBox;





    Button rt_rc_hq;
    Button rt_rc_mq;
    Button rt_rc_lq;
    Button rt_rc_elq;
    /**
     * Buttons are matched by index to the entries returned by getREDCODES, so their order must
     * follow that array.
     */
    Button[] dsmc3RC;

    Button rt_r1rc42;
    Button rt_r1rc36;
    Button rt_r1rc28;
    Button[] redoneRC;

    TextView rt_rt_resu1;
    TextView rt_rt_resu1unit;
    TextView rt_rt_resulab1;

    TextView rt_rt_resulab2;
    TextView rt_rt_resu2_hour;
    TextView rt_rt_resu2unit_hour;
    TextView rt_rt_resu2_min;
    TextView rt_rt_resu2unit_min;

    ConstraintLayout rt_rt_redcodeREDONEbox;
    SeekBar rt_rt_rc2slider;
    TextView rt_rt_redcodeDSMC2lab;
    ConstraintLayout rt_rt_redcodedsmc3box;
    ConstraintLayout rt_rt_redcodedsmc2box;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Both layouts must define the same view ids, because the same lookups run after either
        // inflate.
        ViewGroup v = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            v = (ViewGroup) inflater.inflate(R.layout.rt_recordingtime_frag_land, container, false);
        else
            v = (ViewGroup) inflater.inflate(R.layout.rt_recordingtime_frag, container, false);

        resultsZone = (ConstraintLayout) v.findViewById(R.id.rt_rt_results);
        resultBox = (ConstraintLayout) v.findViewById(R.id.rt_rt_resultsbox);
        infoB = (ImageButton) v.findViewById(R.id.rt_rt_infoB);
        infoTxt = (TextView) v.findViewById(R.id.rt_rt_infos);
        rsultLab = (TextView) v.findViewById(R.id.rt_rt_resultlab);
        infoscrollV = (ScrollView) v.findViewById(R.id.rt_rt_scrollV);


        rt_rt_sensor_menu = (Button) v.findViewById(R.id.rt_rt_sensor_menu);
        rt_rt_res_menu = (Button) v.findViewById(R.id.rt_rt_res_menu);
        rt_rt_media_menu = (Button) v.findViewById(R.id.rt_rt_media_menu);
        rt_rt_usableBox = (EditText) v.findViewById(R.id.rt_rt_usableBox);
        rt_rt_fpsbox = (EditText) v.findViewById(R.id.rt_rt_fpsbox);
        rt_rt_fpslider = (SeekBar) v.findViewById(R.id.rt_rt_fpslider);
        rt_rt_fpslab = (TextView) v.findViewById(R.id.rt_rt_fpslab);

        rt_rt_redcodedsmc3box = (ConstraintLayout) v.findViewById(R.id.rt_rt_redcodedsmc3box);
        rt_rc_hq = (Button) v.findViewById(R.id.rt_rc_hq);
        rt_rc_mq = (Button) v.findViewById(R.id.rt_rc_mq);
        rt_rc_lq = (Button) v.findViewById(R.id.rt_rc_lq);
        rt_rc_elq= (Button) v.findViewById(R.id.rt_rc_elq);

        rt_rt_exswitch = (SwitchCompat) v.findViewById(R.id.rt_rt_exswitch);

        rt_rt_redcodeREDONEbox = (ConstraintLayout) v.findViewById(R.id.rt_rt_redcodeREDONEbox);
        rt_r1rc42 = (Button) v.findViewById(R.id.rt_r1rc42);
        rt_r1rc36 = (Button) v.findViewById(R.id.rt_r1rc36);
        rt_r1rc28 = (Button) v.findViewById(R.id.rt_r1rc28);

        rt_rt_redcodedsmc2box = (ConstraintLayout) v.findViewById(R.id.rt_rt_redcodedsmc2box);
        rt_rt_redcodeDSMC2lab = (TextView) v.findViewById(R.id.rt_rt_redcodeDSMC2lab);
        rt_rt_rc2slider = (SeekBar) v.findViewById(R.id.rt_rt_rc2slider);

        rt_rt_hdrxswitch = (SwitchCompat) v.findViewById(R.id.rt_rt_hdrxswitch);

        rt_rt_resulab1 = (TextView) v.findViewById(R.id.rt_rt_resulab1);
        rt_rt_resu1 = (TextView) v.findViewById(R.id.rt_rt_resu1);
        rt_rt_resu1unit = (TextView) v.findViewById(R.id.rt_rt_resu1unit);

        rt_rt_resulab2 = (TextView) v.findViewById(R.id.rt_rt_resulab2);
        rt_rt_resu2_hour = (TextView) v.findViewById(R.id.rt_rt_resu2_hour);
        rt_rt_resu2unit_hour = (TextView) v.findViewById(R.id.rt_rt_resu2unit_hour);
        rt_rt_resu2_min = (TextView) v.findViewById(R.id.rt_rt_resu2_min);
        rt_rt_resu2unit_min = (TextView) v.findViewById(R.id.rt_rt_resu2unit_min);

        // Order matters here: setREDCODEUI enables and highlights dsmc3RC[i] and redoneRC[i] from
        // the i-th code entry.
        dsmc3RC = new Button[]{rt_rc_hq, rt_rc_mq, rt_rc_lq, rt_rc_elq};
        redoneRC = new Button[]{rt_r1rc42, rt_r1rc36, rt_r1rc28};


        for (Button b : dsmc3RC)
            buttonTouchSetup(b);
        for (Button b : redoneRC)
            buttonTouchSetup(b);


        infoTxt.setText("Use this tool to estimate the video data rate and available recording time based on your chosen camera settings. This can help you understand media requirements and production costs in advance of a shoot.\n\nResults represent averages over the course of a typical recording, and may vary depending on subject matter or shooting duration. Pushing the recording time too close to the listed maximum therefore risks running out of space. Prior to any mission-critical shoot, it's always recommended to perform your own tests using typical camera settings and shooting conditions, and to have extra storage space just in case.\n\nAlso be sure to enter the usable storage space for a given media type, not the total storage space. For example, a 960GB SSD often has no more than 895GB of usable space once formatted.\n\nNote that actual available settings will depend on camera model and firmware version. Current values are intended as a rough guideline (some results may vary).\n\n");


        endSetup();


        // checkHdrx runs first so the new multiplier is in place when updateResults recomputes the
        // frame-rate choices and the minimum compression.
        rt_rt_hdrxswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkHdrx();
                updateResults(rt_rt_hdrxswitch);
            }
        });
        rt_rt_exswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkHdrx();
                updateResults(rt_rt_exswitch);
            }
        });


        buttonTouchSetup(rt_rt_sensor_menu);
        buttonTouchSetup(rt_rt_res_menu);
        buttonTouchSetup(rt_rt_media_menu);


        return v;
    }

    @Override
    public void reset(){
        super.reset();
        // Reloads the shared settings object and the camera entry it points to, then rebuilds
        // every menu from them.
        rtObject =  getMainJsonRTobject("recordingTime");
        camObj = getCamObj(rtObject);
        populateMenus();
    }

    private void populateMenus(){

    try{
                // Bounds for the usable-space box come from the general settings; if reading them
                // fails, the error is logged and the box keeps its old text and limits.
                double minVal = getSubObject(redtoolsFragment.generalObject,"usableSpace").getDouble("min");
                double maxVal = getSubObject(redtoolsFragment.generalObject,"usableSpace").getDouble("max");
                rt_rt_usableBox.setText(""+rtObject.getDouble("usableSpaceValue"));
                setupEditTextIntMinMaxManual(rt_rt_usableBox,  minVal,maxVal);
            }
            catch (Exception e){fool.l("ERROR READING USABLE SPACE");}


            // The camera menu is set first, and resolution setup then refreshes camObj and the
            // media menu, so the results are computed only after both exist.
            setupInitialMenuCameraSensor(redtoolsFragment.jArrayCameras, rtObject, rt_rt_sensor_menu, "cameraId");

            resetResolution();

            calcResult("populate menu");
    }

    @Override
    public void extraCalc(View caller){

            try{
                // The typed usable space is stored before the recalculation so calcResult sees it.
                rtObject.put("usableSpaceValue", safeParseDoubleString(rt_rt_usableBox.getText().toString()));
            }
            catch (Exception e){fool.l("ERROR SETTING USABLE SPACE");}

            setDefaultRedCodeValue();
            updateResults(caller);
    }


    public void updateResults(View caller){
        reso = getCamRes(rtObject);

        // When the frame-rate box or slider triggered the update, the frame-rate choices are left
        // alone; otherwise maxFPSOption rebuilds them for the current resolution and hdrx.
        if(caller != rt_rt_fpsbox && caller != rt_rt_fpslider)
            maxFPS = maxFPSOption();

        // The pixel count must come before the minimum compression, which reads actualpixels, and
        // setREDCODEUI then greys out codes below minRedCode.
        actualpixels = calcPixelCount();
        minRedCode = calcMinRedCode();

        setREDCODEUI();

        calcResult("updated " + caller.toString());
    }

    private double maxFPSOption(){
        // Returned unchanged if the resolution has no maxFPS or anything below throws.
        double rate = 24;

        try{
            double fullRate = reso.getDouble("maxFPS");
            // For example, a resolution with maxFPS 120 and hdrx 2 allows at most 60.
            fullRate = fullRate / hdrx;

            JSONArray tempArray = new JSONArray();
            for(int i = 0; i< redtoolsFragment.jIntArrayFrameRates.length(); i++){
                double val = redtoolsFragment.jIntArrayFrameRates.getDouble(i);
                if(val < fullRate)
                    tempArray.put(val);
            }

            // Only the standard rates strictly below the limit are kept, and the limit itself is
            // appended as the top choice. With standard rates 24, 30, 60 and 120 and a limit of
            // 60, the choices become 24, 30 and 60.
            tempArray.put(fullRate);

            rate = getClosest(fullRate,tempArray);
            seekAndBoxIntArray(rt_rt_fpslider,rt_rt_fpslab,"","",rt_rt_fpsbox,rtObject,"frameRate",tempArray);
        }
        catch (Exception e){ fool.l("ERROR MAX FPS "+ e.getMessage()); }

        return rate;
    }


    private double maxDataRate(){
        double sensorMax = getDoubleV(camObj,"output");

        double mediaval = getDoubleV(rtObject,"mediaDataRate");

        // A media rate of 1 or less counts as unset and falls back to 42; the lower of media and
        // camera output is the ceiling.
        double mediaMax = (mediaval > 1)? mediaval:42;

        return Math.min(mediaMax,sensorMax);
    }

    private double calcPixelCount(){
        double pixelcount = 1;

        try {
            JSONArray val = reso.getJSONArray("value");
            // Multiplies the first two entries of the resolution's value array; on any error it
            // returns 1.
            pixelcount = val.getDouble(0)*val.getDouble(1);
        }
        catch (Exception e) { fool.l("RT pixels error " +e.getMessage()); }

        return pixelcount;
    }

    void setDefaultRedCodeValue(){

        redCodeType = getStringFor(camObj,"redCode");



        double redCodeval = 1;
        boolean ex = false;
        // Each known type shows its own control box and forces off the switches it does not
        // support. ex stays false unless a dsmc3 or komodo camera has the vRaptorX sensor, so the
        // ex switch is hidden for every other camera and for unknown types.
        switch (redCodeType) {
            case "dsmc3":
            case "komodo":
                setVisible(rt_rt_redcodedsmc3box);
                // setChecked fires the switch listener when the state changes, which runs
                // checkHdrx and updateResults again.
                rt_rt_hdrxswitch.setChecked(false);
                ex = getStringFor(camObj, "sensor").equals("vRaptorX");
                if (!ex)
                    rt_rt_exswitch.setChecked(false);
                break;
            case "redOne":
                setVisible(rt_rt_redcodeREDONEbox);
                rt_rt_hdrxswitch.setChecked(false);
                rt_rt_exswitch.setChecked(false);

                break;

            case "dsmc2":
                setVisible(rt_rt_redcodedsmc2box);
                rt_rt_exswitch.setChecked(false);
                break;
        }

        rt_rt_exswitch.setVisibility(ex?View.VISIBLE:View.GONE);

        // Recomputes hdrx after the switches above may have been turned off.
        checkHdrx();

        // dsmc3 and komodo take a continuous ratio, raised to at least the range minimum and
        // minRedCode through the Double branch of setRedCodeRange. Other types snap to one of
        // their listed values.
        if(redCodeType.matches("dsmc3|komodo"))
            setRedCodeRange(Math.max(getDoubleV(getRedCodeRange(),"min"),minRedCode));
        else{
            List<Double> allcodes = new ArrayList<>();
            JSONArray jcodes = getREDCODES(redCodeType);
            for(int i = 0; i < jcodes.length(); i++)
                try{
                    allcodes.add(jcodes.getJSONObject(i).getDouble("value"));
                }catch (Exception e){fool.l("ERRR DEF RC VALUE "+e.getMessage());}
            // For example, a stored value of 7 with minRedCode 10 and codes 4, 8, 12 and 16 picks
            // max(10, 7) = 10, and the nearest listed value is 8 (a tie keeps the earlier one).
            redCodeval = closest(Math.max(minRedCode,getDoubleV(rtObject,"redCodeValue")), allcodes);

            try{ rtObject.put("redCodeValue",redCodeval); }catch (Exception e) {fool.l("SET DEF REDCODE "+e.getMessage()); }}
    }

    private void setREDCODEUI(){
        try {
            // Throws if redCodeValue is absent; the outer catch then logs the error and leaves the
            // buttons unchanged.
            double redCVal = rtObject.getDouble("redCodeValue");
            JSONArray jcodes = getREDCODES(redCodeType);

            switch (redCodeType) {
                case "dsmc3":
                case "komodo":
                    for (int i = 0; i < jcodes.length(); i++) {
                        JSONObject tobj = jcodes.getJSONObject(i);

                        double max = tobj.getDouble("max");
                        double min = tobj.getDouble("min");

                        // A whole range whose max is below minRedCode would exceed the data-rate
                        // ceiling, so its button is disabled and dimmed.
                        if (max < minRedCode) {
                            dsmc3RC[i].setEnabled(false);
                            dsmc3RC[i].setAlpha((float)0.2);
                            dsmc3RC[i].setBackgroundColor(fool.cx.blak);
                            dsmc3RC[i].setTextColor(fool.cx.darkGray);
                        } else {
                            dsmc3RC[i].setEnabled(true);
                            dsmc3RC[i].setAlpha((float)1.0);

                            // Both ends are inclusive here, so a value on a shared boundary
                            // highlights both neighbouring ranges.
                            if (redCVal <= max && redCVal >= min) {
                                dsmc3RC[i].setBackgroundColor(fool.cx.gray);
                                dsmc3RC[i].setTextColor(fool.cx.whit);
                            } else {
                                dsmc3RC[i].setBackgroundColor(fool.cx.blak);
                                dsmc3RC[i].setTextColor(fool.cx.darkGray);
                            }
                        }
                    } break;

                case "redOne":
                    for (int i = 0; i < jcodes.length(); i++) {
                        JSONObject tobj = jcodes.getJSONObject(i);

                        double val = tobj.getDouble("value");

                        // The redOne buttons highlight only on an exact match, which the snapping
                        // in setDefaultRedCodeValue provides.
                        if (val == redCVal) {
                            redoneRC[i].setBackgroundColor(fool.cx.gray);
                            redoneRC[i].setTextColor(fool.cx.whit);
                        } else {
                            redoneRC[i].setBackgroundColor(fool.cx.blak);
                            redoneRC[i].setTextColor(fool.cx.darkGray);
                        }
                    } break;

                case "dsmc2":

                    try {
                        JSONArray tempAr = new JSONArray();
                        for (int i = 0; i < jcodes.length(); i++) {
                            JSONObject tobj = jcodes.getJSONObject(i);

                            double val = tobj.getDouble("value");
                            // Only ratios at or above the minimum become slider steps.
                            if (val >= minRedCode)
                                tempAr.put(val);
                        }

                        // The slider is rebuilt only when the number of allowed steps changes, so
                        // ordinary updates leave its position as it is.
                        if(countRC2 != tempAr.length()) {
                            countRC2 = tempAr.length();
                            // A throwaway EditText fills the box argument because this slider has
                            // no text box of its own.
                            setSeekBarIntArray(rt_rt_rc2slider, rt_rt_redcodeDSMC2lab, "REDCODE: ", ":1", new EditText(fool.context), rtObject, "redCodeValue", tempAr);
                        }
                    }
                    catch (Exception e){
                        fool.l("ERROR RC DSMC2 "+e.getMessage());
                    } break;
            }
        }
        catch (Exception e){fool.l("REDCODE UI ERROR "+e.getMessage());}
    }




    public double calcMinRedCode(){
        double result = 1;

        try {
            // Used when no code entry's label matches the camera's minRedCode label.
            double defaultval = 5;
            double defaultmin = 5;

            JSONArray jcodes = getREDCODES(redCodeType);
            String label = camObj.getString("minRedCode");
            double factor = camObj.getDouble("factor");

            for(int i = 0; i < jcodes.length(); i++){

                JSONObject tobj = jcodes.getJSONObject(i);

                if(tobj.getString("label").equals(label)) {

                    defaultval = getDoubleV(tobj, "value");
                    defaultmin = getDoubleV(tobj,"min",5);
                    break;
                }
            }

            // The result is in megabytes per second. For example, 4096 x 2160 pixels with factor
            // 16 at 24 fps gives 8847360 * 16 / 8 * 24 / 1e6, about 424.7.
            double maxkbitSec = actualpixels*factor /8* rtObject.getDouble("frameRate")/MB; // megabytes per second
            double bitRate = maxDataRate();
            // The uncompressed rate divided by the ceiling is the smallest ratio that fits. With
            // the 424.7 above, hdrx 1 and a 42 ceiling, that is about 10.11.
            double maxMinCompr = hdrx*maxkbitSec/bitRate;

            // Continuous types keep the fractional ratio and also push the stored value and range
            // up to it through setRedCodeRange, so this call changes rtObject.
            if(redCodeType.equals("dsmc3") || redCodeType.equals("komodo")) {
                result = Math.max(maxMinCompr,defaultmin);
                setRedCodeRange(Math.max(getRedCodeRange().getDouble("min"), result));
                return result;
            }

            // Discrete types round up to a whole ratio, so 10.11 becomes 11, and then never go
            // below the label's default value.
            maxMinCompr = Math.ceil(maxMinCompr);

            return Math.max(maxMinCompr,defaultval);

        }catch(Exception e){
            fool.l("ERROR CALC REDCODE "+e.getMessage());
            result = 1;
            fool.l("ERROR CALC REDCODE MIN COMPRESSION RATIO !!! RETURNING 1");
        }

        return result;
    }


    private JSONObject _redCodeRange;
    /**
     * Computed on first use from the stored value; an "MQ" range from 5 to 8 with value 5 is the
     * fallback if the lookup yields null.
     */
    public JSONObject getRedCodeRange(){
        if(_redCodeRange == null) {
            _redCodeRange = getRedCodeRange(null);
            if(_redCodeRange == null)
                _redCodeRange = makeRCrange("MQ",5,8,5);
        }
        return _redCodeRange;
    }

    private JSONObject getRedCodeRange(Number compressionRatio){
        JSONObject range = null;
        try {
            // An explicit ratio wins; otherwise the stored redCodeValue is used, with 0 if it is
            // absent.
            double ratio = (compressionRatio != null) ? compressionRatio.doubleValue() : getDoubleV(rtObject, "redCodeValue", 0);
            // This synthetic 1–1000 range is returned if no entry contains the ratio or the lookup
            // throws, for example on an empty codes array.
            range = makeRCrange("", 1, 1000, ratio);

            JSONArray jcodes = getREDCODES(redCodeType);

            JSONObject firandLast[] = {jcodes.getJSONObject(0), jcodes.getJSONObject(jcodes.length() - 1)};

            // Ratios at or below the first entry's min, or at or above the last entry's max, clamp
            // to that end entry.
            if (ratio <= getDoubleV(firandLast[0], "min", 0)) return firandLast[0];
            if (ratio >= getDoubleV(firandLast[1], "max", 10000)) return firandLast[1];

            for (int i = 0; i < jcodes.length(); i++) {
                JSONObject rc = jcodes.getJSONObject(i);
                // Ranges are half-open here, so with ranges 5–8 and 8–12, a ratio of 8 falls in
                // the second.
                if (ratio >= rc.getDouble("min") && ratio < rc.getDouble("max")) {
                    range = rc; break;
                }
            }
        }
        catch (Exception e){}

        return range;
    }

    /**
     * A Double sets both the range and the stored ratio, and a String selects a code by its value
     * text. Any other argument is taken as the range object itself and cast to JSONObject.
     */
    public void setRedCodeRange(Object arg){

        if(arg instanceof Double) {
            try {
                Number cmpratio = (Double) arg;
                _redCodeRange = getRedCodeRange(cmpratio);
                // If the range's value text is "elq", the ratio comes from the pixel-count table
                // in getELQRatio instead of the one passed in.
                double finalValue = _redCodeRange.getString("value").equals("elq") ? getELQRatio() : (Double) arg;
                rtObject.put("redCodeValue", finalValue);
            } catch (Exception e) {
                fool.l("ERROR SETTING REDCODE VALUE ! " + e.getMessage());
            }
        }
        else if(!(arg instanceof String)) {
            _redCodeRange = (JSONObject) arg;
            fool.l("REDCODE RANGE SET... "+arg.toString());
        }

        else {
            String typedcode = (String) arg;
            try {
                JSONArray jcodes = getREDCODES(redCodeType);
                for(int i = 0; i< jcodes.length(); i++){
                    JSONObject jedcodobj = jcodes.getJSONObject(i);
                    if(jedcodobj.getString("value").equals(typedcode)){
                        _redCodeRange = jedcodobj;
                        // Choosing a code by name starts at its range minimum, lifted to
                        // minRedCode if that is higher.
                        double codeValue = Math.max(_redCodeRange.getDouble("min"), minRedCode);
                        rtObject.put("redCodeValue",codeValue );
                        break;
                    }
                }
            }catch (Exception e)
            { fool.l("RC STRING FIND ERROR "+e.getMessage());
            }
        }
    }

    double getELQRatio(){
        // Starts at 11 and goes up by one for each pixel-count threshold passed, up to 15. For
        // example, a count above 13824000 but not above 19906560 gives 13.
        double elq = 11;
        double cpxls= calcPixelCount();
        if(cpxls>27095040)
            elq = 15;
        else if(cpxls>19906560)
            elq = 14;
        else if(cpxls>13824000)
            elq = 13;
        else if(cpxls>8847360)
            elq = 12;
        return elq;
    }

    @Override
    public void resetResolution(){
        // Falls back to the first resolution entry, index 0.
        setResolution(0);
    }

    @Override
    public void setResolution(int resoIndexOverride){
        // camObj is refreshed here because the camera may have changed since reset.
        camObj = getCamObj(rtObject);
        String sensorID  = getSensorIdfromCam(rtObject);
        setupMenuResNamed(rtObject,rt_rt_res_menu,resoIndexOverride,sensorID);
        setupInitialMenuMedia(rtObject,rt_rt_media_menu);
    }




    @Override
    public void buttonAction(Button caller){

        super.buttonAction(caller);
        if(caller == rt_rt_sensor_menu)
            popMenuID(caller, redtoolsFragment.jArrayCameras,"cameraId", rtObject);
        else if(caller == rt_rt_res_menu)
            popupMenuResIdxCam(caller, rtObject);
        else if(caller == rt_rt_media_menu) {
            popupMenuMedia(caller, rtObject);
        } else {
            try {
                // A numeric tag goes through the Double branch. If parsing fails, the raw tag is
                // passed on, and a String tag then selects a code by its value text.
                Object remStringUglyCAST = caller.getTag();
                double newval = Double.parseDouble(remStringUglyCAST.toString());
                setRedCodeRange(newval);
            }
            catch (Exception e){
                setRedCodeRange(caller.getTag());
            }

            // resultBox is not one of the frame-rate controls, so this update also rebuilds the
            // frame-rate choices.
            updateResults(resultBox);
        }
    }




    @Override
    public void calcResult(String deb) {
        super.calcResult(deb);

        try{
            // Any missing setting throws and is only logged, leaving the previous results on
            // screen.
            double redC = rtObject.getDouble("redCodeValue");
            double frameRate = rtObject.getDouble("frameRate");
            double usableSpace = rtObject.getDouble("usableSpaceValue");

            double factor = camObj.getDouble("factor");

            // Continuing the earlier example with ratio 8: 8847360 * 16 / 8 / 8 * 24 / 1e6, about
            // 53.08, which shows as 54 after the ceiling below.
            double dataRate = hdrx * (actualpixels *factor /8 /redC * frameRate/MB); // mBps
            double paddedRate = dataRate*1.05; // 5% margin

            double minutesAvailable = 0;

            // Usable space is scaled by 1000 for komodo and by 1024 for the others. With 895 and
            // the padded 55.74, that gives 895 / 55.74 / 60 * 1024, about 274 minutes.
            double gbunit = (redCodeType.equals("komodo"))?KB:KiB;

            // Guards the division, leaving zero minutes when the rate is zero.
            if(paddedRate!=0) minutesAvailable = usableSpace/paddedRate /60 * gbunit;

            // Compares the unpadded rate with the ceiling; a rate over it turns the figure red.
            boolean withinL = dataRate <= maxDataRate();

            // Both parts are truncated, so 274.04 minutes shows as 4 hours and 34 minutes.
            int hour = (int)(minutesAvailable / 60);
            int min = (int)(minutesAvailable % 60);
            int datarate = (int)Math.ceil(dataRate);

            rt_rt_resu1.setText(""+datarate);
            rt_rt_resu1.setTextColor(withinL? fool.cx.whit : fool.cx.brightRed);
            rt_rt_resu1unit.setTextColor(withinL? fool.cx.whit : fool.cx.brightRed);


            // RESULT
            if(hour>0) {
                rt_rt_resu2_hour.setText(""+hour);
                rt_rt_resu2_hour.setVisibility(View.VISIBLE);
                rt_rt_resu2unit_hour.setVisibility(View.VISIBLE);
                rt_rt_resu2_min.setText(""+roundPad(min));
            }
            else{
                rt_rt_resu2_hour.setVisibility(View.INVISIBLE);
                rt_rt_resu2unit_hour.setVisibility(View.INVISIBLE);
                rt_rt_resu2_min.setText(""+min);
            }

        }catch (Exception e){ fool.l("CALC RT ERROR "+e.getMessage()); }
    }

    // Returns the option nearest to the given value.
    double closest(double select, List<Double>sOptions)
    {
        // Needs a non-empty list because get(0) seeds the reduction. A tie keeps the earlier
        // option, so options 3, 5, 8 and 12 with 7.2 give 8.
        final double [] result = {-1};

        result[0] = sOptions.stream()
                .reduce(sOptions.get(0), (i1, i2) ->
                        Math.abs(select - i2) < Math.abs(select - i1)
                                ? i2: i1);

        return result[0];
    }


    private void setVisible(View caller){

        // Shows only the given box among the three REDCODE boxes and removes the other two from
        // the layout.
        View[] redC = new  View[]{rt_rt_redcodedsmc2box,rt_rt_redcodeREDONEbox,rt_rt_redcodedsmc3box};
        for(int i = 0; i< redC.length; i++) {
            redC[i].setVisibility((redC[i] == caller)? View.VISIBLE:View.GONE);
        }
    }

    public void checkHdrx(){

        // Either switch doubles the multiplier, and both labels turn red together whenever one is
        // on.
        if(!rt_rt_hdrxswitch.isChecked() && !rt_rt_exswitch.isChecked()){
            hdrx = 1;
            rt_rt_hdrxswitch.setTextColor(fool.cx.whit);
            rt_rt_exswitch.setTextColor(fool.cx.whit);
        }else{
            hdrx = 2;
            rt_rt_hdrxswitch.setTextColor(fool.cx.brightRed);
            rt_rt_exswitch.setTextColor(fool.cx.brightRed);
        }
    }

    /**
     * Builds a code range with the same keys the code entries use, so it can stand in for one
     * wherever a range is read.
     */
    JSONObject makeRCrange(String lab, double mi, double ma, double val){
        JSONObject obj = new JSONObject();
        try {
            obj.put("label",lab);
            obj.put("min",mi);
            obj.put("max",ma);
            obj.put("value",val);
        }catch (Exception e){ fool.l("error making range" +e.getMessage()); }
        return obj;
    }
}
