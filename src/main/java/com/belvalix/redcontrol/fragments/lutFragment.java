/*
 * Shows LUTs in a two-column grid split into titled sections. In CAM or MEDIA mode the sections
 * come from the camera and media lists in camUI's parameter caches. Otherwise they are the local
 * USER and BASE lists, and checkLUTs fills BASE in the background with preview thumbnails. The
 * grid only becomes visible after onHiddenChanged marks the fragment as shown. From then on,
 * refreshLuts runs on appearance and whenever updated reports a change to a LUT-related parameter.
 * Item clicks set camUI.lutMode and the selected name, which the action methods send to the camera
 * with setRCP.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.RenderScript;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.adapters.lutSection;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.mains.bLayouts;
import com.belvalix.redcontrol.tools.aLut;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.lut3d_rs.Lut3D;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class lutFragment extends Fragment implements lutSection.ClickListener{

    /**
     * A half-size copy of a bundled drawable; checkLUTs renders each base LUT through it to make
     * that LUT's preview.
     */
    public Bitmap thumb;

    private ViewGroup mRootView;

    /**
     * True only while the fragment is shown. It gates whether refreshLuts shows the grid and
     * whether LUT changes raise a warning.
     */
    private boolean isLoaded=false;

    private ImageView activity;

    private SectionedRecyclerViewAdapter adapter;
    private RecyclerView lutsCollecView;

    /**
     * The parameter names that updated reacts to.
     */
    List<String> knownParams = Arrays.asList("MEDIA_LUT_LIST","CAMERA_LUT_LIST","CAMERA_LUT","CAMERA_LUT_ENABLE","MEDIA_STATUS");

    /**
     * Main-thread handler used to hand background LUT results back to the UI thread.
     */
    private Handler updateTimer = new Handler(Looper.getMainLooper());

    /**
     * The last LUT name that raised a warning, so a repeated update with the same name stays
     * silent.
     */
    String lastwarningstr="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.square_lut, container, false);


        activity = mRootView.findViewById(R.id.lut_progress);

        activity.setVisibility(View.INVISIBLE);

        lutsCollecView = mRootView.findViewById(R.id.lut_recycler);


        lutsCollecView.setVisibility(View.INVISIBLE);

        adapter = new SectionedRecyclerViewAdapter();

        GridLayoutManager glm = new GridLayoutManager(getContext(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // item view type 0 spans both columns
                switch(adapter.getSectionItemViewType(position)) {
                    // With two columns, view type 0 spans the whole row and all other types take
                    // half of it.
                    case 0:
                        return 2;
                    default:
                        return 1;
                }

            }
        });
        lutsCollecView.setLayoutManager(glm);

        lutsCollecView.setAdapter(adapter);

        try{
            Bitmap bmp = BitmapFactory.decodeResource(fool.context.getResources(),R.drawable.biker);
            // Halves both dimensions, e.g. 1200x800 becomes 600x400; the scaling is done without
            // filtering.
            int nh = (int) ( bmp.getHeight() * (0.5) );
            int nw = (int) ( bmp.getWidth() * (0.5) );
            thumb = Bitmap.createScaledBitmap(bmp, nw, nh, false);
        }catch (Exception e){
            fool.l("ERROR LUT IMAGE"+e.getMessage());
        }

        // Four seconds after creation the thumbnail cache is cleared and the base LUTs are loaded.
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetThumbCache();
                checkLUTs();
            }
        }, 4000);
        return mRootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On appearing, the progress icon is tinted and the video source is set. The source is
        // forced to 1 when the camera is not connected, and the fragment is marked loaded before
        // the list is refreshed. On hiding, the tint is removed and isLoaded is cleared.
        if(!hidden){
            Drawable icon = activity.getDrawable();
            icon.setColorFilter(fool.luminosityColor(Color.parseColor("#000066"),2f), PorterDuff.Mode.MULTIPLY);
            activity.setImageDrawable(icon);
            fool.camUI.setVideoSource("LUT APPEARED");
            if(!fool.camUI.isConnected){
                fool.camUI.videoSource=1;
            }
            fool.prefs_int("renderCREATIVE",1);
            isLoaded=true;
            refreshLuts("did appear view");
        }else{//DISAPPEARS
            activity.getDrawable().setColorFilter( null );
            fool.camUI.setVideoSource("LUT DISAP");
            isLoaded=false;
        }
    }


    /**
     * Shows the progress indicator and hides the grid; refreshLuts reverses both.
     */
    public void  hideCollec(){
        fool.showProgress(activity);
        isBusy=true;
        bLayouts.lutsButtons(true);
        lutsCollecView.setVisibility(View.INVISIBLE);
    }

    public String lastSelectedCamLutStr="";
    public void resetThumbCache(){
        cachedThumb.clear();
    }

    /**
     * These lists back the CAM, MEDIA, USER and BASE sections built in prepLutList.
     */
    public ArrayList<aLut> sortedCLuts=new ArrayList<>();
    public ArrayList<aLut> sortedMLuts=new ArrayList<>();
    public ArrayList<aLut> sortedULuts=new ArrayList<>();
    public ArrayList<aLut> sortedBLuts=new ArrayList<>();

    /**
     * Sections are rebuilt from scratch on every call. In CAM or MEDIA mode both lists are
     * recreated from the camUI caches; in any other mode the USER and BASE lists are used as they
     * are.
     */
    private void prepLutList(){
        adapter.removeAllSections();
        if(fool.camUI.lutMode.equals("CAM")||fool.camUI.lutMode.equals("MEDIA")) {
            ArrayList<listItem> theCamLutlist = fool.camUI.getCache("CAMERA_LUT_LIST").listDict;
            ArrayList<listItem> theMediaLutlist = fool.camUI.getCache("MEDIA_LUT_LIST").listDict;

            sortedCLuts.clear();
            for(listItem name : theCamLutlist){
                aLut newCam= new aLut(name.str, false, name.num);
                sortedCLuts.add(newCam);
            }

            sortedMLuts.clear();
            for(listItem name : theMediaLutlist){
                aLut newMedia= new aLut(name.str, false, name.num);
                sortedMLuts.add(newMedia);
            }

            adapter.addSection(new lutSection("CAM", sortedCLuts, lutFragment.this));
            adapter.addSection(new lutSection("MEDIA", sortedMLuts, lutFragment.this));

        }else{
            adapter.addSection(new lutSection("USER", sortedULuts, lutFragment.this));
            adapter.addSection(new lutSection("BASE", sortedBLuts, lutFragment.this));
        }
    }
    boolean hasParams=false;
    /**
     * Returns "CLOSE LUT" when CAMERA_LUT_ENABLE changed to 0, after calling autoTop(703). It
     * returns "lut upd" when any known parameter is in the list, refreshing once after the loop,
     * and "lut no" otherwise. For example, ["CAMERA_LUT"] while shown with the LUT enabled shows
     * the warning and returns "lut upd".
     */
    public String updated(ArrayList<String> updatedList) {
        boolean hasUpdates=false;
        for(String n : knownParams) {

            // This check does not depend on n, so when it applies it returns on the first pass
            // through the loop.
            if(updatedList.contains("CAMERA_LUT_ENABLE")) {
                if (fool.camUI.getCache("CAMERA_LUT_ENABLE").val == 0) {
                    fool.camUI.autoTop(703);
                    return "CLOSE LUT";
                }
            }

            if(updatedList.contains(n)){
                hasUpdates=true;
                if(n.equals("CAMERA_LUT")){
                    if(isLoaded) {
                        paramCache c = fool.camUI.getCache(n);
                        // A warning needs three things: the fragment is shown, the name differs
                        // from the last one warned, and the LUT is enabled. lastwarningstr is
                        // updated even when enable is off.
                        if (!c.str.equals(lastwarningstr)) {
                            lastwarningstr = c.str;
                            if (fool.camUI.getCache("CAMERA_LUT_ENABLE").val == 1) {
                                fool.camUI.warningBar("APPLIED LUT : " + c.str, fool.cx.gray, 2f);
                            }
                        }
                    }
                }
            }
        }
        String returnstr="lut no";
        if(hasUpdates==true){
            //show collection
            refreshLuts("updated");
            returnstr="lut upd";
        }
        return returnstr;
    }


    public void applyNone(){
        // "[NONE]" is also the value refreshLuts treats as no camera LUT selected.
        fool.camUI.setRCP("CAMERA_LUT","[NONE]");
    }
    public void rename(){

    }
    public void export(){

    }
    public void applyLUT(){
        fool.l("APPLY "+lastSelectedCamLutStr);
        // Sends whichever CAM or MEDIA item was last clicked.
        fool.camUI.setRCP("CAMERA_LUT",lastSelectedCamLutStr);
    }
    public void copyCam(){
        // CAM mode copies the selection to media and MEDIA mode copies it to the camera; other
        // modes send nothing.
        if(fool.camUI.lutMode.equals("CAM")) {
            fool.camUI.setRCP("CAMERA_LUT_EXPORT_TO_MEDIA",lastSelectedCamLutStr);
        }else if(fool.camUI.lutMode.equals("MEDIA")) {
            fool.camUI.setRCP("MEDIA_LUT_IMPORT_TO_CAMERA", lastSelectedCamLutStr);
        }
    }
    public void copyAll(){
        if(fool.camUI.lutMode.equals("CAM")) {
            fool.camUI.setRCP("CAMERA_LUT_EXPORT_ALL_TO_MEDIA",1);
        }else if(fool.camUI.lutMode.equals("MEDIA")){
            fool.camUI.setRCP("MEDIA_LUT_IMPORT_ALL_TO_CAMERA",1);
        }
    }
    /**
     * Only CAM mode sends a delete; every other mode does nothing.
     */
    public void delete(){
        if(fool.camUI.lutMode.equals("USER")) {
            return;
        }
        if(fool.camUI.lutMode.equals("CAM")) {
            fool.camUI.setRCP("CAMERA_LUT_DELETE",lastSelectedCamLutStr);
        }
    }
    public void importLut(){

    }
    public void deleteLut(String str){
    }
    public void lutTammerMenu(){

    }
    public void copyMenu(){

    }
    public void checkLUTs(){

        // With no transform LUT name yet, the default is loaded; arguments (false,1,2) build the
        // name "REC709_1_2".
        if (fool.camUI.transfoLutName.equals("")) {
            getTransformLut(false, 1, 2);
        }

        // The base list is emptied here, and entries come back one by one from the loaders. Until
        // they finish, the BASE section shows a partial list.
        sortedBLuts.clear();
        for (String name : fileSystem.baseLuts()) {
            // Each base LUT is parsed and rendered on the executor, and its result is added to the
            // shared list and map on the main thread. Completion order decides the list
            // order.
            Runnable Lutloader = new Runnable() {
                @Override
                public void run() {
                    String data = fileSystem.readBaseLut(name);

                    aLut newLut = new aLut(name, true, 0);
                    newLut.lutDataStr=data;
                    // A LUT whose lut3d stays null after parsing gets no thumbnail, but it is
                    // still added to the list.
                    newLut.createData();
                    Bitmap lutApplied = null;
                    if(newLut.lut3d!=null) {
                        // Each LUT gets its own RenderScript context, destroyed after use. The
                        // thumb is passed through the LUT and then through the transform LUT when
                        // one is loaded.
                        RenderScript rs = RenderScript.create(fool.context);
                        lutApplied = Lut3D.apply3dLut(rs, thumb, newLut.lut3d);
                        if (fool.camUI.transfoLut != null) {
                            if (fool.camUI.transfoLut.lut3d != null) {
                                lutApplied = Lut3D.apply3dLut(rs, lutApplied, fool.camUI.transfoLut.lut3d);
                            }
                        }
                        rs.destroy();
                    }

                    final Bitmap readyThumb = lutApplied;
                    // The list and the map are only changed on the main thread.
                    updateTimer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (readyThumb != null) cachedThumb.put(name, readyThumb);
                            sortedBLuts.add(newLut);
                        }
                    });
                }
            };
            try {
                fool.executor.execute(Lutloader);
            } catch (Exception e) {
                fool.l("LUT POOL ERROR "+e.getMessage());
            }
        }
    }

    private Long getModDate(URL url) {
        return 0L;
    }


    /**
     * Builds the name as colour mode, transfer and exposure, e.g. (true,5,0) gives "REC2020_1_2".
     * tr is only reset when above 3, and exp becomes 2 outside 1..4. The file is read and parsed
     * only when the name differs from camUI.transfoLutName.
     */
    public void getTransformLut(boolean is2020, int tr, int exp) {

        String name = "";

        String colormode = "REC709_";
        if (is2020) {
            colormode = "REC2020_";
        }

        if (tr > 3) {
            tr = 1;
        }

        name = colormode + tr + "_";

        if (exp > 4 || exp < 1) {
            exp = 2;
            name += exp;
        } else {
            name += exp;
        }


        if (!fool.camUI.transfoLutName.equals(name)) {
            aLut clut = new aLut(name, true, 0);
            clut.lutDataStr = fileSystem.readTransformLut(name);
            clut.createData();
            fool.camUI.transfoLut = clut;
        }
    }

    /**
     * Rendered previews keyed by base LUT name, filled by checkLUTs and cleared by
     * resetThumbCache.
     */
    public HashMap<String, Bitmap> cachedThumb = new HashMap<>();

    /**
     * Returns the input bitmap unchanged.
     */
    public Bitmap ciisat(Bitmap in,float amount) {
        return in;
    }

    /**
     * Returns the input image unchanged in every case.
     */
    public Bitmap ciimageLuter(Bitmap image, aLut lutModel){
        if(lutModel.isReady){

        }

        return image;
    }


    int num=-1;
    @Override
    public void onHeaderMoreButtonClicked(lutSection section,int position) {

        fool.l("LUT BUTTON HEADER " + position+" section "+section.title+"   "+adapter.getSectionForPosition(position).toString());
    }

    @Override
    public void onItemRootViewClicked(lutSection section, int num, String theletter) {

        // Resets the selection index of every other section, so only the clicked section keeps a
        // highlighted item; failed casts are skipped.
        int totsect = adapter.getSectionCount();
        for(int i = 0; i < totsect; i++) {

            try {
                lutSection sect = (lutSection) adapter.getSection(i);
                if (!sect.equals(section)) {
                    sect.selectedIDX = -1;
                }
            }catch (Exception e){

            }
        }

        fool.l("LUT CLICKED ON ITEM " + num+" section "+section.title+"   "+adapter.getPositionInSection(num)+"  "+theletter);

        adapter.getAdapterForSection(section);

        fool.tick();
        // In BASE or USER mode the click picks USER only when the USER list is non-empty, and BASE
        // otherwise. In CAM or MEDIA mode the section title decides, and the selection in the
        // other list is cleared.
        if(fool.camUI.lutMode.equals("BASE")||fool.camUI.lutMode.equals("USER")){//APPLY FOR BASE LUTS
            if(section.title.equals("USER")&&sortedULuts.size()>0){
                fool.camUI.lutMode="USER";
                lastLut=theletter;
            }else{
                fool.camUI.lutMode="BASE";
                lastLut=theletter;
            }
        }else{//FOR CAM LUTS
            if(section.title.equals("CAM")){
                fool.camUI.lutMode="CAM";
                lastSelectedCamLutStr=theletter;
                lastSelectedCam=theletter;
                lastSelectedMedia="";
            }else{
                fool.camUI.lutMode="MEDIA";
                lastSelectedCamLutStr=theletter;
                lastSelectedMedia=theletter;
                lastSelectedCam="";
            }
        }
        bLayouts.lutsButtons(true);
        // Redraws the whole grid so the moved selection highlight shows.
        adapter.notifyDataSetChanged();
    }
    public String lastSelectedCam="";
    public String lastSelectedMedia="";

    /**
     * The from argument is not read. Sections are always rebuilt, but the grid is only shown when
     * the fragment is loaded. Hiding and showing happen in the same call, so the progress
     * indicator is only set and cleared once.
     */
    public void refreshLuts(String from){
        prepLutList();

        if(fool.camUI.lutMode.equals("CAM")){
            // A camera report of "[NONE]" clears the remembered camera LUT selection.
            if(fool.camUI.getCache("CAMERA_LUT").str.equals("[NONE]")){
                lastSelectedCamLutStr="";
            }else if(!lastSelectedCamLutStr.equals(fool.camUI.getCache("CAMERA_LUT").str)){
                //new selection
            }
        }

        if(isLoaded==true) {
            hideCollec();
            //Setup new list
            adapter.notifyDataSetChanged();
            fool.hideProgress(activity);
            lutsCollecView.setVisibility(View.VISIBLE);
            isBusy=false;
            bLayouts.lutsButtons(true);
            scrolltoselected();
        }
    }

    boolean renamed=false;
    public String lastLut="zx";
    /**
     * Stays true from creation until the first refresh while loaded.
     */
    public boolean isBusy=true;
    /**
     * Walks every adapter position and smooth-scrolls to the first one whose section title equals
     * the current lutMode and whose in-section index equals that section's selectedIDX. Lookup
     * exceptions are ignored, and the loop moves on to the next position.
     */
    public void scrolltoselected(){
        int totsec=adapter.getItemCount();
        for(int i=0;i<totsec;i++) {

            lutSection sect=(lutSection)adapter.getSectionForPosition(i);

            try {
                int foundidx=adapter.getPositionInSection(i);
                if(sect.title.equals(fool.camUI.lutMode)&&foundidx==sect.selectedIDX){
                    lutsCollecView.smoothScrollToPosition(i);
                    fool.l("scrolled to " + i+ "   aka  "+sect.title+"   "+foundidx);
                    break;//exit at first found
                }
            }catch (Exception e){

            }

        }
    }

    public void checkUSERLUTSfolder(){
    }
}
