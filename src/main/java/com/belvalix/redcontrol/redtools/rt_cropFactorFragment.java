package com.belvalix.redcontrol.redtools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Crop factor tool: a sensor (at a resolution) or a film stock against a reference frame, from the
 * "cropFactor" object. Shows the diagonal crop factor and the focal length that gives the same
 * field of view on the reference frame.
 */
public class rt_cropFactorFragment extends aRTfragClass {

    Button rt_cf_sensor_menu, rt_cf_res_menu, rt_cf_ref_menu;
    SeekBar rt_cf_focalslider;
    EditText rt_cf_focalbox;
    TextView rt_cf_focallab, rt_cf_resu1, rt_cf_resu2;
    JSONObject cfObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root = (ViewGroup) inflater.inflate(R.layout.rt_cropfactor_frag_land, container, false);
        } else {
            root = (ViewGroup) inflater.inflate(R.layout.rt_cropfactor_frag, container, false);
        }
        resultsZone = root.findViewById(R.id.rt_cf_results);
        resultBox = root.findViewById(R.id.rt_cf_resultsbox);
        infoB = root.findViewById(R.id.rt_cf_infoB);
        infoTxt = root.findViewById(R.id.rt_cf_infos);
        rsultLab = root.findViewById(R.id.rt_cf_resultlab);
        infoscrollV = root.findViewById(R.id.rt_cf_scrollV);
        infoTxt.setText("Use this tool to compare the field of view of a sensor or film format with a reference frame.\n\n" +
                "The crop factor is the ratio of the reference frame diagonal to the diagonal of the chosen format at the chosen resolution. " +
                "Multiply a focal length by it to get the focal length that gives the same field of view on the reference frame.\n\n");

        rt_cf_sensor_menu = root.findViewById(R.id.rt_cf_sensor_menu);
        rt_cf_res_menu = root.findViewById(R.id.rt_cf_res_menu);
        rt_cf_ref_menu = root.findViewById(R.id.rt_cf_ref_menu);
        rt_cf_focallab = root.findViewById(R.id.rt_cf_focallab);
        rt_cf_focalbox = root.findViewById(R.id.rt_cf_focalbox);
        rt_cf_focalslider = root.findViewById(R.id.rt_cf_focalslider);
        rt_cf_resu1 = root.findViewById(R.id.rt_cf_resu1);
        rt_cf_resu2 = root.findViewById(R.id.rt_cf_resu2);

        endSetup();
        buttonTouchSetup(rt_cf_sensor_menu);
        buttonTouchSetup(rt_cf_res_menu);
        buttonTouchSetup(rt_cf_ref_menu);
        return root;
    }

    @Override
    public void reset() {
        super.reset();
        cfObject = getMainJsonRTobject("cropFactor");
        setupInitialMenuCameraSensor(redtoolsFragment.jArraySensorFilmStock, cfObject, rt_cf_sensor_menu, "sensorId");
        setupInitialMenuCameraSensor(redtoolsFragment.jArraySensorFilmStock, cfObject, rt_cf_ref_menu, "referenceFrameId");
        resetResolution();
        seekAndBoxIntArray(rt_cf_focalslider, rt_cf_focallab, "FOCAL LENGTH: ", "mm", rt_cf_focalbox, cfObject, "focalLength", redtoolsFragment.jIntArrayFocal);
        calcResult("populate menu");
    }

    @Override
    public void resetResolution() {
        setResolution(0);
    }

    @Override
    public void setResolution(int num) {
        setupMenuRes(redtoolsFragment.jArraySensors, cfObject, rt_cf_res_menu, num);
    }

    // Film stocks have no resolution list, so the menu is hidden for them.
    @Override
    public void showRes() {
        rt_cf_res_menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRes() {
        rt_cf_res_menu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void buttonAction(Button button) {
        super.buttonAction(button);
        if (button == rt_cf_sensor_menu) popMenuID(button, redtoolsFragment.jArraySensorFilmStock, "sensorId", cfObject);
        else if (button == rt_cf_res_menu) PopupMenuResIdx(button, redtoolsFragment.jArraySensors, cfObject);
        else if (button == rt_cf_ref_menu) popMenuID(button, redtoolsFragment.jArrayFilmStockSensor, "referenceFrameId", cfObject);
    }

    @Override
    public void calcResult(String string) {
        // Also called from the RED tools button before this page has ever been shown.
        if (resultBox == null) return;
        super.calcResult(string);
        try {
            JSONArray sens = getSensorSize(redtoolsFragment.jArraySensors, cfObject, "sensorId");
            JSONArray ref = getRefSensorSize(cfObject, "referenceFrameId");
            double crop = Math.hypot(ref.getDouble(0), ref.getDouble(1)) / Math.hypot(sens.getDouble(0), sens.getDouble(1));
            rt_cf_resu1.setText(roundToTwoDecimalPlaces(crop));
            rt_cf_resu2.setText(roundToZeroDecimalPlaces(cfObject.getInt("focalLength") * crop));
        } catch (Exception e) {
            fool.l("CALC CF ERROR " + e.getMessage());
        }
    }
}
