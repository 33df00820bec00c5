/*
 * Hosts one of seven calculator sub-fragments in rt_fragmentspace and lets the user switch between
 * them from a popup menu in portrait or a row of buttons in landscape. setToolMode records the
 * chosen name, highlights the matching controls and replaces the shown fragment. On attach,
 * readJson parses the redtools.json asset into public static JSON fields, and public static
 * helpers look up entries in those arrays. Touch listeners give press feedback and only run an
 * action when the finger is lifted inside the control's bounds.
 */
package com.belvalix.redcontrol.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.redtools.aRTfragClass;
import com.belvalix.redcontrol.redtools.rt_cropFactorFragment;
import com.belvalix.redcontrol.redtools.rt_depthOfFieldFragment;
import com.belvalix.redcontrol.redtools.rt_exposureFragment;
import com.belvalix.redcontrol.redtools.rt_flickerFreeFragment;
import com.belvalix.redcontrol.redtools.rt_lensCoverageFragment;
import com.belvalix.redcontrol.redtools.rt_panningSpeedFragment;
import com.belvalix.redcontrol.redtools.rt_recordingTimeFragment;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class redtoolsFragment extends Fragment {

    /**
     * Container whose content setToolMode replaces with the selected tool fragment.
     */
    public ConstraintLayout rt_fragmentspace;
    private ViewGroup mRootView;
    private ImageButton rt_REDbutton;
    private Button rt_closebutton, rt_toolselect;
    LinearLayout rt_horizGroup;
    Button rt_t1, rt_t2, rt_t3, rt_4, rt_t5, rt_t6, rt_t7, rt_ok;
    /**
     * Landscape tool buttons, in layout order; setToolMode colours them by comparing their labels
     * with toolName.
     */
    Button[] bGroup;
    private String toolName = "";
    /**
     * Bounds of the control last pressed, in parent coordinates; set on ACTION_DOWN and read by
     * the move and up cases, so it is shared by all listeners here.
     */
    private Rect rect;
    /**
     * Static, so every instance and any caller of the static helpers sees the data from the most
     * recent readJson.
     */
    public static JSONArray jArrayCameras, jArrayLenses, jArraySensors, jArrayFilmStocks, jArraySensorFilmStock, jArrayFilmStockSensor, jArrayApertures, jIntArrayFocal, jIntArrayFrameRates, jArrayFrameLines, jArrayMedia;
    public static JSONObject jArrayRedCode, redToolsJSON, generalObject, jObjResolutions;
    /**
     * One instance per tool, reused on every switch, so each tool keeps its own state while others
     * are shown; lensCoverageFragment is static and shared by all instances.
     */
    rt_exposureFragment exposureFragment = new rt_exposureFragment();
    public rt_cropFactorFragment cropFactorFragment = new rt_cropFactorFragment();
    rt_flickerFreeFragment flickerFreeFragment = new rt_flickerFreeFragment();
    rt_panningSpeedFragment panningSpeedFragment = new rt_panningSpeedFragment();
    public rt_recordingTimeFragment recordingTimeFragment = new rt_recordingTimeFragment();
    rt_depthOfFieldFragment depthOfFieldFragment = new rt_depthOfFieldFragment();
    public static rt_lensCoverageFragment lensCoverageFragment = new rt_lensCoverageFragment();

    /**
     * Currently shown tool; the RED image button resets this one.
     */
    aRTfragClass frag = exposureFragment;
    /**
     * Alpha of the image button saved at ACTION_DOWN and restored on release.
     */
    float origAlpha = .5f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The landscape layout shows the button row and hides the menu selector; portrait does the
        // reverse.
        final int orientation = getResources().getConfiguration().orientation;
        final boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_redtools_land, container, false);
        } else {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_redtools, container, false);
        }
        rt_REDbutton = mRootView.findViewById(R.id.rt_image);
        rt_closebutton = mRootView.findViewById(R.id.rt_ok);
        rt_fragmentspace = mRootView.findViewById(R.id.rt_fragmentspace);
        rt_toolselect = mRootView.findViewById(R.id.rt_toolselector);
        rt_horizGroup = mRootView.findViewById(R.id.rt_horizGroup);
        rt_t1 = mRootView.findViewById(R.id.rt_t1);
        rt_t2 = mRootView.findViewById(R.id.rt_t2);
        rt_t3 = mRootView.findViewById(R.id.rt_t3);
        rt_4 = mRootView.findViewById(R.id.rt_4);
        rt_t5 = mRootView.findViewById(R.id.rt_t5);
        rt_t6 = mRootView.findViewById(R.id.rt_t6);
        rt_t7 = mRootView.findViewById(R.id.rt_t7);
        bGroup = new Button[]{rt_t1, rt_t2, rt_t3, rt_4, rt_t5, rt_t6, rt_t7};
        rt_toolselect.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        rt_horizGroup.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        buttonTouchSetup(rt_closebutton);
        buttonTouchSetup(rt_toolselect);
        for (Button tButt : bGroup) {
            buttonTouchSetup(tButt);
        }
        imageButtonTouchSetup(rt_REDbutton);
        // Crop factor is the first tool shown each time the view is created.
        setToolMode("CROP FACTOR");
        return mRootView;
    }

    /**
     * Builds the tool menu on a themed context, ticks the current tool and greys its title, then
     * shows it; choosing an entry passes its title to setToolMode, so menu titles must match the
     * names setToolMode checks.
     */
    public void onPopupButtonClick(View button) {
        final ContextThemeWrapper themedContext = new ContextThemeWrapper(fool.context , R.style.redtools_PopupMenu);
        PopupMenu popup = new PopupMenu(themedContext, button);
        popup.getMenuInflater().inflate(R.menu.rt_menu_navigation, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setToolMode(item.getTitle().toString());
                return true;
            }
        });
        Menu ment = popup.getMenu();
        for (int i = 0; i < ment.size() ; i++) {
            MenuItem m = ment.getItem(i);
                // Only the entry equal to toolName gets the check icon; all others get clear2, so
                // the icons stay aligned.
                if (m.getTitle().equals(toolName)) {
                    m.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(m.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    m.setTitle(s);
                } else {
                    m.setIcon(R.drawable.clear2);
                }
        }
        setForceShowIcon(popup);
        popup.show();
    }
    /**
     * Reflectively finds PopupMenu's private mPopup field and calls setForceShowIcon(true) on the
     * helper it holds, so menu icons are drawn; if the field or method is missing, the Throwable
     * is caught and the menu shows without forced icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides this fragment through baseActivity using its own tag.
     */
    public void closeMe(String fromWhere){
        fool.baseActivity.hideFragment(getTag());
    }

    /**
     * Switches to the named tool: updates the selector text, paints the matching landscape button
     * bright red and the others dark gray, then replaces the container content.
     */
    private void setToolMode(String modeName) {
        toolName = modeName;
        rt_toolselect.setText(toolName);
        for (Button but : bGroup) {
            if (but.getText().toString().equals(toolName)) {
                but.setTextColor(fool.cx.brightRed);
            } else {
                but.setTextColor(fool.cx.darkGray);
            }
        }
        // Uses the activity's fragment manager, not this fragment's child manager.
        FragmentTransaction ft = fool.baseActivity.getSupportFragmentManager().beginTransaction();
        String aprefix = "";
        // Each known name selects its fragment and a short prefix; a name matching none keeps the
        // previous fragment but still gives it the new name and an empty prefix.
        if (toolName.equals("CROP FACTOR")) {
            frag = cropFactorFragment;
            aprefix = "cf";
        } else if (toolName.equals("RECORDING TIME")) {
            frag = recordingTimeFragment;
            aprefix = "rt";
        } else if (toolName.equals("FLICKER FREE VIDEO")) {
            frag = flickerFreeFragment;
            aprefix = "ff";
        } else if (toolName.equals("DEPTH OF FIELD")) {
            frag = depthOfFieldFragment;
            aprefix = "dof";
        } else if (toolName.equals("PANNING SPEED")) {
            frag = panningSpeedFragment;
            aprefix = "ps";
        } else if (toolName.equals("EXPOSURE")) {
            frag = exposureFragment;
            aprefix = "ex";
        }  else if (toolName.equals("LENS COVERAGE")) {
            frag = lensCoverageFragment;
            aprefix = "lc";
        }
        frag.fname = toolName;
        frag.prefx = aprefix;
        ft.replace(R.id.rt_fragmentspace, frag);
        ft.commit();
    }

    /**
     * Press feedback for the image button: on press alpha rises by 0.4 (from the default 0.5 to
     * 0.9), and on release inside the bounds it animates, restores the saved alpha and runs the
     * action.
     */
    private void imageButtonTouchSetup(final ImageButton imBut) {
        imBut.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int eventaction = event.getActionMasked();
                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        origAlpha = imBut.getAlpha();
                        view.setAlpha(origAlpha+.4f);
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // event coordinates are relative to the view, so adding its left and top
                        // converts them to the parent coordinates used by rect.
                        if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            break;
                        } else {
                            // Dragging outside sets full opacity rather than the saved value; the
                            // saved alpha returns only on release.
                            view.setAlpha(1f);
                            return true;
                        }
                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            view.setAlpha(origAlpha);
                        } else {
                            Animation zoomAnim = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            view.startAnimation(zoomAnim);
                            view.setAlpha(origAlpha);
                            imageButtonAction(imBut);
                            fool.tick();
                        }
                        return true;
                }
                return false;
            }
        });
    }
    /**
     * The RED image button resets the tool that is currently shown.
     */
    private void imageButtonAction(ImageButton imBut) {
        if (imBut.equals(rt_REDbutton)) {
            frag.reset();
        }
    }

    /**
     * Same press-and-release pattern as the image button, but with a fixed 0.7 pressed alpha and 1
     * when released.
     */
    private void buttonTouchSetup(final Button but) {
        but.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int eventaction = event.getActionMasked();
                switch (eventaction) {

                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.7f);
                        rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            break;
                        } else {
                            view.setAlpha(1f);
                            return true;
                        }

                    case MotionEvent.ACTION_UP:
                        if (!rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            view.setAlpha(1f);
                        } else {
                            Animation zoomAnim = AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2);
                            view.startAnimation(zoomAnim);
                            view.setAlpha(1f);
                            buttonAction(but);
                            fool.tick();
                        }
                        return true;
                }
                return false;
            }
        });
    }
    /**
     * Close hides the keyboard and then this fragment; the selector opens the popup menu; any
     * other button is a landscape tool button whose label selects the tool.
     */
    private void buttonAction(Button but) {
        fool.tick();
        if (but.equals(rt_closebutton)) {
            try {
                // Hide the keyboard if a view has focus
                View view = fool.baseActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    fool.inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            } catch (Exception eee) {
                fool.l("KEYBOARD ERROR " + eee);
            }
            closeMe("CLOSE BUTTON");
            return;
        }
        if (but.equals(rt_toolselect)) {
            onPopupButtonClick(but);
            return;
        }
        // Short landscape labels are mapped to the full names setToolMode expects, e.g. "REC TIME"
        // becomes "RECORDING TIME"; other labels must already match.
        String apar = but.getText().toString();
        if (apar.equals("REC TIME")) apar = "RECORDING TIME";
        else if (apar.equals("FLICKER FREE")) apar = "FLICKER FREE VIDEO";
        else if (apar.equals("PAN SPEED")) apar = "PANNING SPEED";
        setToolMode(apar);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When hidden while the notification fragment is visible, baseActivity is asked to reorder
        // with "notif".
        if (hidden) {
            if (fool.notifFragment.isVisible()) {
                fool.baseActivity.reorder("notif");
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so the static data is parsed again each time.
        readJson();
    }

    /**
     * Expects a top-level "general" object with cameras, sensors, filmStock, resolutions,
     * apertures, focalLengths, frameRates, media and redCode, and a "lensCoverage" object with
     * frameLines and lenses.
     */
    public static void readJson() {
        try {
            String jsonString = fileSystem.readFromAssets("redtools.json");
            redToolsJSON = new JSONObject(jsonString);
            generalObject = getSubObject(redToolsJSON, "general");
            // A missing key makes the helper return null, so the matching static field becomes
            // null while parsing goes on.
            jArrayCameras = getJSONArray(generalObject,"cameras");
            jArraySensors = getJSONArray(generalObject,"sensors");
            jArrayFilmStocks = getJSONArray(generalObject,"filmStock");
            // Sensors and film stocks are joined in both orders: one list with sensors first, one
            // with film stocks first. A null input makes concatArrays throw, which skips every
            // later assignment.
            jArraySensorFilmStock = concatArrays(jArraySensors, jArrayFilmStocks);
            jArrayFilmStockSensor = concatArrays(jArrayFilmStocks, jArraySensors);
            jObjResolutions = getSubObject(generalObject, "resolutions");
            jArrayApertures = getJSONArray(generalObject,"apertures");
            jIntArrayFocal = getJSONArray(generalObject,"focalLengths");
            jIntArrayFrameRates = getJSONArray(generalObject,"frameRates");
            jArrayMedia = getJSONArray(generalObject,"media");
            jArrayRedCode = getSubObject(generalObject,"redCode");
            JSONObject laf = getSubObject(redToolsJSON, "lensCoverage");
            jArrayFrameLines = getJSONArray(laf,"frameLines");
            jArrayLenses = getJSONArray(laf,"lenses");
        } catch (Exception eee) {
            fool.l("READ RED TOOLS FILE ERROR " + eee.getMessage());
        }
    }
    /**
     * Returns the named child object, or null if jso lacks it or it is not an object.
     */
    public static JSONObject getSubObject(JSONObject jso, String objName) {
        try {
            return jso.getJSONObject(objName);
        } catch (Exception e) {
            fool.l("RED TOOLS JSON SUB OBJECT ERROR " + e.getMessage());
            return null;
        }
    }
    /**
     * Linear search returning the first object whose string field equals obName; if an element
     * lacks the field, getString throws, the search stops and null is returned.
     */
    public static JSONObject findObjectInJSArray(JSONArray arr, String fieldName, String obName){
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if (jsonObject.getString(fieldName).equals(obName)) {
                    return jsonObject;
                }
            }
        } catch (Exception ee) {
            fool.l("RED TOOLS JSON FIND OBJECT from String ERROR " + ee.getMessage());
        }
        return null;
    }
    /**
     * Same search on a numeric field using exact double equality, so 1.4 matches only a stored 1.4
     * and not a rounded nearby value.
     */
    public static JSONObject findObjectInJSArrayDoubleVal(JSONArray arr, String fieldName, double obValue){
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                if (jsonObject.getDouble(fieldName) == obValue) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            fool.l("RED TOOLS JSON FIND OBJECT from Double ERROR " + e.getMessage());
        }
        return null;
    }
    /**
     * Returns the named array, or null when missing or of another type; the key is included in the
     * error text.
     */
    public static JSONArray getJSONArray(JSONObject jso, String objName) {
        JSONArray arr;
        try {
            arr = jso.getJSONArray(objName);
            return arr;
        } catch (Exception e) {
            fool.l("RED TOOLS JSON ARRAY " + objName + " ERROR " + e.getMessage());
            return null;
        }
    }
    /**
     * Appends the elements of each array in argument order into a new array, e.g. [a,b] and [c]
     * give [a,b,c].
     */
    public static JSONArray concatArrays(JSONArray... arrs) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : arrs) {
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }

}
