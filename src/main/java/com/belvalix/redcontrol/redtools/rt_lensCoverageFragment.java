/*
 * Shows, for one or two chosen lenses, a coverage image loaded from the app's assets, plus an
 * optional red rectangle sized to a chosen frame line as a share of the full frame. Lens, focal
 * length and setting are picked from cascading popup menus fed by redtoolsFragment.jArrayLenses.
 * selectALens picks the lens's first focal length, selectAFocal picks that focal's first setting,
 * and selectASetting records the setting's image name and calls calcResult, which redraws the
 * image, red box and caption. Choices live in stateObject under keys suffixed 1 or 2, and
 * lens1Image and lens2Image hold the asset names that calcResult shows. reset loads stateObject
 * and the full-frame size the other methods read; until then their JSON lookups end in their catch
 * blocks.
 */
package com.belvalix.redcontrol.redtools;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.fragments.redtoolsFragment;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import org.json.JSONArray;
import org.json.JSONObject;

public class rt_lensCoverageFragment extends aRTfragClass {

    /**
     * Tool section from getMainJsonRTobject("lensCoverage"), loaded in reset; its
     * fullFrameResolution array supplies fullX and fullY.
     */
    JSONObject lcObject;
    /**
     * Holds lensName1/2, focalLengthNum1/2, lensSettingLabel1/2 and frameLineLabel; curLensName,
     * curFocal and curSetting read these back, falling back to "" or 0 when a key is missing.
     */
    JSONObject stateObject;

    SwitchCompat rt_lc_comparisonSwitch;
    Button rt_lc_lens1_menu, rt_lc_lens1_focal_menu, rt_lc_lens1_setting_menu,rt_lc_lens2_menu, rt_lc_lens2_focal_menu, rt_lc_lens2_setting_menu,rt_lc_frameline_menu;
    SwitchCompat rt_lc_toggle_lens;
    ImageView rt_lc_image;
    ConstraintLayout rt_lc_redbox, rt_lc_imagebox,rt_lc_resultsbox;
    ConstraintLayout rt_lc_lens1,rt_lc_lens2;
    TextView  rt_lc_result_desc_lab;
///////////////////////////////////////////////////

    public Double frameLineX = 0.0,frameLineY = 0.0;
    /**
     * Full-frame width and height; the red box is sized frameLineX/fullX by frameLineY/fullY and
     * stays hidden while any of the four values is 0.0.
     */
    Double fullX = 0.0,fullY = 0.0;
///////////////////////////////////////

    String lens1Image = "",lens2Image="";
//////////////////////////////////////
    String sellens = "Select a lens";
////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        ViewGroup rootView;
         // Any orientation other than landscape uses the portrait layout, so both layouts must
         // define every id looked up below.
         if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
             rootView = (ViewGroup) inflater.inflate(R.layout.rt_lenscoverage_frag, container, false);
         }
         else{
             rootView = (ViewGroup) inflater.inflate(R.layout.rt_lenscoverage_frag_land, container, false);
         }
        // These views are fields inherited from aRTfragClass; they are assigned before endSetup is
        // called.
        resultsZone = rootView.findViewById(R.id.rt_lc_results);
        resultBox =  rootView.findViewById(R.id.rt_lc_resultsbox);
        infoB =  rootView.findViewById(R.id.rt_lc_infoB);
        infoTxt =  rootView.findViewById(R.id.rt_lc_infos);
        rsultLab =  rootView.findViewById(R.id.rt_lc_result_lab);

        infoscrollV = rootView.findViewById(R.id.rt_lc_scrollV);


        rt_lc_lens1 = rootView.findViewById(R.id.rt_lc_lens1);
        rt_lc_lens1_menu = rootView.findViewById(R.id.rt_lc_lens1_menu);
        rt_lc_lens1_focal_menu = rootView.findViewById(R.id.rt_lc_lens1_focal_menu);
        rt_lc_lens1_setting_menu = rootView.findViewById(R.id.rt_lc_lens1_setting_menu);
        rt_lc_lens2 = rootView.findViewById(R.id.rt_lc_lens2);
        rt_lc_lens2_menu = rootView.findViewById(R.id.rt_lc_lens2_menu);
        rt_lc_lens2_focal_menu = rootView.findViewById(R.id.rt_lc_lens2_focal_menu);
        rt_lc_lens2_setting_menu = rootView.findViewById(R.id.rt_lc_lens2_setting_menu);

        rt_lc_result_desc_lab = rootView.findViewById(R.id.rt_lc_result_desc_lab);
        rt_lc_comparisonSwitch = rootView.findViewById(R.id.rt_lc_comparisonSwitch);
        rt_lc_frameline_menu = rootView.findViewById(R.id.rt_lc_frameline_menu);
        rt_lc_toggle_lens = rootView.findViewById(R.id.rt_lc_toggle_lens);

        rt_lc_image = rootView.findViewById(R.id.rt_lc_image);
        rt_lc_redbox = rootView.findViewById(R.id.rt_lc_redbox);

        rt_lc_imagebox= rootView.findViewById(R.id.rt_lc_imagebox);
        rt_lc_resultsbox= rootView.findViewById(R.id.rt_lc_resultsbox);

