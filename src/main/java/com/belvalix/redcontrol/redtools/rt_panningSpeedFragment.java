/*
 * Estimates how slowly a camera should pan, from the sensor width, focal length, frame rate and
 * total pan angle, using the seven-second rule for crossing the frame. onCreateView inflates a
 * layout chosen by orientation and looks up the views. reset then reloads the "panningSpeed"
 * settings into psObject and fills the sensor and resolution menus and the three slider/edit-box
 * pairs from it, passing the views found in onCreateView. calcResult reads the current values back
 * out of psObject and writes two figures: the pan duration in seconds and the speed in degrees per
 * second.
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
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONArray;
import org.json.JSONObject;

public class rt_panningSpeedFragment extends aRTfragClass {

    Button rt_ps_sensor_menu, rt_ps_res_menu;
    SeekBar rt_ps_focalslider, rt_ps_fpslider, rt_ps_tpaslider;
    TextView rt_ps_focallab, rt_ps_fpslab, rt_ps_tpalab, rt_ps_resu1, rt_ps_resu2;
    EditText rt_ps_focalbox, rt_ps_fpsbox, rt_ps_tpabox;
    /**
     * Settings object shared by populateMenus, setResolution, buttonAction and calcResult. It is
     * replaced on every reset, so references to an earlier one go stale.
     */
    JSONObject psObject;

    @Override
    public void reset(){
        super.reset();
        // Reload before populating so the controls start from the stored settings rather than
        // leftover state.
        psObject = getMainJsonRTobject("panningSpeed");
        populateMenus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;
        // Both layouts must define the same view ids, because one set of lookups below serves
        // either orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            root = (ViewGroup) inflater.inflate(R.layout.rt_panningspeed_frag_land, container, false);
        } else  {
            root = (ViewGroup) inflater.inflate(R.layout.rt_panningspeed_frag, container, false);
        }

        resultsZone = (ConstraintLayout) root.findViewById(R.id.rt_ps_results);
        resultBox = (ConstraintLayout) root.findViewById(R.id.rt_ps_resultsbox);
        infoB = (ImageButton) root.findViewById(R.id.rt_ps_infoB);
        infoTxt = (TextView) root.findViewById(R.id.rt_ps_infos);
        rsultLab = (TextView) root.findViewById(R.id.rt_ps_resultlab);

        infoscrollV = (ScrollView) root.findViewById(R.id.rt_ps_scrollV);
        infoTxt.setText("This tool estimates the panning speed where judder will likely become too pronounced. The goal is to provide a more accessible tool than the charts and tables commonly referenced in cinematography manuals. It uses the standard rule of thumb that camera panning should not cause objects to transit the entire horizontal extent of an image in any less than seven seconds.\n" +
                "\n" +
                "However, results should only be taken as a rough guide; images will not immediately become unwatchable faster than specified, nor will they become fully artifact-free when panning slower than this limit.\n" +
                "\n" +
                "Ultimately though, a human is watching the panning, and what matters is whether the panning looks good to them. Any results should also fit the mood and content of the scene. High energy or low contrast scenes can often get away with more abrupt camera movements, for example. However, what feels too fast to one person may feel just right to another, so having an objective baseline is key.\n\n");

        rt_ps_sensor_menu = (Button) root.findViewById(R.id.rt_ps_sensor_menu);
        rt_ps_res_menu = (Button) root.findViewById(R.id.rt_ps_res_menu);
        rt_ps_focallab = (TextView) root.findViewById(R.id.rt_ps_focallab);
        rt_ps_focalbox = (EditText) root.findViewById(R.id.rt_ps_focalbox);
        rt_ps_focalslider = (SeekBar) root.findViewById(R.id.rt_ps_focalslider);
        rt_ps_fpslab = (TextView) root.findViewById(R.id.rt_ps_fpslab);
        rt_ps_fpsbox = (EditText) root.findViewById(R.id.rt_ps_fpsbox);
        rt_ps_fpslider = (SeekBar) root.findViewById(R.id.rt_ps_fpslider);
        rt_ps_tpalab = (TextView) root.findViewById(R.id.rt_ps_tpalab);
        rt_ps_tpabox = (EditText) root.findViewById(R.id.rt_ps_tpabox);
        rt_ps_tpaslider = (SeekBar) root.findViewById(R.id.rt_ps_tpaslider);
        rt_ps_resu1 = (TextView) root.findViewById(R.id.rt_ps_resu1);
        rt_ps_resu2 = (TextView) root.findViewById(R.id.rt_ps_resu2);

        endSetup();
        buttonTouchSetup(rt_ps_sensor_menu);
        buttonTouchSetup(rt_ps_res_menu);

        return root;
    }

    private void populateMenus() {
        // The sensor menu is set up first, and the resolution is then reset to index 0.
        setupInitialMenuSensor(redtoolsFragment.jArraySensors, psObject, rt_ps_sensor_menu);
        resetResolution();

        JSONObject rgtbal = getSubObject(psObject, "focal");
        // Each input gets slider options and an edit box bound to the same sub-object, label
        // prefix and unit, so both controls show one value; the fps pair passes an empty prefix
        // and unit.
        setSeekBarOptions(rt_ps_focalslider, rt_ps_focallab, rt_ps_focalbox, rgtbal, "FOCAL LENGTH: ", "mm");
        setupEditText(rt_ps_focalslider, rt_ps_focallab, rt_ps_focalbox, rgtbal, "FOCAL LENGTH: ", "mm");

        JSONObject fpsObj = getSubObject(psObject, "fps");
        setSeekBarOptions(rt_ps_fpslider, rt_ps_fpslab, rt_ps_fpsbox, fpsObj, "", "");
        setupEditText(rt_ps_fpslider, rt_ps_fpslab, rt_ps_fpsbox, fpsObj, "", "");

        JSONObject tpaObj = getSubObject(psObject, "angle");
        setSeekBarOptions(rt_ps_tpaslider, rt_ps_tpalab, rt_ps_tpabox, tpaObj, "TOTAL PANNING ANGLE: ", "°");
        setupEditText(rt_ps_tpaslider, rt_ps_tpalab, rt_ps_tpabox, tpaObj, "TOTAL PANNING ANGLE: ", "°");
        // Runs once, after all three inputs are populated, so the first result uses the loaded
        // values.
        calcResult("populate menu");
    }

