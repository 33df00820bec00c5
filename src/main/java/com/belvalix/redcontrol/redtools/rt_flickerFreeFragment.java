/*
 * Suggests shutter angles and matching shutter speeds that avoid flicker from lighting run on a
 * chosen power frequency at a chosen frame rate. reset loads the "flickerFree" JSON object, and
 * populateMenus binds the frequency menu and frame rate slider and box to it, then runs
 * calcResult. calcResult reads the selected frequency and frame rate back from that object and
 * writes both result lines.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class rt_flickerFreeFragment extends aRTfragClass {


    //custom views
    TextView rt_ff_fpslab;
    EditText rf_ff_fpsbox;
    SeekBar rf_ff_fpsslider;
    TextView rt_ff_resu1;
    TextView rt_ff_resu1unit;
    TextView rt_ff_resu2;
    TextView rt_ff_resu2unit;
    Button freqMenu;
    /**
     * Holds the frequency list and frame rate settings that every calculation reads.
     */
    JSONObject flickerObject;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view;

        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            view = (ViewGroup) inflater.inflate(R.layout.rt_flickerfree_frag_land, container, false);
        } else {
            view = (ViewGroup) inflater.inflate(R.layout.rt_flickerfree_frag, container, false);
        }


        resultsZone = (ConstraintLayout) view.findViewById(R.id.rt_ff_results);
        resultBox =(ConstraintLayout)  view.findViewById(R.id.rt_ff_resultsbox);
        infoB = (ImageButton)  view.findViewById(R.id.rt_ff_infoB);

        infoTxt = (TextView)  view.findViewById(R.id.rt_ff_infos);
        rsultLab = (TextView)  view.findViewById(R.id.rt_ff_resultlab);
        infoscrollV = (ScrollView)  view.findViewById(R.id.rt_ff_scrollV);
        freqMenu = (Button)  view.findViewById(R.id.rt_ff_pw_menu);
        rt_ff_fpslab = (TextView)  view.findViewById(R.id.rt_ff_fpslab);
        rf_ff_fpsbox = (EditText)  view.findViewById(R.id.rf_ff_fpsbox);
        rf_ff_fpsslider = (SeekBar)  view.findViewById(R.id.rf_ff_fpsslider);
        rt_ff_resu1 = (TextView)  view.findViewById(R.id.rt_ff_resu1);
        rt_ff_resu1unit = (TextView)  view.findViewById(R.id.rt_ff_resu1unit);
        rt_ff_resu2 = (TextView)  view.findViewById(R.id.rt_ff_resu2);
        rt_ff_resu2unit = (TextView)  view.findViewById(R.id.rt_ff_resu2unit);

        infoTxt.setText("Use this tool to find a flicker-free shutter speed and frame rate combination when shooting under artificial lighting.\n\nResults may vary depending on the characteristics of your particular lighting. For example, artificial lighting may flicker independent of the power source with some neon and LED lights, and when near failure or improperly seated. Also try to avoid high frame rates (greater than the lighting pulse rate) when possible, or use artificial lighting that provides continuous illumination.\n\nRegardless, always capture test footage to verify that everything appears as intended.\n\nIf a result of \"none\" appears, this means that no shutter speeds are likely to eliminate flickering at the chosen frame rate, in which case using continuous or natural lighting is recommended. This usually happens when the frame rate is set greater than twice the power frequency.\n\n");
        endSetup();
        buttonTouchSetup(freqMenu);

        return view;
    }




    @Override
    public void reset() {
        super.reset();
        flickerObject = getMainJsonRTobject("flickerFree");
        populateMenus();
    }


    //convenience
    private void populateMenus() {
        setupInitialMenuV(flickerObject, freqMenu, "frequencies");
        seekAndBoxOptions(rf_ff_fpsslider, rt_ff_fpslab, rf_ff_fpsbox, getSubObject(flickerObject, "fps"), "", "");
        calcResult("populate menu");
    }

    @Override
    public void buttonAction(Button buttonnn) {

        super.buttonAction(buttonnn);
        if (buttonnn == freqMenu) {
            // The popup lists the frequencies stored in flickerObject, so a selection there feeds
            // the next calcResult.
            popMenuSelected(buttonnn, getJSONArray(flickerObject, "frequencies"));
        }
    }

    @Override
    public void calcResult(String callerString) {
        super.calcResult(callerString);
        StringBuilder builderA1 = new StringBuilder();
        StringBuilder builderA2 = new StringBuilder();


        String a3 = "";
        String lowString = "";
        String highString = "";
        double hertz = getSelectedValue(getJSONArray(flickerObject, "frequencies"));
        double fps = getValueFor(flickerObject, "fps");

        // The light pulse rate is taken as twice the selected frequency.
        double fpsHertz = (2 * hertz);
        //internal calcs
        double frameRatio = fpsHertz / fps;
        double flooredRatio = Math.floor(frameRatio);

        List<Double> shutterSpeeds = new ArrayList<>();
        // A whole number of pulses per frame means any shutter works, so no list is built.
        if (frameRatio % 1 == 0) {
            lowString = "Use Any";
            highString = "Use Any";
        } else if (flooredRatio >= 1) {
            for (int i = 1; i <= 10; i++) {
                // Angle whose exposure lasts i / (2·hertz) s, a whole number of pulses; 50 Hz at
                // 24 fps gives multiples of 86.4°, of which 86.4, 172.8, 259.2 and 345.6 fit.
                double factorShutter = (i * 180.0 * fps / hertz);
                if (factorShutter <= 360) {
                    shutterSpeeds.add(factorShutter);
                }
            }
            // With fewer than three candidates the list stays in the ascending order the loop
            // produced.
            if (shutterSpeeds.size() >= 3) {
                // keep the three angles closest to 180 degrees
                shutterSpeeds.sort(new Comparator<Double>() {
                    @Override
                    public int compare(Double o1, Double o2) {
                        // Sorts by squared distance from 180°, cast to int; the 50 Hz example
                        // keeps 172.8, 259.2 and 86.4 and drops 345.6.
                        return (int) (Math.pow(180.0 - o1, 2) - Math.pow(180.0 - o2, 2));
                    }
                });
                shutterSpeeds = shutterSpeeds.subList(0, 3);
                Collections.sort(shutterSpeeds);
            }
            for (int i =0;i < shutterSpeeds.size();i++) {
                double dubI = shutterSpeeds.get(i);
                String letter = (i < shutterSpeeds.size() -1 ? ", " : "");
                builderA1.append(roundToTwoDecimalPlaces(dubI)).append(letter);
                // Speed denominator is 360 · fps / angle, so 86.4, 172.8 and 259.2 at 24 fps give
                // 1/100, 1/50 and 1/33.33.
                builderA2.append("1/").append(roundToTwoDecimalPlaces((360.0 * fps) / dubI)).append(letter);
            }
            lowString = builderA1.append("°").toString();
            highString = builderA2.toString();
            a3 = "sec";
        } else {
            // Reached when fps is above twice the frequency.
            lowString = "None";
            highString = "None";
        }

        rt_ff_resu1.setText(lowString);
        // The angle line's unit stays blank because its text already ends in a degree sign, while
        // "sec" is shown only when a speed list is given.
        setUnitText(rt_ff_resu1unit, "");
        rt_ff_resu2.setText(highString);
        setUnitText(rt_ff_resu2unit, a3);
    }

}