////////////////////////////////////////////////////////////////////////

        infoTxt.setText("Use this tool to understand how NIKKOR Z lenses will look on your RED Z Mount camera bodies.\n\n" +
               "The V-RAPTOR [X] 8K VV sensor is over 10% wider than the traditional 35mm Still Photography frame, at 40.96mm horizontal compared to 36mm. Because of this, some NIKKOR Z lenses may not fully cover the sensor when shooting 8K 17:9.\n\n" +
                "This tool will show to what extent the light will fall off at different sensor formats, and if any hard vignetting occurs.\n\n" );
            endSetup();


        // Turning comparison on shows the lens-2 row; turning it off hides that row and unchecks
        // the toggle.
        rt_lc_comparisonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showSecondLens(isChecked);
            }
        });

        // Every change of the toggle redraws the image and caption for the lens it now selects,
        // including changes made from code in checkToggle and showSecondLens.
        rt_lc_toggle_lens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calcResult("Toggle lens");
            }
        });

        buttonTouchSetup(rt_lc_lens1_menu);
        buttonTouchSetup(rt_lc_lens1_focal_menu);
        buttonTouchSetup(rt_lc_lens1_setting_menu);

        buttonTouchSetup(rt_lc_lens2_menu);
        buttonTouchSetup(rt_lc_lens2_focal_menu);
        buttonTouchSetup(rt_lc_lens2_setting_menu);

        buttonTouchSetup(rt_lc_frameline_menu);

        return rootView;
    }

    /**
     * Re-syncs the lens-2 row with the switch's current state; selectALens calls this after it may
     * have unchecked the switch.
     */
    public void showSecondLens()//comparison
{
    showSecondLens(rt_lc_comparisonSwitch.isChecked());

}

    public void showSecondLens(boolean isChecked){
        if (isChecked){//comparison
            rt_lc_lens2.setVisibility(View.VISIBLE);
        }
        else{
            rt_lc_lens2.setVisibility(View.GONE);
            // If the toggle was checked, unchecking it fires its listener and calcResult, so the
            // display falls back to lens 1.
            rt_lc_toggle_lens.setChecked(false);
       }
        checkToggle();
    }

    /**
     * The toggle is shown only in comparison mode with at least one image name set; for example,
     * comparison on with only lens1Image set still shows it.
     */
    private void checkToggle() {

        if (rt_lc_comparisonSwitch.isChecked()==true && (!(lens1Image.equals("")) || !(lens2Image.equals("")))) {//if comparison
            rt_lc_toggle_lens.setVisibility(View.VISIBLE);
        }
        else {
            rt_lc_toggle_lens.setVisibility(View.GONE);
            // setChecked fires the listener only on a real change, and that calcResult calls
            // checkToggle again; the second pass finds the toggle already unchecked, so there is
            // no loop.
            rt_lc_toggle_lens.setChecked(false);
        }
        checkLensShown();
    }

    /**
     * A yellow border marks the row whose image is displayed: lens 2 when the toggle is checked,
     * lens 1 otherwise. Both rows are cleared outside comparison mode.
     */
    private void checkLensShown() {
        if (rt_lc_comparisonSwitch.isChecked()==true && rt_lc_toggle_lens.getVisibility()==View.VISIBLE) {//if comparison and toggle shown
           if (rt_lc_toggle_lens.isChecked()==true) {//colored box
               rt_lc_lens1.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.clear2));
               rt_lc_lens2.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.yellow_border));
           }
           else{
               rt_lc_lens1.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.yellow_border));
               rt_lc_lens2.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.clear2));
           }
        }
        else{
            rt_lc_lens1.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.clear2));
            rt_lc_lens2.setBackground(ContextCompat.getDrawable(fool.context, R.drawable.clear2));
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setInfo( boolean isInfo){
        super.setInfo(isInfo);
        // While the info text is shown, the image box, caption and results box are hidden; they
        // return when info is turned off.
        rt_lc_imagebox.setVisibility(isInfo ? View.GONE : View.VISIBLE);
        rt_lc_result_desc_lab.setVisibility(isInfo ? View.GONE : View.VISIBLE);
        rt_lc_resultsbox.setVisibility(isInfo ? View.GONE : View.VISIBLE);
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void reset( ){
        super.reset();
        // Runs before stateObject is reloaded; this path touches only views and the image-name
        // fields.
        showSecondLens(false);
        lcObject = getMainJsonRTobject("lensCoverage");
        stateObject = getSubObject(lcObject,"state");

        try{
            // Resets the frame line (label, button, box) to the "None" entry in the frame-line menu.
            stateObject.put("frameLineLabel","None");
            rt_lc_frameline_menu.setText("None");
            frameLineX = 0.0; frameLineY = 0.0;

            // Both entries must be JSON integers. Otherwise the cast throws, the error is logged,
            // and fullX/fullY keep their previous values (0.0 on first run), which keeps the red
            // box hidden.
            JSONArray in = lcObject.getJSONArray("fullFrameResolution");
            fullX = new Double(((Integer) in.get(0)).intValue());
            fullY = new Double(((Integer) in.get(1)).intValue());
        }
        catch (Exception e) {
            fool.l("ERROR JSON SETUP LENS COVERAGE "+e.getMessage());
        }
        // Lens 1 starts on the first lens in the list. Lens 2 starts on the placeholder, which
        // unchecks comparison and clears lens2Image. Each cascade already ends in calcResult; the
        // last call redraws once more with both slots set.
        String lens =firstLens();
        selectALens(lens,1);
        selectALens("",2);
        calcResult("populated menu");
    }

    @Override
    public void buttonAction(Button but){
        super.buttonAction(but);
        // Dispatches on button identity; the frame-line menu writes into stateObject, and each
        // lens menu passes its slot number 1 or 2.
        if (but == rt_lc_frameline_menu){
            popupMenuFrameLines(but,stateObject);
        }

        else if (but == rt_lc_lens1_menu){
            popupMenuLens(but,1);
        }
        else if (but == rt_lc_lens2_menu){
            popupMenuLens(but,2);
        }
        else if (but == rt_lc_lens1_focal_menu){
            popupMenuFocal(but,1);
        }
        else if (but == rt_lc_lens2_focal_menu){
            popupMenuFocal(but,2);
        }
        else if (but == rt_lc_lens1_setting_menu){
            popupMenuSetting(but,1);
        }
        else if (but == rt_lc_lens2_setting_menu){
            popupMenuSetting(but,2);
        }
    }



///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void calcResult(String reason){
        super.calcResult( reason);
////////////////////////////////////////////////////////////
        try {

            // Shows the image of the lens picked by the toggle; see getImage.
            setImage(getImage());

            // For example, frameLineX 6000 with fullX 8000 makes the red box 75% of the image box
            // width.
            if ((frameLineX != 0.0) &&
                    (frameLineY != 0.0) &&
                    (fullX != 0.0) &&
                    (fullY != 0.0)) {
                // Cloning the image box's current constraints keeps every other view's layout and
                // changes only the red box's percent size.
                ConstraintSet set = new ConstraintSet();

                set.clone(rt_lc_imagebox);

                set.constrainPercentWidth(rt_lc_redbox.getId(), (float) (frameLineX / fullX));
                set.constrainPercentHeight(rt_lc_redbox.getId(), (float) (frameLineY / fullY));
                set.applyTo(rt_lc_imagebox);

                rt_lc_redbox.setAlpha((float) 0.8);
                rt_lc_redbox.setVisibility(View.VISIBLE);
            } else {
                rt_lc_redbox.setVisibility(View.INVISIBLE);
            }

            // Uses the same toggle test as getImage, so the caption always describes the lens
            // whose image is shown.
            Integer lensSelected = (rt_lc_toggle_lens.isChecked()) ? 2 : 1;
            if (  curLensName(lensSelected).equals("")
                    || curLensName(lensSelected).equals(sellens)) {
                rt_lc_result_desc_lab.setText("No lens selected");
            }
            else {
                // Built from stored state rather than button text, for example "Name  @50mm
                // (label)".
                rt_lc_result_desc_lab.setText(curLensName(lensSelected) + "  @" + curFocal(lensSelected) + "mm" + " (" + curSetting(lensSelected) + ")");
            }

            // Runs last because the image names may have just changed, which decides whether the
            // toggle is offered.
            checkToggle();
        }
        catch (Exception e){
            fool.l("ERROR CALC LC "+e.getMessage());
        }
    }

    /**
     * Opens lens_coverage/<name> from assets; if opening or decoding throws, the view is hidden
     * rather than keeping the old picture.
     */
    void setImage(String name){
        try {
            Drawable d = Drawable.createFromStream(fool.context.getAssets().open(fileSystem.addTrailingSlash("lens_coverage") +name),null );
            rt_lc_image.setImageDrawable(d);
            rt_lc_image.setVisibility(View.VISIBLE);

        } catch( Exception e){
            rt_lc_image.setVisibility(View.INVISIBLE);
        }
    }

    String getImage(){

        Integer lensSelected = (rt_lc_toggle_lens.isChecked()) ? 2 : 1;
        // Toggle checked selects lens 2's image name, otherwise lens 1's.
        if (lensSelected ==1) return lens1Image;
        else return lens2Image;
    }
  /////////////////////////////////////////////////////////////////////////////////////////

    String firstLens() {
        try {
            // Name of the first lens entry; if the list is empty or unreadable it logs and returns
            // null.
            return ((JSONObject) redtoolsFragment.jArrayLenses.get(0)).getString("name");
        } catch (Exception e){
            fool.l("JSON ERROR FIRST LENS "+e.getMessage());
        }
        return null;
    }
    /////////////////////////////
    void    selectALens(String name,int lensNum){

        // Any lensNum other than 2 works on the lens-1 buttons.
        Button but = rt_lc_lens1_menu; //set default
        Button focalbut = rt_lc_lens1_focal_menu; //set default


        if (lensNum ==2) {
            but = rt_lc_lens2_menu;
            focalbut = rt_lc_lens2_focal_menu;
        }

        // An empty name and the placeholder both become the placeholder. Clearing either slot
        // unchecks comparison and blanks that slot's image name; if the switch was on, its
        // listener also hides lens 2.
        if (name.equals("") || name.equals(sellens) ) {
            name = sellens;
            if (lensNum == 1){
                rt_lc_comparisonSwitch.setChecked( false);
                lens1Image = "";
            }
            else if (lensNum ==2){
                rt_lc_comparisonSwitch.setChecked( false);
                lens2Image = "";
            }
        }

        // Re-applies row visibility after the switch may have been unchecked above.
        showSecondLens();

        but.setText(name);
        try {
            // save this in settings
            stateObject.put("lensName" + lensNum, name);

                // For the placeholder or an unknown name, getLensJSON returns null. The division
                // by zero then throws ArithmeticException so control reaches the outer catch, as
                // does the inner 1/0 when the focal list is empty or unreadable.
                JSONObject res = getLensJSON(name);
                if (res != null) {
                    JSONArray focalArray = getFocalArray(res);
                    try {
                        Integer firstFocal = ((JSONObject) focalArray.get(0)).getInt("focalLength");
                        // With one focal length the button is disabled and its text cleared, then
                        // selectAFocal writes for example "50mm" back, so the button stays greyed
                        // but labelled.
                        setMenu(focalbut, focalArray.length() > 1);
                        selectAFocal(firstFocal,lensNum);
                    } catch (Exception e){
                        int a = 1/0;
                    }
                } else {
                    int b = 1/0;
                }
        } catch(Exception e) {
            // selectAFocal(0) carries the cascade on to an empty setting and calcResult, and
            // setMenu then greys the focal button.
            selectAFocal(0,lensNum);
            setMenu(focalbut, false);
        }
    }
    /////////////////////////////////////////////////////////////////////////////

    void selectAFocal(Integer focal,int lensNum) {

        Button but = rt_lc_lens1_focal_menu; // default
        if (lensNum ==2) {
            but = rt_lc_lens2_focal_menu;
        }

        // Focal 0 means no focal length, shown as blank text.
        if (focal == 0) {
            but.setText("");
        } else {
            but.setText(focal+"mm");
        }

        try {
            stateObject.put("focalLengthNum" + lensNum, focal);
            // Reads the lens name from stateObject, so selectALens must have stored lensName
            // before calling this.
            JSONObject res = getLensJSON(curLensName(lensNum));

            if (res != null) {

                // If no entry has this focal length, getFocalJSON returns null and
                // getFocalSettings logs and returns null. The get(0) below then throws, and an
                // empty setting is selected.
                JSONObject focalObj = getFocalJSON(focal, getFocalArray(res));

                JSONArray settingArray = getFocalSettings(focalObj);
                try {
                    // Defaults to the first setting listed for this focal length.
                    Object firstSetg = ((JSONObject) settingArray.get(0));
                    selectASetting(((JSONObject) firstSetg).getString("label"),lensNum);
                } catch (Exception e) {
                    selectASetting("",lensNum);
                }
            } else {
                int b = 1/0;
            }
        } catch (Exception e) {
            selectASetting("",lensNum);
        }
    }

    void selectASetting(String setting,int lensNum) {
        Button but = rt_lc_lens1_setting_menu;//default
        if (lensNum==2){
            but = rt_lc_lens2_setting_menu;
        }
        // An empty setting greys and disables the setting button and clears its text; a non-empty
        // one enables it, even when it is the only choice.
        setMenu(but,!setting.equals(""));
        but.setText(setting);
        try {
            stateObject.put("lensSettingLabel" + lensNum, setting);
            Integer curfoc = curFocal(lensNum);
            JSONObject res = getLensJSON(curLensName(lensNum));
            // If the label or focal is not found, settingObj is null and getString throws. This
            // lens's image name then keeps its previous value; only selectALens clears it, for the
            // placeholder.
            if (res != null) {
                JSONObject focalObj = getFocalJSON(curfoc, getFocalArray(res));

                JSONArray settingArray = getFocalSettings(focalObj);
                JSONObject settingObj = getSettingsJSON(setting, settingArray);
                String imageName = settingObj.getString("image");
                if (lensNum == 1)  lens1Image = imageName;
                else  lens2Image = imageName;
            }
        } catch (Exception e) {
            fool.l("JSON ERROR SETTING LENS "+e.getMessage());
        }

        // Every selection path ends here, so each menu choice redraws exactly once at the end of
        // its cascade.
        calcResult("new setting");
    }

    void setMenu(Button but,boolean flag){
        // Enabling does not restore text, so callers set the text after calling this; disabling
        // blanks it and dims the button to half opacity.
        if (flag) {
            but.setAlpha((float) 1.00);
            but.setEnabled(true);
        }
        else {
            but.setText("");
            but.setAlpha((float) 0.5);
            but.setEnabled(false);
        }
    }

    /////////////////////////////////////////////////////////////////////////////



    JSONObject getLensJSON(String lensName){
        // Linear search returning the first entry whose name matches exactly; returns null when
        // none matches or the list cannot be read.
        try {
            for (int i =0; i<redtoolsFragment.jArrayLenses.length();i++ ) {
                JSONObject res = redtoolsFragment.jArrayLenses.getJSONObject(i);
                if (res.getString("name").equals(lensName)) return res;
            }
        } catch (Exception e) {
            fool.l("JSON ERROR READING lens "+e.getMessage());
        }
        return null;

    }

    JSONObject getFocalJSON(Integer focalnum,JSONArray focalArray){
        try {
            // A null focalArray throws inside the try and yields null; the comparison unboxes
            // focalnum, so focal lengths match by value.
            for (int i =0; i<focalArray.length();i++ ) {
                JSONObject res = focalArray.getJSONObject(i);;
                if (res.getInt("focalLength") == focalnum) return res;
            }
        } catch (Exception e) {
            fool.l("JSON ERROR GETTING FOCAL "+e.getMessage());
        }

        return null;

    }
    JSONArray getFocalArray(JSONObject lensObject){
        try {
            // A null lensObject throws inside the try, which is logged, and null is returned;
            // callers then fail on the result inside their own try blocks.
            return lensObject.getJSONArray("focalLengths");
         } catch (Exception e) {
            fool.l("JSON ERROR GETTING FOCAL ARRAY "+e.getMessage());
        }
        return null;

    }
    JSONArray getFocalSettings(JSONObject focalObj){
        try {
            // Same null handling as getFocalArray: a null focalObj is logged and gives null.
            return focalObj.getJSONArray("lensSettings");
        } catch (Exception e) {
            fool.l("JSON ERROR GETTING FOCAL ARRAY "+e.getMessage());
        }
        return null;

    }

    JSONObject getSettingsJSON(String setting,JSONArray fsArray){
        try {
            // Returns the first setting whose label matches exactly, or null.
            for (int i =0; i<fsArray.length();i++ ) {
                JSONObject fs = fsArray.getJSONObject(i);
                if (fs.getString("label").equals(setting)) return fs;
            }
        } catch (Exception e) {
            fool.l("JSON ERROR READING Setting "+e.getMessage());
        }
        return null;

    }


    /////////////////////////////////////////////////////////////////////////////////////////////

    String curLensName(int i){
        try {
            // Returns "" until a lens has been stored for slot i, which calcResult treats like "No
            // lens selected".
            return stateObject.getString("lensName"+i);
        } catch (Exception e){
            fool.l("JSON ERROR cur lens  "+e.getMessage());
        }
        return "";

    }
    Integer curFocal(int i){
        try {
            // Returns 0 when no focal is stored, the same value selectAFocal uses for none.
            return stateObject.getInt("focalLengthNum"+i);
        } catch (Exception e){
            fool.l("JSON ERROR cur focal "+e.getMessage());
        }
        return 0;
    }

    String curSetting(int i){
        try {
            return stateObject.getString("lensSettingLabel"+i);
        } catch (Exception e){
            fool.l("JSON ERROR cur settings "+e.getMessage());
        }

        return "";
    }

    ////////////////////////////POPUP MENUS

    public PopupMenu popupMenuLens(final Button but, final int lensNum) {//lensPopupMenu
        // The placeholder comes first, then every lens name in list order. All items share id 1,
        // so the click handler works from the title alone.
        PopupMenu lenspopup = getPop(but);

        try {
            String current = curLensName(lensNum);
            lenspopup.getMenu().add(Menu.FIRST, 1, 1, sellens);
            for (int i =0; i<redtoolsFragment.jArrayLenses.length();i++ ) {
                JSONObject res = redtoolsFragment.jArrayLenses.getJSONObject(i);
                lenspopup.getMenu().add(Menu.FIRST, 1, 1, res.getString("name"));
            }
            // check
            SpannableString s;
            Menu me = lenspopup.getMenu();
            int y;
            for (y = 0; y < me.size(); y++) {
                MenuItem item = me.getItem(y);
                // Only the item whose title equals the stored lens name gets the check icon and a
                // gray title.
                if (item.getTitle().equals(current)) {
                    item.setIcon(R.drawable.check);
                    s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);

                }
                else{
                    item.setIcon(R.drawable.clear2);
                }

            }
        }
        catch (Exception e){
            fool.l("JSON ERROR READING POP LENS "+e.getMessage());
        }

        lenspopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // Picking the placeholder clears this slot through selectALens.
                selectALens(title,lensNum);
                hideKeyboard();
                return true;
            }
        });
        redtoolsFragment.setForceShowIcon(lenspopup);
        hideKeyboard();
        lenspopup.show();
        return lenspopup;
    }
    //////////////////////////////////////

    public PopupMenu popupMenuFocal(final Button but, final int lensNum) {//focalPopupMenu
        PopupMenu focPopup = getPop(but);
        try {
            Integer current = curFocal(lensNum);
            JSONArray focarray = getFocalArray(getLensJSON(curLensName(lensNum))) ;
            // Re-applies the enabled state from the focal count. With no lens stored,
            // getFocalArray returns null, length() throws, and the popup shows no items.
            setMenu(but, focarray.length() > 1);
            for (int i =0; i<focarray.length();i++ ) {
                JSONObject res = focarray.getJSONObject(i);
                focPopup.getMenu().add(Menu.FIRST, 1, 1, res.getInt("focalLength")+"mm");
            }

            Menu me = focPopup.getMenu();
            for (int y = 0; y < me.size(); y++) {
                MenuItem item = me.getItem(y);
                // The stored focal, for example 85, is matched against the title "85mm".
                if (item.getTitle().equals(""+current+"mm")) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);

                }
                else{
                    item.setIcon(R.drawable.clear2);
                }
            }
        }
        catch (Exception e){
            fool.l("JSON ERROR READING POP FOCAL "+e.getMessage());
        }

        focPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // Drops the two-character "mm" suffix, so "85mm" becomes "85" before
                // fool.intfromStr converts it.
                Integer focal = fool.intfromStr(fool.dropLast(title,2));
                selectAFocal(focal,lensNum);
                hideKeyboard();
                return true;
            }
        });
        redtoolsFragment.setForceShowIcon(focPopup);
        hideKeyboard();
        focPopup.show();
        return focPopup;
    }

    //////////////////////////////////////


    public PopupMenu popupMenuSetting(final Button but, final int lensNum) {
        PopupMenu settingsPopup = getPop(but);
        try {
            // Read directly, so a missing lensSettingLabel key sends the whole listing into the
            // catch and the popup shows no items.
            String current = stateObject.getString("lensSettingLabel" + lensNum);
            JSONArray resArray = getFocalArray(getLensJSON(curLensName(lensNum))) ;

            // Lists the settings of the stored focal length of the stored lens, the same lookup
            // chain selectASetting uses.
            JSONArray settingArray = getFocalSettings(getFocalJSON(curFocal(lensNum), resArray));

            for (int i =0; i<settingArray.length();i++ ) {
                JSONObject res = settingArray.getJSONObject(i);
                settingsPopup.getMenu().add(Menu.FIRST, 1, 1, res.getString("label"));
            }

            Menu me = settingsPopup.getMenu();
            for (int y = 0; y < me.size(); y++) {
                MenuItem item = me.getItem(y);
                if (item.getTitle().equals(current)) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);

                }
                else{
                    item.setIcon(R.drawable.clear2);
                }
            }

        }
        catch (Exception e){
            fool.l("JSON ERROR READING POP SETTING "+e.getMessage());
        }

        settingsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override

            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                selectASetting(title,lensNum);
                hideKeyboard();
                return true;
            }
        });
        redtoolsFragment.setForceShowIcon(settingsPopup);
        hideKeyboard();
        settingsPopup.show();
        return settingsPopup;
    }

    public PopupMenu popupMenuFrameLines(final Button but, final JSONObject rtState) {
        PopupMenu  frameLinePopup = getPop(but);

        try {
            String current = rtState.getString("frameLineLabel");
            // "None" comes first. Titles are upper-cased, and the clicked title is what gets
            // stored, so the saved frameLineLabel matches its item for the check mark.
            frameLinePopup.getMenu().add(Menu.FIRST, 1, 1, "None");

            for (int i =0; i<redtoolsFragment.jArrayFrameLines.length();i++ ) {
                JSONObject res = redtoolsFragment.jArrayFrameLines.getJSONObject(i);
                frameLinePopup.getMenu().add(Menu.FIRST, 1, 1, res.getString("label").toUpperCase());
            }

            Menu me = frameLinePopup.getMenu();
            for (int y = 0; y < me.size(); y++) {
                MenuItem item = me.getItem(y);
                if (item.getTitle().equals(current)) {
                    item.setIcon(R.drawable.check);
                    SpannableString s = new SpannableString(item.getTitle().toString());
                    s.setSpan(new ForegroundColorSpan(fool.cx.gray), 0, s.length(), 0);
                    item.setTitle(s);
                }
                else{
                    item.setIcon(R.drawable.clear2);
                }
            }
        }
        catch (Exception e){
            fool.l("JSON ERROR POP FRAME LINES "+e.getMessage());
        }

        frameLinePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // The title is stored as shown (upper case) and matched back below against
                // upper-cased labels.
                but.setText(title);
                hideKeyboard();

                // Cleared before the search so a previous frame line never carries over.
                frameLineX = 0.0;
                frameLineY = 0.0;

                try {
                    rtState.put("frameLineLabel", title);
                    // The loop does not stop at a match, so if two labels match, the last one's
                    // dimensions win.
                    for (int i = 0; i < redtoolsFragment.jArrayFrameLines.length(); i++) {
                        JSONObject res = redtoolsFragment.jArrayFrameLines.getJSONObject(i);
                        // With no match, including "None", both dimensions stay 0.0 and the red
                        // box is hidden.
                        if (res.getString("label").toUpperCase().equals(title)) {
                            // The first two numbers of value become the numerators of the red
                            // box's width and height ratios in calcResult.
                            JSONArray dims = res.getJSONArray("value");
                            frameLineX = dims.getDouble(0);
                            frameLineY = dims.getDouble(1);
                        }
                    }
                    // Reached only when the JSON reads succeed; on an error the new label is kept
                    // on the button, but the view is not redrawn.
                    calcResult("clicked menu " +title);
                }
                catch (Exception e) {
                    fool.l("POP UP RED TOOLS ERROR JSON " + e.getMessage());
                }
                return true;
            }
        });
        redtoolsFragment.setForceShowIcon( frameLinePopup);
        hideKeyboard();
        frameLinePopup.show();
        return frameLinePopup;

    }

}//////////////////////////////////////////////////////////////////////////
