package com.belvalix.redcontrol.redtools;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Depth of field tool: sensor (at a resolution) or film stock, focal length, aperture and focus
 * distance (cm) from the "depthOfField" object. Shows the near and far limits of acceptable focus
 * and the hyperfocal distance, in metres, with a circle of confusion of the format diagonal / 1500.
 */
public class rt_depthOfFieldFragment extends aRTfragClass {

    Button rt_dof_sensor_menu, rt_dof_res_menu;
    SeekBar rt_dof_focalslider, rt_dof_apslider;
    EditText rt_dof_focalbox, rt_dof_apbox, rt_dof_distbox;
    TextView rt_dof_focallab, rt_dof_aplab, rt_dof_resu1, rt_dof_resu2, rt_dof_resu3;
    JSONObject dofObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root = (ViewGroup) inflater.inflate(R.layout.rt_depthoffield_frag_land, container, false);
        } else {
            root = (ViewGroup) inflater.inflate(R.layout.rt_depthoffield_frag, container, false);
        }
        resultsZone = root.findViewById(R.id.rt_dof_results);
        resultBox = root.findViewById(R.id.rt_dof_resultsbox);
        infoB = root.findViewById(R.id.rt_dof_infoB);
        infoTxt = root.findViewById(R.id.rt_dof_infos);
        rsultLab = root.findViewById(R.id.rt_dof_resultlab);
        infoscrollV = root.findViewById(R.id.rt_dof_scrollV);
        infoTxt.setText("Use this tool to estimate the depth of field: the range of distances in front of the camera that appear acceptably sharp.\n\n" +
                "Enter the focus distance in centimetres, measured from the sensor plane. The circle of confusion is the diagonal of the chosen format divided by 1500. " +
                "When focused at or beyond the hyperfocal distance, everything from half that distance to infinity appears sharp.\n\n" +
                "Results are a guide only: how sharp an image looks also depends on the lens, the viewing size and the viewer.\n\n");

        rt_dof_sensor_menu = root.findViewById(R.id.rt_dof_sensor_menu);
        rt_dof_res_menu = root.findViewById(R.id.rt_dof_res_menu);
        rt_dof_focallab = root.findViewById(R.id.rt_dof_focallab);
        rt_dof_focalbox = root.findViewById(R.id.rt_dof_focalbox);
        rt_dof_focalslider = root.findViewById(R.id.rt_dof_focalslider);
        rt_dof_aplab = root.findViewById(R.id.rt_dof_aplab);
        rt_dof_apbox = root.findViewById(R.id.rt_dof_apbox);
        rt_dof_apslider = root.findViewById(R.id.rt_dof_apslider);
        rt_dof_distbox = root.findViewById(R.id.rt_dof_distbox);
        rt_dof_resu1 = root.findViewById(R.id.rt_dof_resu1);
        rt_dof_resu2 = root.findViewById(R.id.rt_dof_resu2);
        rt_dof_resu3 = root.findViewById(R.id.rt_dof_resu3);

        endSetup();
        // The base watchers store typed apertures and distances without recalculating; this one
        // runs after them.
        TextWatcher recalc = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable e) { calcResult("typed"); }
        };
        rt_dof_apbox.addTextChangedListener(recalc);
        rt_dof_distbox.addTextChangedListener(recalc);
        buttonTouchSetup(rt_dof_sensor_menu);
        buttonTouchSetup(rt_dof_res_menu);
        return root;
    }

    @Override
    public void reset() {
        super.reset();
        dofObject = getMainJsonRTobject("depthOfField");
        setupInitialMenuSensor(redtoolsFragment.jArraySensorFilmStock, dofObject, rt_dof_sensor_menu);
        resetResolution();
        seekAndBoxIntArray(rt_dof_focalslider, rt_dof_focallab, "FOCAL LENGTH: ", "mm", rt_dof_focalbox, dofObject, "focalLength", redtoolsFragment.jIntArrayFocal);
        seekAndBoxObjectDouble(rt_dof_apslider, rt_dof_aplab, "APERTURE: ", "", rt_dof_apbox, dofObject, "aperture", redtoolsFragment.jArrayApertures);
        setupEditTextIntMinMax(rt_dof_distbox, dofObject, "distance");
        calcResult("populate menu");
    }

    @Override
    public void resetResolution() {
        setResolution(0);
    }

    @Override
    public void setResolution(int num) {
        setupMenuRes(redtoolsFragment.jArraySensors, dofObject, rt_dof_res_menu, num);
    }

    @Override
    public void showRes() {
        rt_dof_res_menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRes() {
        rt_dof_res_menu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void buttonAction(Button button) {
        super.buttonAction(button);
        if (button == rt_dof_sensor_menu) popMenuID(button, redtoolsFragment.jArraySensorFilmStock, "sensorId", dofObject);
        else if (button == rt_dof_res_menu) PopupMenuResIdx(button, redtoolsFragment.jArraySensors, dofObject);
    }

    @Override
    public void calcResult(String string) {
        if (resultBox == null) return;
        super.calcResult(string);
        try {
            JSONArray sens = getSensorSize(redtoolsFragment.jArraySensors, dofObject, "sensorId");
            double coc = Math.hypot(sens.getDouble(0), sens.getDouble(1)) / 1500d; // mm
            double f = dofObject.getInt("focalLength");
            double n = dofObject.getDouble("aperture");
            double s = dofObject.getJSONObject("distance").getDouble("value") * 10d; // cm to mm
            double h = f * f / (n * coc) + f;
            double near = s * (h - f) / (h + s - 2 * f);
            rt_dof_resu1.setText(roundToTwoDecimalPlaces(near / 1000d));
            rt_dof_resu2.setText(s >= h ? "\u221E" : roundToTwoDecimalPlaces(s * (h - f) / (h - s) / 1000d));
            rt_dof_resu3.setText(roundToTwoDecimalPlaces(h / 1000d));
        } catch (Exception e) {
            fool.l("CALC DOF ERROR " + e.getMessage());
        }
    }
}
