/*
 * Compares the exposure of two camera setups, an initial one and a changed one, each made of a
 * T-stop, frame rate, shutter angle and ND filter choice, and shows the difference in stops. reset
 * loads the "exposure" JSON object and splits it into old and new settings, populateMenus binds
 * each slider, box and menu to its sub-object, and calcResult then recomputes the result. Frame
 * rate or angle edits go through extraCalc to refresh the matching shutter speed box, and typed
 * shutter speeds are converted back into an angle. Every calculation reads its values from
 * oldObject and newObject, which reset fills.
 */
package com.belvalix.redcontrol.redtools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONObject;

public class rt_exposureFragment extends aRTfragClass {


    //custom views
    TextView rt_ex_resu1;
    TextView rt_ex_tstopLab1;
    EditText rt_ex_tstopbox1;
    SeekBar rt_ex_tstopslider1;
    EditText rt_ex_fpsbox1;
    TextView rt_ex_fpslab1;
    SeekBar rt_ex_fpsslider1;
    EditText rt_ex_shutabox1;
    TextView rt_ex_shutanglelab1;
    SeekBar rt_ex_shutslider1;
    EditText rt_ex_shutspeedbox1;
    TextView rt_ex_shutspeedlab1;
    //second half
    TextView rt_ex_tstopLab2;
    EditText rt_ex_tstopbox2;
    SeekBar rt_ex_tstopslider2;
    EditText rt_ex_fpsbox2;
    TextView rt_ex_fpslab2;
    SeekBar rt_ex_fpsslider2;
    EditText rt_ex_shutabox2;
    TextView rt_ex_shutanglelab2;
    SeekBar rt_ex_shutslider2;
    EditText rt_ex_shutspeedbox2;
    TextView rt_ex_shutspeedlab2;


    /**
     * Whole "exposure" JSON object; oldObject and newObject are taken from it on each reset.
     */
    JSONObject exObject;
    Button rt_ex_ndmenu1;
    Button rt_ex_ndmenu2;
    ConstraintLayout rt_ex_newsettings;


    JSONObject oldObject;
    JSONObject newObject;
    /**
     * Lowest angle a typed shutter speed may produce; read from the new settings' first shutter
     * option and applied to both halves, and left at 0 if that read fails.
     */
    double exShutterMin = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view;