@Override
    public void resetResolution() {
        // Always selects the first resolution entry.
        setResolution(0);
}

    @Override
    public void setResolution(int num){
        setupMenuRes(redtoolsFragment.jArraySensors, psObject, rt_ps_res_menu, num);
    }

    @Override
    public void buttonAction(Button button) {
        super.buttonAction(button);
        // Buttons are matched by reference. The sensor menu selects by the "sensorId" key and the
        // resolution menu by index.
        if (button == rt_ps_sensor_menu) popMenuID(button, redtoolsFragment.jArraySensors, "sensorId", psObject);
        else if (button == rt_ps_res_menu) PopupMenuResIdx(button, redtoolsFragment.jArraySensors, psObject);
    }

    @Override
    public void calcResult(String string) {
        super.calcResult(string);
        try {
            JSONArray sensInfo = getSensorSize(redtoolsFragment.jArraySensors, psObject, "sensorId");
            double focLength = getValueFor(psObject, "focal");
            double fpx = getValueFor(psObject, "fps");
            double tpax = getValueFor(psObject, "angle");

            // Seconds allowed for one image width: 7 at 24 fps, scaled by 24/fps, so 48 fps gives
            // 3.5.
            double pan_mins = (24d/fpx) * 7d;
            // full horizontal field of view in degrees
            double ihfov = 2d * Math.atan((sensInfo.getDouble(0)/2d)/focLength) * (180d/Math.PI);
            // Time to sweep the total angle at one frame width per pan_mins. With 7 s, 90° and
            // 39.6°, that is 630/39.6 ≈ 15.9 s.
            double panspeed =  ((pan_mins * tpax)/ihfov);
            rt_ps_resu1.setText(roundToOneDecimalPlaces(panspeed));
            // Degrees per second for the same pan: 90/15.9 ≈ 5.7 °/s.
            rt_ps_resu2.setText(roundToOneDecimalPlaces((tpax * 1d)/ panspeed));
        } catch (Exception e) {
            // If anything above throws, the error is logged, and any result text not yet set keeps
            // its previous value.
            fool.l("CALC PS ERROR " + e.getMessage());
        }
    }
}
