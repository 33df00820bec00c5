/*
 * Base fragment logic shared by the tool screens. It switches a bottom area between a results box
 * and an info scroll view, gives buttons press-and-release feedback, builds popup menus from JSON
 * option arrays, and keeps seek bars and text fields in step with numbers stored in JSON objects.
 * A menu click, drag or typed value is usually written back into a JSONObject or JSONArray held by
 * redtoolsFragment, and then the extraCalc and calcResult hooks let a subclass recompute. Camera,
 * sensor, resolution and media lookups go through static arrays on redtoolsFragment, and many of
 * them return null, 1, 0 or an empty value instead of throwing. Subclasses must assign the view
 * fields before calling endSetup. All edit-text watchers share one Handler, so a non-empty edit in
 * any watched field cancels a delayed clamp that another field has pending.
 */
package com.belvalix.redcontrol.redtools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.icu.text.DecimalFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the tool fragments. resultBox, infoscrollV, infoB and rsultLab are
 * dereferenced by setInfo, so a subclass has to bind them before endSetup runs. Hook methods with
 * empty or minimal bodies (calcResult, buttonAction, extraCalc, showRes, hideRes, setResolution,
 * resetResolution) are the points where a subclass plugs in its own calculation.
 */
public abstract class aRTfragClass extends Fragment {
    // Helps to override stuff menus etc later on

    // All the fragments will contain these
    public String fname = "", prefx = ""; // To catch the access needed for result box strings etc...
    ConstraintLayout resultBox, resultsZone;
    ScrollView infoscrollV;
    ImageButton infoB;
    TextView infoTxt, rsultLab;

    /**
     * Alpha captured from the image button at ACTION_DOWN and put back at ACTION_UP. The 0.5 start
     * value only matters until the first press overwrites it.
     */
    float origAlpha = 0.5f;
    /**
     * A single rectangle shared by every button this fragment wires. Each ACTION_DOWN overwrites
     * it with the pressed view's bounds in its parent's coordinates, and later MOVE and UP events
     * of the same gesture test against it.
     */
    private android.graphics.Rect rect; // This is used for the finger animations
    /**
     * Main-thread handler that holds the delayed clamp and reformat runnables of all text
     * watchers. Watchers call removeCallbacksAndMessages(null) on it, which drops every pending
     * runnable, including those posted by other fields.
     */
    private final Handler checker = new Handler(Looper.getMainLooper());

    /**
     * Hides the keyboard, then calls redtoolsFragment.readJson. endSetup calls this between wiring
     * the info button and switching to results mode.
     */
    public void reset() {
        hideKeyboard();
        redtoolsFragment.readJson(); // CLEAR all choice objects
    }

    /**
     * The steps run in a fixed order. Touch handling goes on infoB, reset runs, and setInfo(false)
     * leaves the screen in results mode with the label reading "RESULTS". toggle_info later relies
     * on that label text.
     */
    public void endSetup() {
        // Set up the bottom bar info button first, then refresh
        imageButtonTouchSetup(infoB);
        reset();
        setInfo(false);
    }

    /**
     * Flips between the results view and the info view. The current mode is read back from the
     * label text rather than from a separate flag.
     */
    private void toggle_info() {
        hideKeyboard();
        // True means the results view is up now, so passing b to setInfo asks for the info view;
        // any other label text switches back to results.
        boolean b = rsultLab.getText().equals("RESULTS");
        setInfo(b);
    }

    /**
     * isinfo true hides resultBox, shows the info scroll view, tints infoB and the label bright
     * red, and puts fname in the label. false reverses all four, tints infoB white, and writes the
     * literal "RESULTS" in light gray. That literal is the marker toggle_info compares against.
     */
    public void setInfo(boolean isinfo) {
        resultBox.setVisibility(isinfo ? View.GONE : View.VISIBLE);
        infoscrollV.setVisibility(isinfo ? View.VISIBLE : View.GONE);
        ImageViewCompat.setImageTintList(infoB,
                ColorStateList.valueOf(isinfo
                        ? fool.cx.brightRed
                        : fool.cx.whit)); // < < < < < < change info button highlight color

        rsultLab.setText(isinfo ? fname : "RESULTS");

        rsultLab.setTextColor(isinfo ? fool.cx.brightRed : fool.cx.lightGray);
    }