        // The layout depends on orientation, so both layouts must contain every id looked up
        // below.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            view = (ViewGroup) inflater.inflate(R.layout.rt_exposure_frag_land, container, false);
        } else {
            view = (ViewGroup) inflater.inflate(R.layout.rt_exposure_frag, container, false);
        }


        // These inherited view fields are bound before endSetup is called further down.
        resultsZone = (ConstraintLayout) view.findViewById(R.id.rt_ex_results);
        resultBox =(ConstraintLayout)  view.findViewById(R.id.rt_ex_resultsbox);
        infoB = (ImageButton)  view.findViewById(R.id.rt_ex_infoB);

        infoTxt = (TextView)  view.findViewById(R.id.rt_ex_infos);
        rsultLab = (TextView)  view.findViewById(R.id.rt_ex_resultlab);
        infoscrollV = (ScrollView)  view.findViewById(R.id.rt_ex_scrollV);
        infoTxt.setText("The tool is intended to assist with exposure when one camera setting has to change. Example usage scenarios include when a higher frame rate needs to be used for slow motion, when the T-stop has to change for depth of field, or when the shutter angle has to change to minimize flickering in artificial light.\n\nTo use this tool, enter the initial camera settings at the top, then add the new values with the changed setting(s) below. If necessary, one can then try various combinations to achieve an exposure difference as close to zero as possible. Any remaining difference can then be compensated by using the Exposure Assist / FLUT™ setting in post-production. ISO is not included because this can be adjusted in post-production and only applies to the camera's metadata.\n\nNote that results are only intended as an initial estimate. The precise light transmission at a given ND filter strength or T-stop setting can differ slightly from the manufacturer label, for example. A positive exposure difference means that the new settings record more light, and vice versa.\n\nThe shutter can be input as either a shutter angle in degrees or a shutter speed in seconds.\n\n");
        rt_ex_newsettings =  (ConstraintLayout) view.findViewById(R.id.rt_ex_newsettings);
        rt_ex_tstopLab1 = (TextView)  view.findViewById(R.id.rt_ex_tstopLab1);
        rt_ex_tstopbox1 = (EditText)  view.findViewById(R.id.rt_ex_tstopbox1);
        rt_ex_tstopslider1 = (SeekBar)  view.findViewById(R.id.rt_ex_tstopslider1);
        rt_ex_ndmenu1 = (Button)  view.findViewById(R.id.rt_ex_ndmenu1);
        rt_ex_fpslab1 = (TextView)  view.findViewById(R.id.rt_ex_fpslab1);
        rt_ex_fpsbox1 = (EditText)  view.findViewById(R.id.rt_ex_fpsbox1);
        rt_ex_fpsslider1 = (SeekBar)  view.findViewById(R.id.rt_ex_fpsslider1);
        rt_ex_shutanglelab1 = (TextView)  view.findViewById(R.id.rt_ex_shutanglelab1);
        rt_ex_shutabox1 = (EditText)  view.findViewById(R.id.rt_ex_shutabox1);
        rt_ex_shutslider1 = (SeekBar)  view.findViewById(R.id.rt_ex_shutslider1);
        rt_ex_shutspeedlab1 = (TextView)  view.findViewById(R.id.rt_ex_shutspeedlab1);
        rt_ex_shutspeedbox1 = (EditText)  view.findViewById(R.id.rt_ex_shutspeedbox1);
        //second half
        rt_ex_tstopLab2 = (TextView)  view.findViewById(R.id.rt_ex_tstopLab2);
        rt_ex_tstopbox2 = (EditText)  view.findViewById(R.id.rt_ex_tstopbox2);
        rt_ex_tstopslider2 = (SeekBar)  view.findViewById(R.id.rt_ex_tstopslider2);
        rt_ex_ndmenu2 = (Button)  view.findViewById(R.id.rt_ex_ndmenu2);
        rt_ex_fpslab2 = (TextView)  view.findViewById(R.id.rt_ex_fpslab2);
        rt_ex_fpsbox2 = (EditText)  view.findViewById(R.id.rt_ex_fpsbox2);
        rt_ex_fpsslider2 = (SeekBar)  view.findViewById(R.id.rt_ex_fpsslider2);
        rt_ex_shutanglelab2 = (TextView)  view.findViewById(R.id.rt_ex_shutanglelab2);
        rt_ex_shutabox2 = (EditText)  view.findViewById(R.id.rt_ex_shutabox2);
        rt_ex_shutslider2 = (SeekBar)  view.findViewById(R.id.rt_ex_shutslider2);
        rt_ex_shutspeedlab2 = (TextView)  view.findViewById(R.id.rt_ex_shutspeedlab2);
        rt_ex_shutspeedbox2 = (EditText)  view.findViewById(R.id.rt_ex_shutspeedbox2);

        //result
        rt_ex_resu1 = (TextView)  view.findViewById(R.id.rt_ex_resu1);


        endSetup();
        buttonTouchSetup(rt_ex_ndmenu1);
        buttonTouchSetup(rt_ex_ndmenu2);

        return view;
    }


    //override functions
    @Override
    public void setInfo(boolean isInfo) {
        super.setInfo(isInfo);
        // In portrait the new-settings panel is hidden while the info text is shown; in landscape
        // both stay visible.
        if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            rt_ex_newsettings.setVisibility((isInfo) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Reloads the JSON on each reset and rebinds every control to it, so the views show the
        // stored values.
        exObject = getMainJsonRTobject("exposure");

        oldObject = getSubObject(exObject, "oldSettings");
        newObject = getSubObject(exObject, "newSettings");
        populateMenus();
    }

    //convenience
    private void populateMenus() {
        //first half
        setupInitialMenuV(oldObject, rt_ex_ndmenu1, "filters");
        seekAndBoxOptions(rt_ex_tstopslider1, rt_ex_tstopLab1, rt_ex_tstopbox1, getSubObject(oldObject, "tstop"), "", "");
        seekAndBoxOptions(rt_ex_fpsslider1, rt_ex_fpslab1, rt_ex_fpsbox1, getSubObject(oldObject, "fps"), "", "");
        seekAndBoxOptions(rt_ex_shutslider1, rt_ex_shutanglelab1, rt_ex_shutabox1, getSubObject(oldObject, "shutter"), "SHUTTER ANGLE: ", "°");
        // The shutter speed box takes the denominator N of 1/N seconds, limited to whole numbers
        // from 1 to 10000.
        setupEditTextIntMinMaxManual(rt_ex_shutspeedbox1, 1, 10000);

        //second half
        setupInitialMenuV(newObject, rt_ex_ndmenu2, "filters");
        seekAndBoxOptions(rt_ex_tstopslider2, rt_ex_tstopLab2, rt_ex_tstopbox2, getSubObject(newObject, "tstop"), "", "");
        seekAndBoxOptions(rt_ex_fpsslider2, rt_ex_fpslab2, rt_ex_fpsbox2, getSubObject(newObject, "fps"), "", "");
        seekAndBoxOptions(rt_ex_shutslider2, rt_ex_shutanglelab2, rt_ex_shutabox2, getSubObject(newObject, "shutter"), "SHUTTER ANGLE: ", "°");
        setupEditTextIntMinMaxManual(rt_ex_shutspeedbox2, 1, 10000);

        try {

            // Any failure here is ignored, so exShutterMin keeps its previous value.
            exShutterMin = getSubObject(newObject, "shutter").getJSONArray("options").getDouble(0);

        } catch (Exception e) {

        }
        // Runs only after all controls of both halves are bound, so the first result uses the
        // loaded values.
        calcResult("populate menu");
    }



    @Override
    public void extraCalc(View tappedBox) {
        //calls for first angle boxes
        if (tappedBox == rt_ex_fpsbox1 || tappedBox == rt_ex_fpsslider1 || tappedBox == rt_ex_shutabox1 || tappedBox == rt_ex_shutslider1) {
            setShutterSecFromAngle(true);
        } else if (tappedBox == rt_ex_shutspeedbox1) {
            setShutterSec(true);
        } else if (tappedBox == rt_ex_fpsbox2 || tappedBox == rt_ex_fpsslider2 || tappedBox == rt_ex_shutabox2 || tappedBox == rt_ex_shutslider2) {
            setShutterSecFromAngle(false);
        } else if (tappedBox == rt_ex_shutspeedbox2) {
            setShutterSec(false);
        }
    }

    public void setShutterSecFromAngle(boolean isOld) {
        double fillValue = 0;
        // Result is rounded to a whole denominator; for example 180° at 24 fps gives 48, meaning
        // 1/48 s.
        fillValue = Math.round(degToSec((getValueFor((isOld) ? oldObject : newObject, "shutter")), (getValueFor((isOld) ? oldObject : newObject, "fps"))));
        EditText whichBox = (isOld) ? rt_ex_shutspeedbox1 : rt_ex_shutspeedbox2;
        TextView secLab = (isOld) ? rt_ex_shutspeedlab1 : rt_ex_shutspeedlab2;
        String theTxt = roundToOneDecimalPlaces(fillValue);
        // Writes only when the text differs, so an unchanged value does not reset the cursor; the
        // label is refreshed only in this branch too.
        if (!whichBox.getText().toString().equals(theTxt)) {
            whichBox.setText(theTxt);
            whichBox.setSelection(theTxt.length());
            String unitText = ("SHUTTER SPEED: 1/" + theTxt + "sec");
            secLab.setText(unitText);
        }
    }

    public void setShutterSec(boolean isOld) {
        try {
            // A non-numeric or empty box throws here and is only logged in the catch below.
            double shutterTemp = Double.parseDouble(((isOld) ? rt_ex_shutspeedbox1 : rt_ex_shutspeedbox2).getText().toString());
            double fps = getValueFor((isOld) ? oldObject : newObject, "fps");
            double origin = getValueFor((isOld) ? oldObject : newObject, "shutter");
            EditText theBox = (isOld) ? rt_ex_shutabox1 : rt_ex_shutabox2;
            double temp = secToDeg(shutterTemp, fps);
            //constrain
            temp = Math.min(Math.max(temp, exShutterMin), 360);

            if (temp != origin) {
                // Angles equal to one decimal place count as unchanged; only a real change
                // rewrites the angle box and recomputes the result.
                if (Math.round(temp * 10) != Math.round(origin * 10)) {
                    String stringTemp = roundToOneDecimalPlaces(Math.round(temp * 10) / (float) 10);
                    theBox.setText(stringTemp);
                    theBox.setSelection(stringTemp.length());
                    calcResult("SHUTTER SEC");
                    return;
                }
            }
            // When the angle would not change, the speed box is rewritten from the current angle;
            // with the angle already at 360 and 10 typed at 24 fps, the box snaps back to 24.
            setShutterSecFromAngle(isOld);
        } catch (Exception e) {
            // Parse errors and lookup failures end here without changing either box.
            fool.l("EX SHUTTER SPEED TO ANGLE ERROR " + e.getMessage());
        }
    }

    @Override
    public void buttonAction(Button buttonnn) {
        super.buttonAction(buttonnn);
        {
            if (buttonnn == rt_ex_ndmenu1) {
                popMenuSelected(buttonnn, getJSONArray(oldObject, "filters"));
            } else if (buttonnn == rt_ex_ndmenu2) {
                popMenuSelected(buttonnn, getJSONArray(newObject, "filters"));
            }
        }
    }

    @Override
    public void calcResult(String callerString) {
        super.calcResult(callerString);
        try {
            //First One
            double fps = getValueFor(oldObject, "fps");
            double shutterA = getValueFor(oldObject, "shutter");
            double tstop = getValueFor(oldObject, "tstop");
            double ndStops = getSelectedValue(getJSONArray(oldObject, "filters"));
            //Second
            double fps2 = getValueFor(newObject, "fps");
            double shutterA2 = getValueFor(newObject, "shutter");
            double tstop2 = getValueFor(newObject, "tstop");
            double ndStops2 = getSelectedValue(getJSONArray(newObject, "filters"));

            //convert shutter a to secs
            //first
            double shutterMult1 = shutterA / fps / 360;
            //new
            double shutterMult2 = shutterA2 / fps2 / 360;


            //calcs
            double diff = (Math.log(shutterMult2 / shutterMult1) / Math.log(2)
                    + (Math.log(tstop) / Math.log(Math.sqrt(2)) - Math.log(tstop2) / Math.log(Math.sqrt(2)))
                    + (ndStops - ndStops2));
            //round it to 2 decimal places

            rt_ex_resu1.setText(roundToTwoDecimalPlaces(diff));
        } catch (Exception e) {
            // On any failure the result text keeps its previous value.
            fool.l("CALC EXPO ERROR " + e.getMessage());
        }

    }


    /**
     * Returns the denominator N of a 1/N second shutter: (360 / angle) · fps, so 90° at 24 fps
     * gives 96.
     */
    public double degToSec(double angle, double fps) {
        return (360.0 / angle) * fps;
    }

    /**
     * Inverse of degToSec, equal to 360 · fps / speed: 48 at 24 fps gives 180°.
     */
    public double secToDeg(double speed, double fps) {
        return 360.0 / (speed / fps);
    }
}
