/*
 * Drives a camera-preset screen with two modes: a one-column list of the camera's presets, and a
 * create mode where the user picks parameters grouped into coloured categories. The flag
 * fool.camUI.presetCreate picks the mode, and setmode shows or hides the list, the 4-column
 * parameter grid and the 16 category buttons to match. Create mode runs newCreate, which runs
 * getPreCat and then getEnabled; the grid, the category buttons and the save button colour all
 * read the enabledParam, catPresets and catCats state those two build. Commands go to the camera
 * through fool.camUI.setRCP or a JSON message. An outside button layer asks for each command
 * button's visibility, colours and label by names such as "PRESET_SAVE".
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.adapters.preset_create_adapter;
import com.belvalix.redcontrol.adapters.preset_list_adapter;
import com.belvalix.redcontrol.caches.cat;
import com.belvalix.redcontrol.caches.foolPresetPar;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.mains.bLayouts;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class presetsFragment extends Fragment implements preset_list_adapter.ItemClickListener {
       
    
    private ViewGroup mRootView;
    private boolean isLoaded = false;
    private RecyclerView collecView;
    private ConcurrentHashMap<Integer,String> fileList = new ConcurrentHashMap<>();
    private ConstraintLayout group_view;
    /**
     * Category buttons and their backing frames, matched by index. Index i shows category
     * catCats.get(i), so only the first 16 categories in sorted order can get a button.
     */
    private Button[] bGroup = new Button[16];
    private FrameLayout[] fGroup = new FrameLayout[16];
    public RecyclerView tableView;
    public preset_list_adapter list_adapter;
    public preset_create_adapter create_adapter;
/**
 * Replaced, not refilled, by loadPresets, which is why reloadTable hands the current reference to
 * list_adapter.mData each time.
 */