    /**
     * A raw touch listener is used instead of a click listener so the button can show press
     * feedback. The action fires only when the finger lifts inside the bounds recorded at
     * ACTION_DOWN; lifting outside just restores the alpha.
     */
    private void imageButtonTouchSetup(ImageButton imBut) {
        imBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getActionMasked();
                switch (action) {
                    // ACTION_DOWN has to return true, otherwise the view would not receive the
                    // MOVE and UP events of the gesture.
                    case MotionEvent.ACTION_DOWN:
                        origAlpha = imBut.getAlpha();
                        // The pressed look adds 0.4 to the resting alpha; with a resting alpha of
                        // 0.5 the button shows 0.9 while held.
                        v.setAlpha(origAlpha + 0.4f);
                        rect = new android.graphics.Rect(
                                v.getLeft(),
                                v.getTop(),
                                v.getRight(),
                                v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // event.getX and getY are relative to the view, while rect holds parent
                        // coordinates, so the view's left and top are added first. For a view at
                        // left 100, top 200, a touch at (30, 10) is tested as point (130, 210).
                        if (!rect.contains(
                                v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            // Dragging off the button sets full opacity and consumes the event.
                            // Staying inside falls through to break and returns false.
                            v.setAlpha(1.0f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing outside the pressed bounds only restores the stored alpha and
                        // skips the action.
                        if (!rect.contains(
                                v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            v.setAlpha(origAlpha);
                            return true;
                        }
                        // Animate button
                        Animation animation = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                        v.startAnimation(animation);
                        v.setAlpha(origAlpha);
                        // The button's action runs before fool.tick is called.
                        imageButtonAction(imBut);
                        fool.tick();

                        return true;
                }
                return false;
            }
        });
    } // < < < < Button setup

    /**
     * infoB is the only image button this base class reacts to; any other button passed here does
     * nothing.
     */
    private void imageButtonAction(ImageButton butt) {
        // All the image button actions go here
        if (butt.equals(infoB)) {
            toggle_info();
        }
    }

    /**
     * Same gesture handling as the image buttons, but with fixed alphas: 0.7 while pressed and 1.0
     * after release or drag-out. A release inside calls buttonAction, which subclasses override.
     * With the base buttonAction, fool.tick runs twice per tap, once inside buttonAction and once
     * after it.
     */
    public void buttonTouchSetup(Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        // This overwrites the same shared rect field that the image-button
                        // listener uses.
                        rect = new android.graphics.Rect(v.getLeft(), v.getTop(),
                                v.getRight(), v.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (!rect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            v.setAlpha(1.0f);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            // A release outside the button restores full opacity and returns
                            // without calling buttonAction.
                            v.setAlpha(1.0f);
                            return true;
                        }
                        // action to b
                        Animation animation =
                                AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                        v.startAnimation(animation);
                        v.setAlpha(1f);
                        buttonAction(but);
                        fool.tick();

                        return true;
                }
                return false;
            }
        });
    } // < < < < Button setup

    /**
     * Popup listeners and the edit-text setters call this after they write a new value. The tag
     * only names the caller. The base version just switches back to the results view, so a
     * subclass overriding it must call super or show results itself.
     */
    public void calcResult(String tag) {
        setInfo(false); // refresh ALWAYS
    }

    /**
     * Default button handler, called by the listener from buttonTouchSetup.
     */
    public void buttonAction(Button but) {
        fool.tick();
    }

    // ALL JSON READING is routed through redtoolsFragment
    public JSONObject getSubObject(JSONObject obj, String key) {
        return redtoolsFragment.getSubObject(obj, key);
    }

    public JSONArray getJSONArray(JSONObject obj, String key) {
        return redtoolsFragment.getJSONArray(obj, key);
    }

    /**
     * Reads a top-level entry from redtoolsFragment.redToolsJSON, the shared root object.
     */
    public JSONObject getMainJsonRTobject(String key) {
        return redtoolsFragment.getSubObject(redtoolsFragment.redToolsJSON, key);
    }

    /**
     * Returns the runtime class, so a subclass reports its own fully qualified name rather than
     * this base class.
     */
    private String getFragName() {
        return getClass().getName();
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
    }

    /**
     * Sets the button text to the upper-cased label of the entry whose "selected" is true. If
     * several entries are selected, the last one wins. If none is, the text stays as it was.
     */
    public void setupInitialMenuV(JSONObject jsObject, Button but, String arrayName) {
        // A null array or a missing "selected" or "label" throws inside the try and is handed to
        // fool.l; entries after the failing one are not examined.
        JSONArray jArray = getJSONArray(jsObject, arrayName);
        try {
            int y;
            for (y = 0; y < jArray.length(); y++) {
                JSONObject jObject = jArray.getJSONObject(y);
                boolean isSelected = jObject.getBoolean("selected");
                if (isSelected) {
                    but.setText(jObject.getString("label").toUpperCase());
                }
            }
        } catch (Exception e) {
            fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
        }
    }

    /**
     * Builds a menu from entries carrying "label", "value" and "selected". It returns the menu
     * already shown. A click marks the chosen entry selected and clears the flag on all others,
     * then calls calcResult.
     */
    public PopupMenu popMenuSelected(Button but, JSONArray jArray) {
        PopupMenu pop = getPop(but);
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                boolean isSelected = jObject.getBoolean("selected");
                // The group comes from fool.boolToInt(isSelected), and the styling loop below
                // treats group 1 as the current choice. The item id is the entry's integer
                // "value", and the order argument is 1 for every item.
                pop.getMenu().add(
                        fool.boolToInt(isSelected), // group 1 marks the selected item
                        jObject.getInt("value"),
                        1,
                        jObject.getString("label").toUpperCase());
            }
        } catch (Exception e) {
            fool.l("JSON ERROR READING POP SELECTED " + e.getMessage());
        }

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The current item's title was replaced by a SpannableString below, so toString()
                // is needed to get plain text for the label comparison.
                final String selectedTitle = item.getTitle().toString();
                but.setText(selectedTitle.toUpperCase());
                hideKeyboard();
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String label = jObject.getString("label");
                        // Labels are upper-cased before comparing because the menu titles were
                        // upper-cased when added. Two labels that differ only in case would both
                        // end up selected.
                        if (label.toUpperCase().equals(selectedTitle)) {
                            // Writing true on the match and false on every other entry keeps at
                            // most one entry selected, which getSelected and setupInitialMenuV
                            // depend on.
                            jObject.put("selected", true);
                        } else {
                            jObject.put("selected", false);
                        }
                    }
                    calcResult("clicked menu " + selectedTitle);
                } catch (Exception e) {
                    fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
                }
                return true;
            }
        });

        // The current choice gets the check icon and a gray title; every other item gets the
        // clear2 icon.
        Menu menu = pop.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == 1) {
                item.setIcon(R.drawable.check);
                SpannableString s = new SpannableString(item.getTitle().toString());
                s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                item.setTitle(s);
            } else item.setIcon(R.drawable.clear2);
        }

        // The popup is passed to redtoolsFragment.setForceShowIcon before it is shown, so the
        // icons set above appear.
        redtoolsFragment.setForceShowIcon(pop);
        hideKeyboard();
        pop.show();
        return pop;
    }


    /**
     * Menu over entries with "id" and "label". The current choice is the entry whose "id" equals
     * the string stored under jObName in jObj. A click writes the chosen "id" back under jObName.
     */
    public PopupMenu popMenuID(Button but, JSONArray jArray, String jObName, JSONObject jObj) {
        PopupMenu pop = getPop(but);

        try {


            // If jObj has no jObName key, getString throws before any item is added, and the menu
            // is shown empty.
            JSONObject currObj = redtoolsFragment.findObjectInJSArray(
                    jArray, "id", jObj.getString(jObName));

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                // Every item shares group, id and order 1, so items are told apart only by their
                // title text.
                pop.getMenu().add(
                        1,
                        1,
                        1,
                        jObject.getString("label").toUpperCase());
            }

            Menu menu = pop.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // The match is by upper-cased label, not by id, so the entry found here decides
                // which title gets the check.
                if (item.getTitle().equals(currObj.getString("label").toUpperCase())) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);
                } else item.setIcon(R.drawable.clear2);
            }


        } catch (Exception e) {
            fool.l("JSON ERROR READING POP " + e.getMessage());
        }
        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final String selectedTitle = item.getTitle().toString();

                // Titles are already upper case, so the button text is copied as is.
                but.setText(selectedTitle);

                hideKeyboard();
                try {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String label = jObject.getString("label");
                        if (label.toUpperCase().equals(selectedTitle)) {
                            // Only the id string is stored in jObj; the label is looked up again
                            // from jArray whenever it is needed.
                            jObj.put(jObName, jObject.getString("id"));
                            // reset previous cam resolution index
                            if (!jObName.equals("referenceFrameId")) resetResolution();

                        }
                    }
                    calcResult("clicked menu " + selectedTitle);
                } catch (Exception e) {
                    fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
                }
                return true;
            }
        });

        redtoolsFragment.setForceShowIcon(pop);
        hideKeyboard();
        pop.show();
        return pop;
    }

    /**
     * The camera's "media" array lists keys, and each key is looked up in
     * redtoolsFragment.jArrayMedia for its label and value. The checked item is the entry whose
     * "value" equals the stored "mediaDataRate". A click hands the chosen entry to setMediaObject,
     * then calcResult runs.
     */
    public PopupMenu popupMenuMedia(Button but, JSONObject jsObject) {
        PopupMenu pop = getPop(but);

        try {

            // getCamObj returns null when "cameraId" matches no camera; the resulting exception is
            // caught below and the menu stays empty.
            JSONArray aArrayMediaOptions = getCamObj(jsObject).getJSONArray("media");
            JSONObject objSelected = redtoolsFragment.findObjectInJSArrayDoubleVal(
                    redtoolsFragment.jArrayMedia, "value", jsObject.getDouble("mediaDataRate"));

            /* The options dictate what is supported by the camera but the mediaDataRate is still
             * governing all calculations */

            for (int i = 0; i < aArrayMediaOptions.length(); i++) {
                // Each camera media key is matched against every entry of jArrayMedia, so a key
                // listed twice there would add two items.
                String value = aArrayMediaOptions.getString(i);
                for (int j = 0; j < redtoolsFragment.jArrayMedia.length(); j++) {
                    JSONObject targetJSON = redtoolsFragment.jArrayMedia.getJSONObject(j);
                    if (targetJSON.getString("key").equals(value)) {
                        // Entries with a value of 0 or less are left out of the menu.
                        if (targetJSON.getDouble("value") > 0)// if media not supported filter it out
                            pop.getMenu().add(
                                    1,
                                    1,
                                    1,
                                    targetJSON.getString("label").toUpperCase());
                    }
                }
            }

            Menu menu = pop.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // The match uses labels, so the check lands on every item whose title equals the
                // label of the entry that holds the current rate.
                if (item.getTitle().equals(objSelected.getString("label").toUpperCase())) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);
                } else item.setIcon(R.drawable.clear2);
            }


        } catch (Exception e) {
            fool.l("JSON ERROR READING POP " + e.getMessage());
        }

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final String selectedTitle = item.getTitle().toString();

                but.setText(selectedTitle);

                hideKeyboard();
                try {
                    // The click handler searches all of jArrayMedia, not only the keys the camera
                    // lists, and matches on upper-cased label.
                    for (int i = 0; i < redtoolsFragment.jArrayMedia.length(); i++) {
                        JSONObject jObject = redtoolsFragment.jArrayMedia.getJSONObject(i);
                        String label = jObject.getString("label");
                        if (label.toUpperCase().equals(selectedTitle)) {
                            // setMediaObject updates the button text, stores "mediaDataRate" and
                            // runs extraCalc before calcResult is called below.
                            setMediaObject(jsObject, but, jObject);
                        }
                    }
                    calcResult("clicked menu " + selectedTitle);
                } catch (Exception e) {
                    fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
                }
                return true;
            }
        });

        redtoolsFragment.setForceShowIcon(pop);
        hideKeyboard();
        pop.show();
        return pop;
    }

    /**
     * Takes the sensor id from the camera's "sensor" field via getSensorIdfromCam, then builds the
     * resolution menu for that sensor.
     */
    public PopupMenu popupMenuResIdxCam(Button sender, JSONObject jsObject) {
        String sensID = getSensorIdfromCam(jsObject); // Useful to override later...
        return PopupMenuResa(sender, jsObject, redtoolsFragment.jArraySensors, sensID);
    }

    /**
     * Takes the sensor id from the "sensorId" field of jsObject itself rather than from a camera.
     */
    public PopupMenu PopupMenuResIdx(Button sender, JSONArray jArray, JSONObject jsObject){
        String sensID = getSensorId(jsObject, "sensorId"); // Useful to override later...
        return PopupMenuResa(sender, jsObject, jArray, sensID);
    }


    /**
     * Lists the resolution labels of the given sensor and checks the one at jsObject's
     * "resolutionIndex". A click passes the chosen position to setResolution. This method does not
     * change jsObject or the button text; that is left to the subclass's setResolution.
     */
    public PopupMenu PopupMenuResa(Button but, JSONObject jsObject, JSONArray jArray, String sensID) {

        // The sensor id goes through jArraySensors to the name of its resolution list, then to the
        // array in jObjResolutions. The result may be null.
        JSONArray aArrayRes = getResolutionViaSensorArray(sensID);

        PopupMenu pop = getPop(but);

        try {

            int currentResIdx = jsObject.getInt("resolutionIndex");
            JSONObject currentJS = null;

            for (int i = 0; i < aArrayRes.length(); i++) {
                JSONObject jObject = aArrayRes.getJSONObject(i);
                // The resolution is picked by array position. With "resolutionIndex" 2 and five
                // labels, the third entry becomes currentJS.
                if (i == currentResIdx) currentJS = jObject;

                pop.getMenu().add(
                        1,
                        1,
                        1,
                        jObject.getString("label").toUpperCase());
            }

            Menu menu = pop.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // If "resolutionIndex" is outside the array, currentJS stays null and this call
                // throws. The menu then keeps its items but shows no icons.
                if (item.getTitle().equals(currentJS.getString("label").toUpperCase())) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);
                } else item.setIcon(R.drawable.clear2);
            }


        } catch (Exception e) {
            fool.l("JSON ERROR READING POP " + e.getMessage());
        }

        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final String selectedTitle = item.getTitle().toString();
                hideKeyboard();
                try {
                    for (int i = 0; i < aArrayRes.length(); i++) {
                        JSONObject jObject = aArrayRes.getJSONObject(i);
                        String label = jObject.getString("label");
                        if (label.toUpperCase().equals(selectedTitle)) {
                            // The loop index, not the label, goes to setResolution, so the value
                            // passed is the position in aArrayRes.
                            setResolution(i);
                        }
                    }
                    calcResult("clicked menu " + selectedTitle);
                } catch (Exception e) {
                    fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
                }
                return true;
            }
        });

        redtoolsFragment.setForceShowIcon(pop);
        hideKeyboard();
        pop.show();
        return pop;
    }


    /**
     * Reads "sensorId" from jsObject and passes it on with the index; a missing "sensorId" is
     * caught and handed to fool.l.
     */
    public void setupMenuRes(JSONArray jArray, JSONObject jsObject, Button but, int indx) {
        try {
            // This is to handle resolution array when dealing with cameras in selection fragment
            setupMenuResNamed(jsObject, but, indx, jsObject.getString("sensorId"));
        } catch (Exception e) {
            fool.l("SETUP RED TOOLS RES ERROR JSON " + e.getMessage());
        }
    }

    /**
     * Stores res_idx as "resolutionIndex" and sets the button to that resolution's label. If the
     * sensor has no resolution list, hideRes is called instead.
     */
    public void setupMenuResNamed(JSONObject jsObject, Button but, int res_idx, String sensor_id) {
        try {
            // The index is written before the lookup, so it stays stored even when the lookup
            // below fails.
            jsObject.put("resolutionIndex", res_idx);

            JSONArray aArr = getResolutionViaSensorArray(sensor_id); // Gimme the Resolution Array
            if (aArr != null) {
                // An out-of-range res_idx throws here, and then neither showRes nor the button
                // update runs.
                JSONObject currObj = aArr.getJSONObject(res_idx);
                showRes();
                but.setText(currObj.getString("label").toUpperCase());
            } else hideRes();

        } catch (Exception e) {
            fool.l("SETUP RED TOOLS RES ERROR JSON " + e.getMessage());
        }
    }

    public void showRes() {
    } // gets overriden by subclasses

    public void hideRes() {
    } // gets overriden by subclasses

    public void setResolution(int i) {
    } // gets overriden by subclasses

    /**
     * Scales the sensor's physical size by the fraction of effective pixels the chosen resolution
     * uses, for width and height. resIndex is the key whose value in jsObject is the sensor id. If
     * any step throws, the film stock with that same id supplies "sensorSize" instead, or null.
     */
    public JSONArray getSensorSize(JSONArray SensorOb, JSONObject jsObject, String resIndex) {
        // Gets the SensorSize array scaled to the selected resolution
        JSONArray result = null;

        try {
            // getResValues does not throw on a bad lookup; it returns [0.0, 0.0], which makes both
            // scaled sizes 0.
            JSONArray resA = getResValues(jsObject, resIndex);
            JSONObject jsObj = getSensorObj(SensorOb, jsObject.getString(resIndex));
            empty11Array();
            JSONArray eff = jsObj.getJSONArray("effectivePixels");


            result = new JSONArray();
            JSONArray senss = jsObj.getJSONArray("sensorSize");
            for (int i = 0; i < 2; i++) {
                // Each entry is sensorSize[i] * res[i] / effective[i]. For example, 40.96 * 4096 /
                // 8192 = 20.48. The value is stored as the string from roundToTwoDecimalPlaces, so
                // the array holds strings, not numbers.
                result.put(
                        roundToTwoDecimalPlaces(senss.getDouble(i) *
                                (resA.getDouble(i) / eff.getDouble(i))
                        )
                );
            }

        } catch (Exception e) {
            // Fall back to the film stock sensor size
            try {
                result = redtoolsFragment.findObjectInJSArray(redtoolsFragment.jArrayFilmStocks,
                        "id", jsObject.getString(resIndex)).getJSONArray("sensorSize");
            } catch (Exception i) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Looks up "sensorSize" in jArraySensorFilmStock by the id stored under refSensorStockIdName.
     * Any failure returns null.
     */
    public JSONArray getRefSensorSize(JSONObject jsObject, String refSensorStockIdName) {
        JSONArray result = null;
        try {
            result = redtoolsFragment.findObjectInJSArray(redtoolsFragment.jArraySensorFilmStock,
                    "id", jsObject.getString(refSensorStockIdName)).getJSONArray("sensorSize");
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Sensor id from the selected camera's "sensor" field. If no camera matches, getSensorId gets
     * null and returns its default.
     */
    public String getSensorIdfromCam(JSONObject jsObject) {
        return getSensorId(getCamObj(jsObject), "sensor");
    }

    /**
     * Resolution list name from the camera's "resolutions" field, with the same default as
     * getSensorId when the lookup fails.
     */
    public String getResoIdfromCam(JSONObject jsObject) {
        return getSensorId(getCamObj(jsObject), "resolutions");
    }

    /**
     * Returns jsObject's string under sensName, or the literal "vRaptor" if the object is null or
     * the key is missing.
     */
    public String getSensorId(JSONObject jsObject, String sensName) {
        String result = "vRaptor"; // default init sensor
        try {
            result = jsObject.getString(sensName);
        } catch (Exception e) {
            fool.l("GET SENSOR RED TOOLS ERROR JSON " + e.getMessage());
        }
        return result;
    }

    /**
     * Linear search of redtoolsFragment.jArrayCameras for the first entry whose "id" equals
     * jsObject's "cameraId". Returns null if none matches or a JSON read fails.
     */
    public JSONObject getCamObj(JSONObject jsObject) {
        String cam_id = null;
        try {
            cam_id = jsObject.getString("cameraId");
            for (int i = 0; i < redtoolsFragment.jArrayCameras.length(); i++) {
                JSONObject jObject = redtoolsFragment.jArrayCameras.getJSONObject(i);
                if (jObject.getString("id").equals(cam_id)) {
                    return jObject;
                }
            }
        } catch (Exception e0) {
        }
        return null;
    }

    /**
     * Uses the camera's "resolutions" name to fetch the array directly from jObjResolutions, then
     * returns the entry at "resolutionIndex". Any failure returns null.
     */
    public JSONObject getCamRes(JSONObject jsObject) {
        try {
            return getResolutionArray(getResoIdfromCam(jsObject))
                    .getJSONObject(jsObject.getInt("resolutionIndex"));
        } catch (Exception e) {
            fool.l("GET CAM RE " + e.getMessage());
            return null;
        }
    }

    /**
     * First entry whose "id" equals nts. An entry without "id" throws, which ends the search with
     * null even if a later entry would match.
     */
    public JSONObject getSensorObj(JSONArray jsArray, String nts) {
        try {
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jObject = jsArray.getJSONObject(i);
                if (jObject.getString("id").equals(nts)) {
                    return jObject;
                }
            }
        } catch (Exception e0) {
        }
        return null;
    }


    /**
     * Same search as getSensorObj, but in jArrayMedia and keyed on "key".
     */
    public JSONObject getmediaObject(String nts) {
        try {
            for (int i = 0; i < redtoolsFragment.jArrayMedia.length(); i++) {
                JSONObject jObject = redtoolsFragment.jArrayMedia.getJSONObject(i);
                if (jObject.getString("key").equals(nts)) {
                    return jObject;
                }
            }
        } catch (Exception e0) {
        }
        return null;
    }


    /**
     * Two-step lookup: find the sensor by id in jArraySensors, read its "resolutions" name, and
     * fetch that array from jObjResolutions. The parameter is a sensor id despite its name.
     */
    public JSONArray getResolutionViaSensorArray(String resId) {
        JSONArray result = null;
        try {
            result = redtoolsFragment.getJSONArray(redtoolsFragment.jObjResolutions,
                    redtoolsFragment.findObjectInJSArray(redtoolsFragment.jArraySensors,
                            "id", resId).getString("resolutions"));
        } catch (Exception e) {
            fool.l("getRes RED TOOLS ERROR JSON " + e.getMessage());
        }
        return result;
    }

    /**
     * Single-step lookup by resolution list name, skipping the sensor step; exceptions give null.
     */
    public JSONArray getResolutionArray(String resId) {
        JSONArray result = null;
        try {
            result = redtoolsFragment.getJSONArray(redtoolsFragment.jObjResolutions, resId);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Reads the "value" pair of the chosen resolution object. If that object is null or lacks
     * "value", it returns [0.0, 0.0].
     */
    public JSONArray getResValues(JSONObject jsObject, String objName) {
        /* Returns JSON Object Array [H,W] */
        JSONArray aArrayRes = null;
        JSONObject ResObj = getResObject(jsObject, objName);
        try {
            aArrayRes = ResObj.getJSONArray("value");
        } catch (Exception e) {
            fool.l("GET RES ERROR !");
            aArrayRes = empty00Array();
        }
        return aArrayRes;

    }

    /**
     * Fresh two-element array of zeros, used as the failure value of getResValues.
     */
    public JSONArray empty00Array() {
        JSONArray result = new JSONArray();
        try {
            result.put(0.0);
            result.put(0.0);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fresh two-element array of ones.
     */
    public JSONArray empty11Array() {
        JSONArray result = new JSONArray();
        try {
            result.put(1.0);
            result.put(1.0);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Walks the resolution list of the sensor named by objName and keeps the entry whose position
     * equals "resolutionIndex". An index outside the list returns null. Only JSONException is
     * caught, so a null list surfaces as a NullPointerException to the caller, which getSensorSize
     * catches.
     */
    public JSONObject getResObject(JSONObject jsObject, String objName) {
        /* Returns the resolution object at the selected resolution index */
        JSONObject resP = null;

        try {
            JSONArray aArrayRes = getResolutionViaSensorArray(jsObject.getString(objName));

            for (int i = 0; i < aArrayRes.length(); i++) {
                JSONObject jObject = aArrayRes.getJSONObject(i);
                if (i == jsObject.getInt("resolutionIndex")) {

                    resP = jObject;
                }
            }
        } catch (JSONException e) {
        }
        return resP;
    }


    /**
     * Uses the "sensorId" key.
     */
    public void setupInitialMenuSensor(JSONArray jArray, JSONObject jsObject, Button but) {
        setupInitialMenuCameraSensor(jArray, jsObject, but, "sensorId");
    }

    /**
     * Sets the button to the upper-cased label of the sensor whose id is stored under
     * sensornameId. An unknown id makes getSensorObj return null, and the exception is caught
     * here.
     */
    public void setupInitialMenuCameraSensor(JSONArray jArray, JSONObject jsObject, Button but, String sensornameId) {
        try {
            JSONObject jObject = getSensorObj(jArray, jsObject.getString(sensornameId));
            but.setText(jObject.getString("label").toUpperCase());
        } catch (Exception e) {
            fool.l("SETUP CAM SENSOR RED TOOLS ERROR JSON " + e.getMessage());
        }
    }

    /**
     * The default is the last key in the camera's media list; with three keys, the third one is
     * used.
     */
    public void setupInitialMenuMedia(JSONObject jsObject, Button but) {
        try {
            JSONArray aArrayMediaOptions = getCamObj(jsObject).getJSONArray("media");
            // Looks for the lowest(last) element in array to set default
            setMediaObject(
                    jsObject,
                    but,
                    getmediaObject(aArrayMediaOptions.getString((aArrayMediaOptions.length() - 1))));
        } catch (Exception e) {
            fool.l("SETUP MEDIA RED TOOLS ERROR JSON " + e.getMessage());
        }
    }

    /**
     * Writes the button text first, then stores "mediaDataRate", then calls extraCalc, so the hook
     * sees the new rate. If "label" is missing, nothing is stored.
     */
    public void setMediaObject(JSONObject jsObject, Button but, JSONObject jObject) {
        try {
            // Label
            but.setText(jObject.getString("label").toUpperCase());
            // The Key in the json object
            jsObject.put("mediaDataRate", jObject.getDouble("value"));
            extraCalc(but);
        } catch (Exception e) {
            fool.l("SETUP MEDIA RED TOOLS ERROR JSON " + e.getMessage());
        }
    }


    /**
     * Pairs a seek bar with an edit text over an object holding "options" and "value". The seek
     * bar is set up first, so its initial setText happens before the text watcher is attached and
     * does not fire it.
     */
    public void seekAndBoxOptions(SeekBar s, TextView t, EditText e,
                                  JSONObject jsObj, String a, String b) {
        setSeekBarOptions(s, t, e, jsObj, a, b);
        setupEditText(s, t, e, jsObj, a, b);
    }


    /**
     * Same pairing for a plain array of ints stored under jsPar. The seek bar again comes first,
     * for the same reason.
     */
    public void seekAndBoxIntArray(SeekBar s, TextView t, String a, String b,
                                   EditText e, JSONObject jsObj, String jsPar, JSONArray intArr) {
        setSeekBarIntArray(s, t, a, b, e, jsObj, jsPar, intArr);
        setupEditTextIntArray(s, t, a, b, e, jsObj, jsPar, intArr);
    }

    /**
     * Same pairing for an array of objects with "value" and "label", storing a number under jsPar.
     */
    public void seekAndBoxObjectDouble(SeekBar s, TextView t, String a, String b,
                                       EditText e, JSONObject jsObj, String jsPar, JSONArray sObject) {
        setSeekBarObjectDouble(s, t, a, b, e, jsObj, jsPar, sObject);

        setupEditTextObjectDouble(s, t, a, b, e, jsObj, jsPar, sObject);
    }


    /**
     * The bar's positions are indexes into "options", from 0 to length - 1. It starts at the
     * option closest to the stored "value", fills the text field, and calls extraCalc.
     */
    public void setSeekBarOptions(SeekBar sBar, TextView t, EditText e,
                                  JSONObject objectWIthOptions, String a, String b) {
        JSONArray arrayOptions = getJSONArray(objectWIthOptions, "options");
        sBar.setMin(0); // 0 is the min value of the bar & seekBar.setProgress(1) = min + 1
        sBar.setMax(arrayOptions.length() - 1);
        try {
            int closestIdx = getClosest(objectWIthOptions.getDouble("value"), arrayOptions);
            sBar.setProgress(closestIdx);
            setEditTextIndex(e, closestIdx, arrayOptions, t, a, b);
            extraCalc(sBar);
        } catch (Exception error) {
            fool.l("SETUP SEEK ERROR RT " + error.getMessage());
        }
        // isMoving is true only between start and stop of a user drag. Programmatic setProgress
        // calls from the text watchers therefore do not write values back.
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int pval = 0;
            boolean isMoving = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pval = progress;
                if (isMoving) {
                    setEditTextIndex(e, progress, arrayOptions, t, a, b);
                    try {
                        setDoubValue(arrayOptions.getDouble(pval), objectWIthOptions);
                        extraCalc(sBar);
                    } catch (JSONException jsonE) {
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isMoving = true;
                hideKeyboard();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMoving = false;
            }
        });
    }


    /**
     * Index-based bar over objects with "value". The drag writes the chosen number straight under
     * jsPar, and no extraCalc is called here.
     */
    public void setSeekBarObjectDouble(SeekBar s, TextView t, String a, String b,
                                       EditText e, JSONObject jsObj, String jsPar, JSONArray sObject) {
        s.setMin(0);
        s.setMax(sObject.length() - 1);
        try {
            int closestIdx = getClosestObjectIdx(jsObj.getDouble(jsPar), sObject);
            s.setProgress(closestIdx);
            setEditTextIndexObjectDouble(e, closestIdx, sObject, t, a, b);
        } catch (Exception error) {
            fool.l("SETUP SEEK ERROR RT " + error.getMessage());
        }

        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int pval = 0;
            boolean isMoving = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pval = progress;
                if (isMoving) {
                    setEditTextIndexObjectDouble(e, progress, sObject, t, a, b);
                    try {
                        // The number is stored directly in jsObj under jsPar, not nested in a
                        // sub-object.
                        setDoubValueForName(sObject.getJSONObject(pval).getDouble("value"),
                                jsObj, jsPar);
                    } catch (JSONException jsonE) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isMoving = true;
                hideKeyboard();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMoving = false;
            }
        });
    }


    public void setSeekBarIntArray(SeekBar s, TextView t, String a, String b, EditText e,
                                   JSONObject jsObj, String jsPar, JSONArray intArr) {
        // A null or empty array returns before any listener is attached, so the bar stays inert.
        if (intArr == null || intArr.length() == 0) {
            fool.l("setSeekBarIntArray: intArray is null or empty for valueName=" + jsPar);
            return;
        }
        s.setMin(0);
        s.setMax(intArr.length() - 1);
        try {
            int closestIdx = getClosest(jsObj.getInt(jsPar), intArr);
            s.setProgress(closestIdx);
            // At setup, skipExtraCalc false lets extraCalc run once. During a drag, true skips it
            // for each progress step.
            setEditTextIndexIntArray(e, closestIdx, intArr, t, a, b, false);
        } catch (Exception error) {
            fool.l("SETUP SEEK ERROR RT " + error.getMessage());
        }

        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int pval = 0;
            boolean isMoving = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pval = progress;
                if (isMoving) {
                    setEditTextIndexIntArray(e, progress, intArr, t, a, b, true);
                    try {
                        setIntValueForName(intArr.getInt(pval), jsObj, jsPar);
                    } catch (JSONException jsonE) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isMoving = true;
                hideKeyboard();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isMoving = false;
            }
        });
    }

    /**
     * Watches typed input against the first and last options, both read with getInt. A value in
     * that range is stored as typed, and the bar snaps to the nearest option. A value outside the
     * range is clamped 3 seconds later, but only if the text is still out of range then.
     */
    void setupEditText(SeekBar sBar, TextView t, EditText e, JSONObject objectWIthOptions, String a, String b) {
        JSONArray arrayOptions = getJSONArray(objectWIthOptions, "options");
        e.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    double value = safeParseDoubleString(editable.toString());
                    try {
                        // Pending checks are dropped first, so only the latest edit's check can
                        // run.
                        checker.removeCallbacksAndMessages(null);
                        if (value > arrayOptions.getInt(arrayOptions.length() - 1) ||
                                value < arrayOptions.getInt(0)) {
                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        // The text is read again when the runnable fires, because
                                        // the user may have kept typing. With options 10 to 100,
                                        // typing "5" on the way to "50" schedules a clamp, and the
                                        // next keystroke cancels it.
                                        double ov = safeParseDoubleString(editable.toString());
                                        if (ov > arrayOptions.getInt(arrayOptions.length() - 1) ||
                                                ov < arrayOptions.getInt(0)) {
                                            // Above the last option, the text clamps to the last
                                            // index; below the first, to index 0. With options [1,
                                            // 2, 4, 8], typing 20 ends as 8 at index 3.
                                            int setTo = arrayOptions.length() - 1; // last value of the array when higher..
                                            if (ov < arrayOptions.getInt(0)) setTo = 0; // else first value of the array...
                                            sBar.setProgress(setTo);
                                            // setEditTextIndex sets the text, which re-enters this
                                            // watcher with an in-range value and takes the else
                                            // branch before the remaining lines run.
                                            setEditTextIndex(e, setTo, arrayOptions, t, a, b);
                                            setDoubValue(arrayOptions.getInt(setTo), objectWIthOptions);
                                            e.setSelection(e.getText().length());
                                            // sendresult trough extraCalc()
                                            extraCalc(e);
                                        }
                                    } catch (JSONException jsonE) {
                                    }
                                }
                            };
                            checker.postDelayed(r, 3000); // Delay in milliseconds.
                        } else {
                            checker.removeCallbacksAndMessages(null);
                            // The typed value itself is stored, not the option. With [1, 2, 4, 8],
                            // typing 3 stores 3, and the bar shows index 1 because ties go to the
                            // lower option.
                            int closestIdx = getClosest(value, arrayOptions);
                            sBar.setProgress(closestIdx);
                            setDoubValue(value, objectWIthOptions);
                            extraCalc(e);
                            calcResult("edit text");
                            // The label is only updated when the prefix a is non-empty, and it
                            // shows the value rounded to two decimals.
                            if (!a.equals("")) t.setText(a + roundToTwoDecimalPlaces(value) + b);
                        }
                    } catch (JSONException jsonE) {
                    }
                }
            }
        });
    } // editor watcher


    /**
     * Same delayed-clamp scheme over object "value"s. The bounds come from getFirstDValue and
     * getlastDValue, which return 1 when the array cannot be read. An in-range value is stored
     * under jsPar without calling calcResult or extraCalc.
     */
    public void setupEditTextObjectDouble(SeekBar sBar, TextView t, String a, String b,
                                          EditText e, JSONObject jsObj, String jsPar, JSONArray sObject) {
        e.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // you can call or do nothing
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //you can call or do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    double value = safeParseDoubleString(editable.toString());
                    checker.removeCallbacksAndMessages(null);
                    if (value > getlastDValue(sObject) ||
                            value < getFirstDValue(sObject)) {
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    double ov = safeParseDoubleString(editable.toString());
                                    if (ov > getlastDValue(sObject) ||
                                            ov < getFirstDValue(sObject)) {
                                        int setTo = sObject.length() - 1; // last value of the array is higher..
                                        // Out-of-range values go to the last object when too high
                                        // and the first when too low, and the bar, text and stored
                                        // number follow that index.
                                        if (ov < sObject.getJSONObject(0).getDouble("value")) setTo = 0; // else first value of the array...
                                        sBar.setProgress(setTo);
                                        setEditTextIndexObjectDouble(e, setTo, sObject, t, a, b);
                                        setDoubValueForName(sObject.getJSONObject(setTo).getDouble("value"), jsObj, jsPar);
                                        e.setSelection(e.getText().length());
                                    }
                                } catch (JSONException jsonE) {
                                }
                            }
                        };
                        checker.postDelayed(r, 3000); // Delay in milliseconds.
                    } else {
                        int closestIdx = getClosestObjectIdx(value, sObject);
                        sBar.setProgress(closestIdx);
                        setDoubValueForName(value, jsObj, jsPar);
                    }
                }
            }
        });
    } // editor watcher


    /**
     * Int version of the delayed clamp. The typed text is truncated by the cast, so "12.7" is
     * handled as 12. calcResult runs after either branch.
     */
    public void setupEditTextIntArray(SeekBar sBar, TextView t, String a, String b,
                                      EditText e, JSONObject jsObj, String jsPar, JSONArray intArr) {
        e.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // you can call or do nothing
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //you can call or do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    int value = (int) safeParseDoubleString(editable.toString());
                    try {
                        if (value > intArr.getInt(intArr.length() - 1) ||
                                value < intArr.getInt(0)) {
                            checker.removeCallbacksAndMessages(null);
                            Runnable r = new Runnable() {
                                public void run() {
                                    try {
                                        int ov = (int) safeParseDoubleString(editable.toString());
                                        if (ov > intArr.getInt(intArr.length() - 1) ||
                                                ov < intArr.getInt(0)) {
                                            int setTo = intArr.length() - 1; // last value of the array is higher..
                                            if (ov < intArr.getInt(0)) setTo = 0; // else first value of the array...
                                            // The stored value is written before setText re-enters
                                            // this watcher, so the nested pass reads a consistent
                                            // value.
                                            setIntValueForName(intArr.getInt(setTo), jsObj, jsPar);
                                            setEditTextIndexIntArray(e, setTo, intArr, t, a, b, false);//Should update the CALC !!!
                                            sBar.setProgress(setTo);
                                            e.setSelection(e.getText().length()); // Move the cursor to the end ...
                                        }
                                    } catch (JSONException jsonE) {
                                    }
                                }
                            };
                            checker.postDelayed(r, 3000); // Delay in milliseconds.
                        } else {
                            checker.removeCallbacksAndMessages(null);
                            int closestIdx = getClosest(value, intArr);
                            sBar.setProgress(closestIdx);
                            setIntValueForName(value, jsObj, jsPar);
                            if (!a.equals("")) t.setText(a + value + b);
                        }
                        calcResult("edit text Int");
                    } catch (JSONException jsonE) {
                    }
                }
            }
        });
    } // editor watcher


    /**
     * Shows the int under jsObj's "distance" sub-object "value", formatted with at most one
     * decimal. The text is only set if it differs from what is already there.
     */
    public void setInitialValueMinMax(EditText e, JSONObject jsObj, String jsPar) {
        try {
            setEditifDiff(e, roundToOneDecimalPlaces(jsObj.getJSONObject("distance").getInt("value")));
        } catch (Exception ex) {
            fool.l("ERROR SET MIN MAX INITIAL VAL " + ex.getMessage());
        }
    }


    /**
     * Bounds come from the "min" and "max" ints of jsObj's jsPar sub-object, and the result is
     * stored in that sub-object's "value". Out-of-range text is clamped to the nearer bound after
     * 3 seconds. In-range text is rounded to at most two decimals.
     */
    public void setupEditTextIntMinMax(EditText e, JSONObject jsObj, String jsPar) {
        setInitialValueMinMax(e, jsObj, jsPar);
        e.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // you can call or do nothing
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //you can call or do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    double value = safeParseDoubleString(editable.toString());
                    try {
                        int max = jsObj.getJSONObject(jsPar).getInt("max");
                        int min = jsObj.getJSONObject(jsPar).getInt("min");

                        if (value > max ||
                                value < min) {
                            checker.removeCallbacksAndMessages(null);
                            Runnable r = new Runnable() {
                                public void run() {
                                    double ov = safeParseDoubleString(editable.toString());
                                    if (ov > max ||
                                            ov < min) {

                                        // The clamp bounds are ints, so the text is replaced by a
                                        // whole number, for example "250" when max is 250.
                                        int setTo = max; // clamp to max when higher..
                                        if (ov < min) setTo = min; // else clamp to min...
                                        setEditifDiff(e, "" + setTo);// only sets if change...

                                        setDoubValueForNameValue(setTo, jsObj, jsPar);

                                    }
                                }
                            };
                            checker.postDelayed(r, 3000); // Delay in milliseconds.
                        } else {
                            checker.removeCallbacksAndMessages(null);
                            String parsed = roundToTwoDecimalPlaces(value);
                            // EditText only sets if change...
                            if (safeParseDoubleString(parsed) != value) setEditifDiff(e, parsed);
                            setDoubValueForNameValue(value, jsObj, jsPar);
                        }
                    } catch (JSONException ex) {
                        fool.l("ERROR EDIT TEXT MIN MAX OUT OF RANGE" + ex.getMessage());
                    }
                }
            }
        });
    } // editor watcher

    /**
     * Skipping the update when the text already matches stops watchers from re-triggering
     * themselves without end. Moving the cursor to the end keeps typing going at the right place.
     */
    public void setEditifDiff(EditText e, String parsed) {
        if (!e.getText().toString().equals(parsed)) {
            e.setText(parsed);
            e.setSelection(e.getText().length()); // Move the cursor to the end ...
        }
    }

    /**
     * Bounds are fixed by the caller and no JSON is written; the result reaches the subclass only
     * through extraCalc. Out-of-range text is clamped after 3 seconds. In-range text is
     * reformatted to one decimal after 1.5 seconds, so "3.14" becomes "3.1".
     */
    public void setupEditTextIntMinMaxManual(EditText e, double MIN, double MAX) {
        e.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // you can call or do nothing
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //you can call or do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    double value = safeParseDoubleString(editable.toString());
                    checker.removeCallbacksAndMessages(null);
                    if (value > MAX ||
                            value < MIN) {
                        Runnable r = new Runnable() {
                            public void run() {
                                double ov = safeParseDoubleString(editable.toString());
                                if (ov > MAX ||
                                        ov < MIN) {

                                    // The clamp value is formatted with one decimal too, so a MAX
                                    // of 99.95 would show as "100" under half-even rounding.
                                    double setTo = MAX; // clamp to max when higher..
                                    if (ov < MIN) setTo = MIN; // else clamp to min...
                                    String parsed = roundToOneDecimalPlaces(setTo);
                                    setEditifDiff(e, parsed);
                                    extraCalc(e);
                                }
                            }
                        };
                        checker.postDelayed(r, 3000); // Delay in milliseconds.
                    } else {
                        // delay more in case we add more numbers...
                        Runnable r = new Runnable() {
                            public void run() {
                                double value = safeParseDoubleString(editable.toString());
                                String parsed = roundToOneDecimalPlaces(value);
                                setEditifDiff(e, parsed);
                                extraCalc(e);
                            }
                        };
                        checker.postDelayed(r, 1500); // Delay in milliseconds.
                    }
                }
            }
        });
    } // editor watcher


    /**
     * Any text Double.parseDouble rejects, such as a lone "-" or ".", comes back as 1.0. The
     * watchers then treat it as a real entry. The failing text is passed to fool.l.
     */
    public double safeParseDoubleString(String string) {
        double ret = 1.0;
        try {
            ret = Double.parseDouble(string);
        } catch (Exception e) {
            fool.l("ERROR PARSE STRING TO DOUBLE " + string);
        }
        return ret;
    }


    /**
     * Clears focus from whichever view holds it, then hides the soft keyboard for that view's
     * window. It does nothing when no view is focused.
     */
    public void hideKeyboard() {
        try {
            View view = fool.baseActivity.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
                fool.inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            fool.l("KEYBOARD ERROR " + e);
        }
    }



    /**
     * Hook called with the view that caused a change: a seek bar, edit text or button. Subclasses
     * override it to recompute values that depend on the new input.
     */
    public void extraCalc(View v) {
        // Extra calcs need to be dealt with here
        // We overwrite this if needed...
    } // < < extra stuff...


    /**
     * calcResult runs even when the index is invalid.
     */
    public void setEditTextIndex(EditText e, int i, JSONArray arrob, TextView t, String a, String b) {
        // Shows the option at index i with up to two decimals. setText fires any attached watcher.
        // The label gets prefix a, the value and suffix b when a is non-empty.
        try {
            String setValue = roundToTwoDecimalPlaces(arrob.getDouble(i));
            e.setText(setValue);
            if (!a.equals("")) t.setText(a + setValue + b);
        } catch (Exception gere) {
            fool.l("SETUP SET EDITT ERROR RT " + gere.getMessage());
        }
        calcResult("SET EDIT TEXT ");
    }


    /**
     * Shows the object's "value" with one decimal. The label shows prefix a followed by the
     * object's "label". calcResult runs even if the read fails.
     */
    public void setEditTextIndexObjectDouble(EditText e, int i, JSONArray arrob, TextView t,
                                             String a, String b) {
        try {
            JSONObject jobject = arrob.getJSONObject(i);
            String setParsed = roundToOneDecimalPlaces(jobject.getDouble("value"));
            e.setText(setParsed);

            if (!a.equals("")) t.setText(a + jobject.getString("label"));
        } catch (Exception gere) {
            fool.l("SETUP SET EDITT OBJ ERROR RT " + gere.getMessage());
        }
        calcResult("SET EDIT TEXT OBJ");
    }

    /**
     * Shows the int at index i and, unless skipped, runs extraCalc before updating the label.
     * calcResult runs last in every case.
     */
    public void setEditTextIndexIntArray(EditText e, int i, JSONArray arrob, TextView t,
                                         String a, String b, boolean skipExtraCalc) {
        try {
            int value = arrob.getInt(i);
            String setParsed = "" + value;
            e.setText(setParsed);
            if (!skipExtraCalc)
                extraCalc(e);
            if (!a.equals("")) t.setText(a + value + b);
        } catch (Exception gere) {
            fool.l("SETUP SET EDIT INT ERROR RT " + gere.getMessage());
        }
        calcResult("SET EDIT TEXT INT");
    }

    /**
     * The JSONException from put, which org.json throws for NaN or infinite numbers, is rethrown
     * unchecked rather than ignored.
     */
    public void setDoubValueForName(double dvalue, JSONObject jsObj, String name) {
        try {
            jsObj.put(name, dvalue);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes under the key "value", the field the options-based seek bar reads back.
     */
    public void setDoubValue(double dvalue, JSONObject jsObj) {
        setDoubValueForName(dvalue, jsObj, "value"); // DEFAULT VALUE
    }

    /**
     * Int counterpart of setDoubValueForName, with the same unchecked rethrow.
     */
    public void setIntValueForName(int value, JSONObject object, String name) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The int is widened to double and written into the "value" of jsObj's name sub-object.
     */
    public void setIntValueForNameValue(int ivalue, JSONObject jsObj, String name) {
        // DEFAULT "value"
        setDoubValueForNameValue(ivalue, jsObj, name);
    }

    /**
     * jsObj must hold a sub-object under name. If it does not, the JSONException comes back as a
     * RuntimeException, which the JSONException catch in setupEditTextIntMinMax does not catch.
     */
    public void setDoubValueForNameValue(double dvalue, JSONObject jsObj, String name) {
        // DEFAULT "value"
        try {
            JSONObject ro = jsObj.getJSONObject(name);
            ro.put("value", dvalue);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Returns the first entry whose "selected" is true, or null. An entry without "selected" stops
     * the loop, and null is returned.
     */
    public JSONObject getSelected(JSONArray jsObj) {
        JSONObject selected_ = null;
        try {
            for (int i = 0; i < jsObj.length(); i++) {
                JSONObject jObject = jsObj.getJSONObject(i);
                if (jObject.getBoolean("selected")) {
                    selected_ = jObject;
                    break;
                }
            }
        } catch (Exception e) {
            fool.l("GET SELECTED RED TOOLS ERROR JSON " + e.getMessage());
        }
        return selected_;
    }


    /**
     * Returns 1 when nothing is selected or the entry has no numeric "value".
     */
    public double getSelectedValue(JSONArray arrObj) {
        double result = 1;
        try {
            JSONObject jObject = getSelected(arrObj);
            result = jObject.getDouble("value");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns an empty string when nothing is selected or the entry has no "label".
     */
    public String getSelectedLabel(JSONArray arrObj) {
        String result = "";
        try {
            JSONObject jObject = getSelected(arrObj);
            result = jObject.getString("label");
        } catch (Exception e) {
        }
        return result;
    }



    /**
     * Reads the "value" of the first object, or 1 if that read fails.
     */
    public double getFirstDValue(JSONArray arrOb) {
        return getValueDatIdx(arrOb,0);
    } // gets the first value of the array

    /**
     * For an empty array the index is -1, the read fails, and 1 comes back.
     */
    public double getlastDValue(JSONArray arrOb) {
        return getValueDatIdx(arrOb,arrOb.length() -1);
    } // gets the last value of the array


    /**
     * Reads the "value" of the object at vId. A bad index or missing field gives 1 and passes the
     * message to fool.l.
     */
    public double getValueDatIdx(JSONArray arrOb, int vId) {
        double result = 1;
        try {
            JSONObject jObject = arrOb.getJSONObject(vId);
            result = jObject.getDouble("value");
        } catch (Exception e) {
            fool.l("GET DOUBLE V IDX ERROR RT " + e.getMessage());
        }
        return result;
    }


    /**
     * Reads obj's name sub-object and returns its "value", with getValueD's fallback of 1.
     */
    public double getValueFor(JSONObject obj, String name) {
        return getValueD(getSubObject(obj,name));
    }

    /**
     * The fallback here is 0, unlike getValueD and getSelectedValue, which fall back to 1.
     */
    public double getDoubleV(JSONObject jObject, String valueName) {
        return getDoubleV(jObject,valueName,0);
    }

    /**
     * Returns something_wrong whenever the read throws, for example on a missing key or a
     * non-numeric value.
     */
    public double getDoubleV(JSONObject jObject, String valueName, double something_wrong) {
        double result = something_wrong;
        try {
            result = jObject.getDouble(valueName);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A missing key gives an empty string and passes the message to fool.l.
     */
    public String getStringFor(JSONObject jObject, String valueName) {
        String result = "";
        try {
            result = jObject.getString(valueName);
        } catch (Exception e) {
            fool.l("GET STRING ERROR RT " + e.getMessage());
        }
        return result;
    }


    /**
     * Returns the object's "value", or 1 if the object is null or the field cannot be read as a
     * number.
     */
    public double getValueD(JSONObject jObject) {
        double result = 1;
        try {
            result = jObject.getDouble("value");
        } catch (Exception e) {
            fool.l("GET DOUBLE V ERROR RT " + e.getMessage());
        }
        return result;
    }

    /**
     * Static, so it can be called without a fragment. Returns the array stored under msgcode in
     * redtoolsFragment.jArrayRedCode, or a new empty array if the lookup fails.
     */
    public static JSONArray getREDCODES(String msgcode) {
        JSONArray result = new JSONArray();
        try {
            result = redtoolsFragment.jArrayRedCode.getJSONArray(msgcode);
        } catch (Exception e) {
            fool.l("RC GET ERROR " + e.getMessage());
        }
        return result;
    }


    /**
     * An empty string hides the view and removes it from layout. Any other string, even a single
     * space, makes it visible with that text.
     */
    public void setUnitText(TextView t, String u) {
        // text=" "  or GONE !
        if (u.equals("")) t.setVisibility(View.GONE);
        else {
            t.setVisibility(View.VISIBLE);
            t.setText(u);
        }
    }


    /**
     * Assumes arrOb is sorted ascending. It walks forward keeping the last index whose element is
     * at most value. At the first larger element, it moves to that index only if the element is
     * strictly closer. Elements are read with getInt. With [100, 200, 400, 800] and 350, 400 is 50
     * away against 150 for 200, so index 2 is returned.
     */
    public int getClosest(double value, JSONArray arrOb) {
        int retIdx = 0;
        for (int i = 0; i < arrOb.length(); i++) {
            try {
                double current = arrOb.getInt(i);
                if (current <= value) retIdx = i;
                else {
                    // For a value below the first element, the right-hand difference is negative,
                    // so the index stays 0. For a value above the last element, the loop ends at
                    // the last index.
                    if ((current - value) < (value - arrOb.getInt(retIdx))) retIdx = i; // pick the higher one
                    break;
                }
            } catch (Exception e) {
                fool.l("CLOSEST ERR " + e.getMessage());
            }
        }
        return retIdx;
    }

    /**
     * Same search as getClosest, but over the double "value" of each object. A tie, such as 3
     * between 2 and 4, keeps the lower index.
     */
    public int getClosestObjectIdx(double value, JSONArray arrOb) {
        int retIdx = 0;
        for (int i = 0; i < arrOb.length(); i++) {
            try {
                double current = arrOb.getJSONObject(i).getDouble("value");
                if (current <= value) retIdx = i;
                else {
                    if ((current - value) < (value - arrOb.getJSONObject(retIdx).getDouble("value")))
                        retIdx = i; // pick the higher one
                    break;
                }
            } catch (Exception e) {
                fool.l("CLOSEST JSON ERR " + e.getMessage());
            }
        }
        return retIdx;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros: 2.50 gives "2.5" and 3.0 gives "3".
     * ICU's default half-even rounding turns 0.125 into "0.12".
     */
    public String roundToTwoDecimalPlaces(double number) {
        return new DecimalFormat("0.##").format(number);
    }
    /**
     * One decimal at most: 12.34 gives "12.3" and 5.0 gives "5".
     */
    public String roundToOneDecimalPlaces(double number) {
        return new DecimalFormat("0.#").format(number);
    }

    /**
     * Rounds to a whole number with half-even rounding, so 2.7 gives "3" and 2.5 gives "2".
     */
    public String roundToZeroDecimalPlaces(double number) {
        return new DecimalFormat("0").format(number);
    }

    /**
     * Left-pads with zeros: 7 gives "07", and 123 stays "123".
     */
    public String roundPad(double number) {
        // Pads to at least two integer digits
        return new DecimalFormat("00").format(number);
    }

    /**
     * Wraps fool.context in the redtools_PopupMenu theme so every popup built here shares that
     * style, anchored to the button.
     */
    public PopupMenu getPop(Button but) {
        Context cw = new ContextThemeWrapper(fool.context, R.style.redtools_PopupMenu);
        return new PopupMenu(cw, but);
    }

    /**
     * Called by popMenuID after any id change except "referenceFrameId"; a subclass overrides it
     * to reset the stored resolution index.
     */
    public void resetResolution() {
    } // overriden for resetting res index when a new id is selected









}