public ArrayList<listItem> camPresets = new ArrayList<>();
    /**
     * Cache keys that updated() treats as a reason to re-read the preset list.
     */
    public ArrayList<String> knownParams = new ArrayList<>();
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        
        this.mRootView = (ViewGroup) inflater.inflate(R.layout.square_presets, viewGroup, false);
        // The contains check stops a duplicate entry each time the view is created again.
        if(!knownParams.contains("CAMERA_PRESET_LIST")){ knownParams.add("CAMERA_PRESET_LIST");}
       
        tableView = (RecyclerView) mRootView.findViewById(R.id.presets_list_recycler);
        // One span, so the preset list is a plain vertical list.
        tableView.setLayoutManager(new GridLayoutManager(fool.context, 1));
        list_adapter = new preset_list_adapter(fool.context, camPresets);
        list_adapter.setClickListener(this);
        tableView.setAdapter(list_adapter);
        tableView.setVisibility(View.VISIBLE);
        
        
        // Must run before create_adapter gets its click listener and before any getEnabled call,
        // because getEnabled writes to every bGroup and fGroup slot.
        createGroupB();
       
       collecView = (RecyclerView) mRootView.findViewById(R.id.presets_create_recycler);
       collecView.setLayoutManager(new GridLayoutManager(fool.context, 4));
       
       // getEnabled clears and refills enabledParam in place and never assigns a new list, so this
       // list object stays the same one the grid adapter was given.
       create_adapter = new preset_create_adapter(fool.context, enabledParam);
       create_adapter.setClickListener(this);
       collecView.setAdapter(create_adapter);
       // Create mode starts hidden; setmode switches it on when fool.camUI.presetCreate is set.
       collecView.setVisibility(View.INVISIBLE);
       
        // Set last, because reloadTable, hideButton, buttonColor and buttonText all return early
        // until the views and adapters above exist.
        isLoaded = true;
        return mRootView;
    }
    
    /**
     * Finds the 16 buttons pg0..pg15 and frames pf0..pf15 by fixed ids, so the layout must define
     * all 32 or the loops below throw on a null entry.
     */
    public void createGroupB(){
        
        group_view = (ConstraintLayout) mRootView.findViewById(R.id.presets_group_view);
        group_view.setVisibility(View.INVISIBLE);
        
        bGroup[0] = (Button) mRootView.findViewById(R.id.pg0);
        bGroup[1] = (Button) mRootView.findViewById(R.id.pg1);
        bGroup[2] = (Button) mRootView.findViewById(R.id.pg2);
        bGroup[3] = (Button) mRootView.findViewById(R.id.pg3);
        bGroup[4] = (Button) mRootView.findViewById(R.id.pg4);
        bGroup[5] = (Button) mRootView.findViewById(R.id.pg5);
        bGroup[6] = (Button) mRootView.findViewById(R.id.pg6);
        bGroup[7] = (Button) mRootView.findViewById(R.id.pg7);
        bGroup[8] = (Button) mRootView.findViewById(R.id.pg8);
        bGroup[9] = (Button) mRootView.findViewById(R.id.pg9);
        bGroup[10] = (Button) mRootView.findViewById(R.id.pg10);
        bGroup[11] = (Button) mRootView.findViewById(R.id.pg11);
        bGroup[12] = (Button) mRootView.findViewById(R.id.pg12);
        bGroup[13] = (Button) mRootView.findViewById(R.id.pg13);
        bGroup[14] = (Button) mRootView.findViewById(R.id.pg14);
        bGroup[15] = (Button) mRootView.findViewById(R.id.pg15);
        
        fGroup[0] = (FrameLayout) mRootView.findViewById(R.id.pf0);
        fGroup[1] = (FrameLayout) mRootView.findViewById(R.id.pf1);
        fGroup[2] = (FrameLayout) mRootView.findViewById(R.id.pf2);
        fGroup[3] = (FrameLayout) mRootView.findViewById(R.id.pf3);
        fGroup[4] = (FrameLayout) mRootView.findViewById(R.id.pf4);
        fGroup[5] = (FrameLayout) mRootView.findViewById(R.id.pf5);
        fGroup[6] = (FrameLayout) mRootView.findViewById(R.id.pf6);
        fGroup[7] = (FrameLayout) mRootView.findViewById(R.id.pf7);
        fGroup[8] = (FrameLayout) mRootView.findViewById(R.id.pf8);
        fGroup[9] = (FrameLayout) mRootView.findViewById(R.id.pf9);
        fGroup[10] = (FrameLayout) mRootView.findViewById(R.id.pf10);
        fGroup[11] = (FrameLayout) mRootView.findViewById(R.id.pf11);
        fGroup[12] = (FrameLayout) mRootView.findViewById(R.id.pf12);
        fGroup[13] = (FrameLayout) mRootView.findViewById(R.id.pf13);
        fGroup[14] = (FrameLayout) mRootView.findViewById(R.id.pf14);
        fGroup[15] = (FrameLayout) mRootView.findViewById(R.id.pf15);
        
        // The tag holds the index as a string; buttonAction(Button) reads it back with
        // fool.intfromStr to find the matching category.
        for(int i=0;i<bGroup.length;i++) { Button but= bGroup[i];
            but.setTag(""+i);
            buttonTouchSetup(but); 
            fool.setFont(but);
        }
        // The frames stay hidden until getEnabled shows one for each existing category.
        for(FrameLayout fl: fGroup) { fl.setVisibility(View.INVISIBLE);  }
        
    }

    /**
     * Adds a press effect: the button dims on touch and fires its action only if the finger is
     * lifted inside the button's bounds.
     */
    private void buttonTouchSetup(Button but){
        but.setOnTouchListener(new View.OnTouchListener() {
            Rect rect;
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                // Returning true here is needed to receive the later MOVE and UP events of the
                // same gesture.
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.7f);
                    // The bounds are stored in the parent's coordinates, so the checks below add
                    // getLeft and getTop to the event's view-relative x and y before testing.
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Sliding off the button restores full alpha; the UP branch then sees the
                    // point outside and skips the action.
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        v.setAlpha(1.0f); return true;
                    }
                    break;
                // Example: a button at left 100 with width 80, released at event x 90, tests
                // parent x 190, which is outside 100..180, so no action runs.
                case MotionEvent.ACTION_UP:
                    if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) { v.setAlpha(1.0f);
                    } else {
                        v.startAnimation(AnimationUtils.loadAnimation(fool.baseActivity, R.anim.anim_alpha_2));
                        v.setAlpha(1.0f);
                        buttonAction(but);
                        fool.tick();
                    } return true;
                } return false;
            }
        });
    }

    /**
     * Toggles a whole category. It selects every enabled parameter of the category unless all of
     * them are already selected, in which case it clears them.
     */
    private void buttonAction(Button but){
       fool.tick();
       final int intIndex = fool.intfromStr(but.getTag().toString());
       // Buttons whose index has no category, possible when fewer than 16 categories exist, do
       // nothing.
       if(intIndex < catCats.size()) {
           cat bc = catCats.get(intIndex);
           // Example: 1 of 3 enabled parameters selected gives catfil 0.33, so all three become
           // selected; at catfil 1 all three are cleared.
           if(bc.catfil != 1) { selCat(bc.id); } else { deselCat(bc.id); }
           getEnabled();
               // getEnabled has just recomputed the fill values and the grid; this scrolls the
               // grid to the first parameter of the pressed category.
               for(int i=0; i<enabledParam.size(); i++){
                   if(enabledParam.get(i).cat.equals(bc.id)) {
                       collecView.smoothScrollToPosition(i);
                        break;
                   }
               }  
       }
    }
 
     
     /**
      * On hide, the preset selection is dropped so command buttons drawn later do not act on a
      * stale row.
      */
     @Override public void onHiddenChanged(boolean hidden){
         if(!hidden) { didAppear(); } else {
             list_adapter.selectedIDX = -1;
             fool.buttons.createAllUIButs(true);
         }
     }
     
     /**
      * Runs each time the fragment is shown again, re-reading presets and restoring the mode left
      * in fool.camUI.presetCreate.
      */
     private void didAppear(){
         // loadPresets already calls reloadTable; the second call below runs after setmode and
         // after isLoaded is set.
         loadPresets();
         createGroups();
         setmode();
         isLoaded = true;
         reloadTable();
         if(camPresets.size() > 0) {
                tableView.scrollToPosition(0);
         }
     }
     
     /**
      * Pushes camPresets into the list adapter and keeps the selected row in view, then refreshes
      * the command buttons.
      */
     public void reloadTable(){
         
         if(!isLoaded) { return; }
         
         list_adapter.mData = camPresets;
         int selLast = list_adapter.selectedIDX;
         list_adapter.notifyDataSetChanged();
         // The old selection is scrolled to only if it still fits the new list; an index past the
         // end is left alone.
         if(camPresets.size() > selLast && selLast != -1) {
                tableView.scrollToPosition(list_adapter.selectedIDX);
         }
         
         refreshB();
     }
     
     
     /**
      * Returns at the first known key found in the update, so the list is reloaded at most once
      * per call.
      */
     public String updated(final ArrayList<String> updateArray){
     for(String knownParam: knownParams) {
       if(updateArray.contains(knownParam)){ loadPresets(); return "updated presets"; }  
       }
       return "NO UPDATE";
     }
     
     /**
      * The cache entry's listDict becomes camPresets directly; the selection index is not
      * adjusted, and getSelIndexIfExists guards later uses.
      */
     public void loadPresets(){
         camPresets = fool.camUI.getCache("CAMERA_PRESET_LIST").listDict;
         reloadTable();
     }
     
     public void cancelCreate(){
         
         togglePresetCreate();
         
     }
     
     public void selectAll(){
         selectAll(true);
     }
     public void selectAll(boolean sel){
        for(foolPresetPar par: enabledParam){ par.isSelected = sel; }
        getEnabled();
     }
     
     public void selectNone(){
         selectAll(false);
     }
     
     /**
      * Any valid selection is cleared before the flag flips, so apply, delete and export cannot
      * act on a row while the list is hidden.
      */
     public void togglePresetCreate(){
         if(getSelIndexIfExists() != -1 ){ list_adapter.selectedIDX = -1; }  
         fool.camUI.presetCreate = !fool.camUI.presetCreate;
         setmode();
         
     }
     
     /**
      * All three views follow the one global flag, so whatever flips fool.camUI.presetCreate must
      * call this to keep them in step.
      */
     public void setmode(){
         tableView.setVisibility(fool.camUI.presetCreate?View.INVISIBLE:View.VISIBLE);
         collecView.setVisibility(fool.camUI.presetCreate?View.VISIBLE:View.INVISIBLE);
         group_view.setVisibility(fool.camUI.presetCreate?View.VISIBLE:View.INVISIBLE);
         // Entering create mode rebuilds the categories from the current cache and starts with
         // nothing selected.
         if(fool.camUI.presetCreate){
            newCreate();
            fool.camUI.warningBar("SELECT PARAMETERS FOR THIS NEW PRESET",fool.cx.whit,3);
            selectAll(false);
            
         } else {
         refreshB();
         }
     }
     
     /**
      * Only when fool.subMode equals 7037; the refresh of the "presets" buttons is posted 30 ms
      * after the layout call on fool.mainLoop instead of running at once.
      */
     public void refreshB(){
         if(fool.subMode==7037) {
            bLayouts.presetButtons();
            fool.mainLoop.postDelayed(new Runnable() { @Override public void run() {
                    fool.camUI.refreshButtons("presets");
                }
            },30);
         }
     }
     
     
     /**
      * Dispatches command button names; names not listed do nothing. The select names contain a
      * space, as in "PRESET_SELECT ALL".
      */
     public void buttonAction(String name){
         switch (name){
             case "PRESET_CANCEL": cancelCreate(); break;
             case "PRESET_DELETE": delete(); break;
             case "PRESET_EXPORT": export(); break;
             // Export-all needs no selected row, so it goes straight to the camera.
             case "PRESET_EXPORT_ALL": fool.camUI.setRCP("CAMERA_PRESET_EXPORT_ALL_TO_MEDIA",1,true); break;
             case "PRESET_SAVE": savePreset(); break;
             case "PRESET_SELECT NONE": selectNone(); break;
             case "PRESET_SELECT ALL": selectAll(); break;
             case "PRESET_NEW PRESET": togglePresetCreate(); break;
             case "PRESET_APPLY": apply(); break;
         }
     }
     
     /**
      * Sends a delete for the selected preset by its str and clears the selection; the list itself
      * is only re-read through loadPresets, as when updated() sees CAMERA_PRESET_LIST.
      */
     private void delete(){
         final int selIndex = getSelIndexIfExists();
         if(selIndex != -1) {
                fool.camUI.setRCP("CAMERA_PRESET_DELETE",camPresets.get(selIndex).str);
                if(getSelIndexIfExists() != -1) { list_adapter.selectedIDX = -1; }
         }
     }
     
     private void export(){
        final int selIndex = getSelIndexIfExists();
        if(selIndex != -1) { fool.camUI.setRCP("CAMERA_PRESET_EXPORT_TO_MEDIA",camPresets.get(selIndex).str); } 
     }
     
     /**
      * Applies the selected preset unless the "locked" preference is set, in which case the top
      * fragment flashes its lock instead.
      */
     public void apply(){
        int selIndex = list_adapter.selectedIDX;
        if(selIndex != -1 && selIndex < camPresets.size()) {
        listItem pres = camPresets.get(selIndex);
            if(!fool.prefs_getBool("locked")) {
                fool.camUI.setRCP("CAMERA_PRESET_APPLY",pres.str);
            } else { fool.topfragment.flashLock(); }
        }
     }

     /**
      * Clears selections on the current list first, then flips the mode; entering create mode
      * rebuilds the lists and clears them again.
      */
     public void newPreset(){
        selectAll(false);
        togglePresetCreate();
     }

     /**
      * Set by buttonColor when it colours "PRESET_SAVE", and read by savePreset for the dialog
      * accent.
      */
     float saveHue = 0;
     float randomHue = 1;
     /**
      * Picks a default name, then shows a name dialog 500 ms later; saving goes through
      * dosavePreset and cancelling leaves create mode.
      */
     public void savePreset(){ //save new preset
           int accentColor = fool.getColFromHue(saveHue);
           String defaultName = "PRESET " + fool.getDate();
           foolPresetPar defPres = new foolPresetPar("","");
           int selCount = 0;
           for(foolPresetPar par : enabledParam){
               // Counting stops past 3, because the code only needs to know whether exactly one
               // parameter is selected.
               if(selCount > 2){ break; }
               if(par.isSelected){
                   if (selCount == 0) { defPres = par; }
                   ++selCount;
               }
           }
           // With exactly one selected parameter, the default name becomes its cached label and
           // value, with any character outside the allowed set replaced by "_". Otherwise it keeps
           // "PRESET " plus the date.
           if(selCount == 1 && !defPres.param.equals("")){
               defaultName = fool.camUI.getCache(defPres.param).miniLab() + " " + fool.camUI.getCache(defPres.param).decorated_str();
               defaultName = fool.cleanText(defaultName,"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._-()+=#%@ ","_");
           }
           
           final String finalDefName = defaultName;

        final Runnable runnableCancel = new Runnable() { @Override public void run() {
                togglePresetCreate();        
            }
        };
        
        final Runnable runnableSave = new Runnable() { @Override public void run() {
                // An empty input saves nothing and leaves create mode as it is.
                String newName = fool.dialogFragment.lastUserInput;
                if(!newName.equals("")){
                    dosavePreset(newName);  
                }
                }
            };
        // The dialog offers save first and cancel second and accepts a wider character set than
        // the saved name; dosavePreset cleans the input again.
        fool.mainLoop.postDelayed(new Runnable() { @Override public void run() {
            dialogButton cancelButton = new dialogButton(); cancelButton.makeCancel(); cancelButton.runnab = runnableCancel;
            dialogButton saveButton = new dialogButton(); saveButton.makeB("SAVE PRESET",runnableSave,fool.cx.whit);
            fool.dialogFragment.setupDialog("","", finalDefName, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._-()+=*#%@?> <", accentColor, true, new dialogButton[] {saveButton, cancelButton});
            fool.baseActivity.showFragment("dia");
            
        } }, 500);
     }
      
     /**
      * Builds an rcp_create_preset JSON message from the selected parameters and the cleaned name
      * and sends it to the connected camera; it also leaves create mode.
      */
     public void dosavePreset(String finalStr){   //make new preset
         final ArrayList<String> parArray = new ArrayList<String>();
         for(foolPresetPar par : enabledParam){
            if(par.isSelected){ //only params that exist in the menu are saved
                // Uses fullParam, the name with its "RCP_PARAM_" prefix, and skips any parameter
                // that fool.camUI.seekNodereturn cannot find in the menu.
                if( fool.camUI.seekNodereturn(par.param) != null) {  parArray.add(par.fullParam); }
            }
         }
         // The mode is flipped before the message is sent; if the name ends up empty after
         // cleaning, the date-based default below is used.
         reloadTable();
         togglePresetCreate();

         //remove illegal characters
         finalStr = fool.cleanText(finalStr,"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789._-()+=#%@ ","_");
         if(finalStr.startsWith(".")){  finalStr = fool.dropFirst(finalStr,1);  }
         if(finalStr.endsWith(".")){  finalStr = fool.dropLast(finalStr,1); }

         //get name
         if(finalStr.equals("")) { finalStr = "PRESET " + fool.getDate(); }
         final String namestr = finalStr;
        //make json
         JSONObject jsonObj = fool.jsonMake(new Object[]{"type","rcp_create_preset","name",namestr,"description","CREATED WITH RED CONTROL " + fool.getDate(),"ids",new JSONArray(parArray)});
         //send
         fool.camUI.connectedCam.sendJS(jsonObj);
         
     }
        

     
     
     
     /**
      * Returns true when a command button must be hidden. Before the view is loaded nothing is
      * hidden.
      */
     public boolean hideButton(String name){   
         if(!isLoaded) { return false; }
         // contains("PRESET_EXPORT") also matches "PRESET_EXPORT_ALL", so both export buttons hide
         // whenever MEDIA_STATUS is not 2.
         if(fool.camUI.getCache("MEDIA_STATUS").val != 2 && (name.contains("PRESET_EXPORT") || name.contains("PRESET_EXPORT_ALL"))){ return true; } //media mode
         // Actions that need a row are hidden while nothing is selected.
         if(list_adapter.selectedIDX == -1 ) { for(String s: new String[] {"PRESET_EXPORT","PRESET_APPLY","PRESET_DELETE"}) {   if(s.equals(name)){ return true; } } }
         // An empty preset list also hides export-all.
         if(camPresets.size() == 0) { for(String s: new String[] {"PRESET_EXPORT","PRESET_APPLY","PRESET_DELETE","PRESET_EXPORT_ALL"}) {  if(s.equals(name)){ return true; } } }
         // Save stays hidden until at least one enabled parameter is selected.
         if("PRESET_SAVE".equals(name)){  for(foolPresetPar par : enabledParam){   if(par.isSelected){ return false; }   } return true;  }
         return false;
     }
     
     
     
     /**
      * Chooses a command button's text colour. The checks run in order: hidden buttons get dark
      * grays, then colours that depend on a selection, then fixed colours, and save gets a colour
      * blended from the categories.
      */
     public int buttonColor(String name){
         if(!isLoaded) { return fool.cx.gray; }
         if(name.equals("PRESET_SAVE") && hideButton(name)){
             return fool.cx.darkfoolGray020;
         }
        if (hideButton(name)) { return fool.cx.darkfoolGray010; } 
        
       // With a row selected, export-all is dimmer (0.45) than export (0.7); with none it falls
       // through to the 0.7 case below.
       if(getSelIndexIfExists() != -1) {
       if (name.equals("PRESET_APPLY")) { return fool.cx.orange; } 
       if (name.equals("PRESET_EXPORT")) { return  fool.luminosityColor(fool.cx.green,0.7f); } 
       if (name.contains("PRESET_EXPORT_ALL")) { return fool.luminosityColor(fool.cx.green,0.45f);  }
       if (name.equals("PRESET_DELETE")) { return fool.cx.brightRed; } }
       if (name.equals("PRESET_EXPORT_ALL")) { return  fool.luminosityColor(fool.cx.green,0.7f); } 
       if (name.equals("PRESET_SELECT NONE")) { return fool.cx.blak; } 
       if (name.equals("PRESET_SELECT ALL")) { return fool.cx.whit; } 
       if (name.equals("PRESET_CANCEL")) { return fool.cx.gray; }

            // Averages the colours of categories that have a selection, each weighted by its fill
            // and divided by the number of such categories, not by the sum of the weights.
            if ("PRESET_SAVE".equals(name)) {  //average color thing
                int count = 0;
                float R = 0;
                float G = 0;
                float B = 0;

                for (cat bc : catCats) {
                    if (bc.catfil > 0) {
                        Color thisCol = Color.valueOf(fool.getColFromHue((bc.hue())));
                        // Example: a fully selected red category (1,0,0) and a half-filled blue
                        // one (0,0,1) give R=1, B=0.5 and count 2, so the average is (0.5, 0,
                        // 0.25), which rgb2hue turns into saveHue.
                        R += thisCol.getComponents()[0]*bc.catfil;
                        G += thisCol.getComponents()[1]*bc.catfil;
                        B += thisCol.getComponents()[2]*bc.catfil;
                        ++count;
                    }
                }

                // With no category selected, saveHue keeps its previous value and the button is
                // white.
                if (count > 0) {
                    saveHue = fool.rgb2hue(R / count, G / count, B / count);
                   return fool.getColFromHue(saveHue);

                }

            }

                 return fool.cx.whit;
    }
    
    
    /**
     * Returns the selected row only if it still exists in camPresets, which guards against a list
     * that shrank after a reload.
     */
    private int getSelIndexIfExists(){
        int selIndex = list_adapter.selectedIDX;
        if( selIndex != -1 && camPresets.size() > selIndex){ return selIndex; } return -1;
    }
     /**
      * Hidden buttons get a black background.
      */
     public int backColor(String name){  if(hideButton(name)) { return fool.cx.blak; }  
         if (name.equals("PRESET_SELECT NONE")) { return fool.cx.darkfoolGray025; } 
         if (name.equals("PRESET_SELECT ALL")) { return fool.cx.gray; } 
         return fool.cx.darkfoolGray004;
     }
     public String buttonText(String name){
         if(!isLoaded) { return name; }
         // dropFirst with 7, the length of "PRESET_", gives the label for names without a case
         // below.
         final String butName = fool.dropFirst(name,7);
         switch(name){
         case "PRESET_DELETE": return "DELETE\nCAM PRESET";
         case "PRESET_EXPORT": if(getSelIndexIfExists() != -1) {  return "EXPORT TO MEDIA";} return "EXPORT";   
         case "PRESET_EXPORT_ALL": if(getSelIndexIfExists() != -1) {  return "EXPORT ALL"; }  return "EXPORT ALL\nTO MEDIA";
         case "PRESET_SAVE": return "SAVE\nPRESET";
         case "PRESET_SELECT NONE": return "SELECT\nNONE";
         case "PRESET_SELECT ALL": return "SELECT\nALL";
         default: return butName;
         }
     }
     
     
     /**
      * In create mode this toggles the tapped grid parameter and redraws. In list mode it only
      * ticks and refreshes the buttons, since the selection itself is held in
      * list_adapter.selectedIDX.
      */
     public void selecta(Integer li,String identifier){
         

         if(fool.camUI.presetCreate){
             
             // An index outside enabledParam is logged and ignored.
             if(li>=0 && li<enabledParam.size()){
                 foolPresetPar par = enabledParam.get(li);
                 par.isSelected = !par.isSelected;
                 getEnabled(); 
             } else { fool.l("create select error " + li); }
         } else {
             fool.tick();
            refreshB();
         }
     }
     
     public void createGroups() {
       
     }
     
     public void doubletap(Integer li,String whichtag) {
       
     }
     
     @Override public void onItemClick(View view, int position) {

     }
     
      //create ==================================================================================//
     
     ArrayList<foolPresetPar> enabledParam = new ArrayList<>();
     
     /**
      * Takes the presettable items from the cache, keeps those the camera reports as supported,
      * and sorts them into categories; getEnabled must follow, because getPreCat only builds
      * catPresets and catCats.
      */
     private void newCreate(){
  
  ArrayList<String> paramList = new ArrayList<String>();
  // Each listItem's str is the parameter key used for the support lookup.
  for(listItem li: fool.camUI.getCache("PRESETTABLE_ITEMS").listDict){   //list of menu items that can be presets
      final String item = li.str;
      if(fool.camUI.getCache(item).is_supported) { paramList.add(item);   }
  }
  getPreCat(paramList);
  getEnabled();
  
         } 

     
     /**
      * Rebuilds enabledParam from catPresets in category order, keeping only parameters whose
      * cache entry is enabled, then redraws the category buttons and the grid.
      */
     private void getEnabled(){ 
  enabledParam.clear();
  for(foolPresetPar fpp:catPresets){
      // The same foolPresetPar objects are shared by catPresets and enabledParam, so selections
      // made through one show in the other.
      if(fool.camUI.getCache(fpp.param).is_enabled){
          menuNode mn = fool.camUI.seekNodereturn(fpp.param);
          if(mn != null) {
              fpp.node = mn;
          }
             // A parameter is kept even when no menu node is found; dosavePreset later drops such
             // parameters.
             enabledParam.add(fpp);
         }
     }
           
   // Every frame is hidden first, so frames of categories that no longer exist stay hidden.
   for(FrameLayout fl:fGroup) { fl.setVisibility(View.INVISIBLE); }
  for(int i=0; i<catCats.size(); i++){
      // Categories past the 16th get no button.
      if(bGroup.length > i){
          cat bc = catCats.get(i);
          bc.catfil = catFill(bc);
          bGroup[i].setText(bc.id);
          // The button's brightness follows the category's fill: an unselected category gets
          // luminosity 0 and a fully selected one gets luminosity 1.
          bGroup[i].setBackgroundColor(fool.luminosityColor(fool.getColFromHue(bc.hue(),1,0.5f),bc.catfil));
          fGroup[i].setBackgroundColor(fool.luminosityColor(fool.getColFromHue(bc.hue()),0.5f));
          fGroup[i].setVisibility(View.VISIBLE); 
      } 
  }
  create_adapter.notifyDataSetChanged();
  refreshB();
     }
    
  /**
   * The fraction of a category's enabled parameters that are selected; example: 2 of 4 gives 0.5,
   * and a category with no enabled parameter gives 0.
   */
  private float catFill(cat bc){
      float selCount = 0;
      float catCount =0;
      for(foolPresetPar par : enabledParam){
          if(par.cat.equals(bc.id)) {
              if(par.isSelected) { ++selCount; }
              ++catCount;  
          }
      }
      if(catCount > 0) { return selCount/catCount; } return 0;
  }
  
  private void deselCat(String s){
      selCat(s,false);
  }
  
  private void selCat(String s){
      selCat(s,true);
  }
  
  /**
   * Only parameters in enabledParam change; disabled ones in catPresets keep their flag.
   */
  private void selCat(String s,Boolean bool){
      for(foolPresetPar par : enabledParam){
          if(par.cat.equals(s)) { par.isSelected = bool; }
      } 
  }
    
  /**
   * catPresets holds every supported parameter with its category; catCats holds the non-empty
   * categories sorted by order. getPreCat replaces both.
   */
  ArrayList<foolPresetPar> catPresets = new ArrayList<>();
  ArrayList<cat> catCats = new ArrayList<>();
  /**
   * Sorts parameter names into categories by keyword and fills catPresets and catCats; it also
   * empties paramList of every parameter that matched a keyword.
   */
  public void getPreCat(ArrayList<String> paramList){
    final  ArrayList<cat> cats = makeCats(); //get empty categories
     ArrayList<foolPresetPar> fullList = new ArrayList<>();
        
 // The sort, with the stable sorts at the end, makes the result independent of the input order.
 Collections.sort(paramList);
            int listSize = paramList.size();
            // Walking from the end lets remove(imReversed) drop a matched name without shifting
            // the entries still to be visited.
            for (int i = 0; i < listSize; i++) {
                final int imReversed = listSize -1 -i;  
                final String str = paramList.get(imReversed);
                Boolean didsort = false;
                // The first category in makeCats order with a keyword contained in the name wins;
                // example: a name containing both "LUT" and "MONITOR" goes to LUT, which is listed
                // earlier.
                for (final cat cat : cats) {
                    for (final String keyword : cat.keyw) {
                        if (str.contains(keyword)) {
                            foolPresetPar pre = new foolPresetPar(str, "");
                            pre.isSelected = false;
                            pre.cat = cat.id;
                            pre.catOrder = cat.order;
                            pre.colHue = cat.hue();
                            pre.fullParam = str;
                            // Strips the 10-character "RCP_PARAM_" prefix for cache and menu
                            // lookups; fullParam keeps the prefix for the save message.
                            if(str.startsWith("RCP_PARAM_")) { pre.param = fool.dropFirst(str,10); } else { pre.param = str; } 
                            cat.items = cat.items+1;
                            fullList.add(pre);
                            // A matched name is removed so the loop below only sees unmatched
                            // names.
                            paramList.remove(imReversed);
                            didsort = true;
                            break;
                        }
                    }
                    if (didsort) { break; }
                }
            }
  // Any name still left goes to the last category in the list.
  for(String str: paramList){
      final cat cat = cats.get(cats.size()-1);
      foolPresetPar pre = new foolPresetPar(str, "");
      pre.isSelected = false;
      pre.cat = cat.id;
      pre.catOrder = cat.order;
      pre.colHue = cat.hue();
      pre.fullParam = str;
      if(str.startsWith("RCP_PARAM_")) { pre.param = fool.dropFirst(str,10); } else { pre.param = str; } 
      cat.items = cat.items+1;
                            fullList.add(pre);
  }
  
  
     // Empty categories are removed from the back for the same index-shift reason, so buttons and
     // grid only show categories that have parameters.
     listSize =  cats.size();
            for (int i = 0; i < listSize; i++) {
                final int imReversed = listSize -1 -i;  
                final cat cat = cats.get(imReversed);
                if(cat.items == 0) { cats.remove(imReversed); }
            }
            
  // Sorting by name and then stably by category order leaves the parameters grouped by category
  // and alphabetical within each group.
  Collections.sort(fullList, new Comparator<foolPresetPar>() { @Override public int compare(foolPresetPar p1, foolPresetPar p2) { return p1.param.compareTo(p2.param); } });
  // Example: an EXPOSURE parameter (order 1) comes before an ND one (order 2), whatever their
  // names.
  Collections.sort(fullList, new Comparator<foolPresetPar>() { @Override public int compare(foolPresetPar p1, foolPresetPar p2) { return p1.catOrder.compareTo(p2.catOrder); } });
  Collections.sort(cats, new Comparator<cat>() { @Override public int compare(cat p1, cat p2) { return p1.order.compareTo(p2.order); } });
    catPresets = fullList;
    catCats = cats;
     }
     
  
  
  
  
           
           
  /**
   * Lists 18 categories, each with match keywords and an order; the orders 0 to 17 are each used
   * once, and the order sets the order of the sorted categories and their button index.
   */
  public ArrayList<cat> makeCats(){
           
            final ArrayList<cat> catList = new ArrayList<>();
             final Integer total = 18;
             catList.add(new  cat("BROADCAST", new String[]{"BROADCAST"}, 16, total));
             catList.add(new  cat("AUDIO", new String[]{"AUDIO","HEADPHONE","TIMECODE","PTP"}, 12, total));
             catList.add(new  cat("CDL", new String[]{"CDL"}, 3, total));
             catList.add(new  cat("LUT", new String[]{"LUT"}, 4, total));
             catList.add(new  cat("GUIDES", new String[]{"GUIDE"}, 14, total));
             catList.add(new  cat("TOOLS", new String[]{"TOOLS","ZEBRA","FALSE","PEAKING","LOG_VIEW","MAGNIFY"}, 9, total));
             catList.add(new  cat("KEYMAP", new String[]{"KEY_MAPPING","USER","PAGE"}, 15, total));
             catList.add(new  cat("MONITOR", new String[]{"SDI","DSI","LCD","MONITOR","LIVESTREAM"},13, total));
             catList.add(new  cat("COMS", new String[]{"WIFI","UART","USBC"}, 10, total));
             catList.add(new  cat("POWER", new String[]{"POWER","PTAP","24V_RS","AUX","VOLTAGE"},11, total));
             catList.add(new  cat("EXPOSURE", new String[]{"EXPOSURE","ISO","SHUTTER_DISPLAY"}, 1, total)); 
             catList.add(new  cat("PROJECT", new String[]{"RECORD","TIMELAPSE","FRAME","PRORES","R3D","FLIP_MIRROR","SLATE"}, 0, total));
             catList.add(new  cat("SYSTEM", new String[]{"BEEP","FAN","TALLY_LED","FACTORY","GPO","LANGUAGE","CAMERA","TIMEZONE","CALIBRATION","TARGET_TEMPERATURE","SENSOR","VIDEO_STREAM"}, 8, total));
             catList.add(new  cat("LENS", new String[]{"RF_","AF_","LENS","APERTURE","FOCUS"}, 7, total));
             catList.add(new  cat("ND", new String[]{"ND"}, 2, total));
             catList.add(new  cat("WB", new String[]{"COLOR_TEMPERATURE","TINT"}, 5, total));
             catList.add(new  cat("IPP2", new String[]{"COLOR_SPACE","OUTPUT_TONE_MAP","ROLL_OFF"}, 6, total));
             // The empty keyword is contained in every string, so OTHER, checked last, takes every
             // name no earlier category matched.
             catList.add(new  cat("OTHER", new String[]{""}, 17, total));
             
             return catList;
     }
     



     
}
