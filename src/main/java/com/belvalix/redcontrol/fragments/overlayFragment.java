/*
 * Lists image overlay files from the user overlay folder in a two-column grid and offers delete,
 * rename and export actions through the shared dialog fragment. The list is filtered by the
 * current record format. fileList maps position to file name, and the adapter holds the same
 * instance, so refreshList clears and refills it in place. The current overlay is stored in the
 * "userOverlay" preference. scrolltochosen, delete, rename and selecta read or update it. Each
 * refresh also schedules a scroll to the current overlay 200 ms later.
 */
package com.belvalix.redcontrol.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.dialogButton;
import com.belvalix.redcontrol.adapters.over_adapter;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

//  overlay list

public class overlayFragment extends Fragment implements over_adapter.ItemClickListener {

    private ViewGroup mRootView;
    private RecyclerView overlayRecyclerV;
    private over_adapter adapter;
    private boolean isLoaded =false;
    /**
     * Keys run 0..n-1 in listing order; the map is cleared rather than replaced because the
     * adapter keeps this instance.
     */
    private ConcurrentHashMap<Integer, String> fileList = new ConcurrentHashMap<>();
    public String helpTxt="Import your own image overlays, vfx pre-comps or custom frame guides as transparent png files.\n\nCreate images with a 16:9 aspect ratio or one matching your project format.\n\nUse + button to import from device\n\nLong press or double tap an image to delete, rename or export it.";
    public String helpTit="CUSTOM OVERLAYS";

    //onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.square_overlay, container, false);

// set up the RecyclerView recyclerView
        overlayRecyclerV = mRootView.findViewById(R.id.overlayRecyclerV);
        overlayRecyclerV.setLayoutManager(new GridLayoutManager(fool.context, 2));
        // The adapter does not exist yet, so this first fill skips the notify step.
        refreshList(false,false);
        adapter = new over_adapter(fool.context, this.fileList);
        adapter.setClickListener(this);
        overlayRecyclerV.setAdapter(adapter);

        overlayRecyclerV.setVisibility(View.VISIBLE);

        return mRootView;
    }


    // get overlays from file system into fileList
    public void refreshList()   {

        // Refreshes and notifies the adapter and live view, applying the format filter.
        refreshList(true,false);

    }
    public void refreshList(boolean doAd, boolean listAll)   {
        fileList.clear();

        //load user overlays
        listAssetFiles(listAll);
        if(doAd){
            adapter.notifyDataSetChanged();
            fool.livefragment.refreshUserOverlay();
        }


        // The scroll runs 200 ms later on fool.mainLoop, after this call returns.
        fool.mainLoop.postDelayed(new Runnable(){

            public void run() {
                scrolltochosen();
            }
        }, 200);

        fool.camUI.refreshButtons("overlay refresh 1");
    }

    public void scrolltochosen(){
        // counter counts names walked until the first name found inside the stored preference, and
        // that count is used as the scroll position.
        String curo=fool.preferences.getString("userOverlay", "");

        int counter=0;
        for (String name:fileList.values()){
            if (curo.contains(name)){

                overlayRecyclerV.smoothScrollToPosition(counter);

                break;
            }else{
                counter++;
            }


        };
    };



    // overlays of the current format plus untagged ones, or all of them if listAll
    private boolean listAssetFiles(boolean listAll)
    {
        // "16:9" maps to HD_, "2.4:1" to 2.4_, "17:9" to 17.9_; with no match the prefix stays
        // empty and startsWith accepts every name.
        String curformat="";

        paramCache rf=fool.camUI.getCache("RECORD_FORMAT");
        if (rf.str.contains("16:9")){curformat="HD_";
        }else if (rf.str.contains("2.4:1")){curformat="2.4_";
        }else if (rf.str.contains("17:9")){curformat="17.9_";
        }

        int cnter=0;

        try{
            // If listing throws, for example when list() yields null, the method returns false.
            String [] files=fileSystem.getUserOverlay().list();

            if (files.length > 0)
            {   for (String name: files)
                {   if (name.startsWith(curformat) || listAll){
                        fileList.put(  cnter , name);
                        cnter++ ;
                    }else{
                        // Files tagged for another format are skipped, and untagged ones are
                        // always kept; under 16:9, "HD_a.png" and "c.png" are listed but
                        // "2.4_b.png" is not.
                        if(name.startsWith("HD_") || name.startsWith("2.4_") || name.startsWith("17.9_")){

                        }else{  fileList.put(  cnter , name);   cnter++; }

                    }


                }
            }}catch (Exception e){
            return false;
        }

        return true;
    }


    // long press actions: delete, rename, export
    public void doubletap(Integer pos, String nameT)
    {

        // The name comes from the adapter at pos.
        String name=adapter.getItem(pos);

        File file=new File(fileSystem.getUserOverlay().toPath()+"/"+name);

        String filenam="",fileext="";
        // Extensions are matched case-insensitively but kept in their original case, e.g.
        // "grid.jpeg" gives ".jpeg" and "grid"; other extensions leave fileext empty, so no dialog
        // opens.
        if (name.toUpperCase().endsWith(".PNG")){     fileext=name.substring( name.length()-4,name.length());  filenam= fool.dropLast(name,4);
        }else if (name.toUpperCase().endsWith(".JPG") ){    fileext=name.substring( name.length()-4,name.length());  filenam= fool.dropLast(name,4);
        }else if (name.toUpperCase().endsWith(".JPEG") ){   fileext=name.substring( name.length()-5,name.length());  filenam= fool.dropLast(name,5);
        }else if (name.toUpperCase().endsWith(".TIFF") ){   fileext=name.substring( name.length()-5,name.length());  filenam= fool.dropLast(name,5);}

        if (!fileext.equals("")){

            // The names are copied into variables that are never reassigned, so the anonymous
            // runnables below can capture them.
            String innerfilnam =filenam;
            String innerfileext =fileext;

            //BUTTON delete
            Runnable delete = new Runnable() { public void run() {

                // Deletion needs confirmation; on confirm, the preference is cleared when it
                // contains this base name, then the list is refreshed.
                fool.camUI.confirm("DELETE '"+innerfilnam+"'", "DELETE", fool.cx.brightRed, new Runnable() {  public void run() {

                fileSystem.deleteRecursive(file);

                String curuserovr=fool.preferences.getString("userOverlay", "");
                if (curuserovr.contains(innerfilnam)){
                    fool.prefs_str("userOverlay", "");
                }

                refreshList();

            }});   }};

            //BUTTON  RENAME
            Runnable rennoo = new Runnable() {
                @Override   public void run()
                {
                    Runnable doRenam = new Runnable() {
                        @Override
                        public void run() {
                            // The rename dialog's input is read once RENAME is pressed; empty
                            // input and names starting or ending with a dot are ignored.
                            String dialgResult = fool.dialogFragment.lastUserInput;

                            if (!dialgResult.equals("") && !dialgResult.startsWith(".") && !dialgResult.endsWith(".") && dialgResult.length()>0) {

                                // The new name keeps the old extension, e.g. input "grid2" plus
                                // ".png".
                                File nufile = new File(fileSystem.getUserOverlay().toPath() + "/" + dialgResult + innerfileext);
                                fileSystem.rename(file, nufile);

                                //=================
                                String curuserovr = fool.preferences.getString("userOverlay", "");
                                if (curuserovr.contains(innerfilnam)) {
                                    fool.prefs_str("userOverlay", nufile.getName());
                                }
                                //=================
                                refreshList();
                                // Makes the renamed file the current overlay after the list is
                                // rebuilt.
                                selecta(pos, dialgResult + innerfileext);
                            }
                        }
                    };



                    // The rename dialog is set up and shown 500 ms after the action is chosen.
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            dialogButton cancel = new dialogButton();
                            cancel.makeCancel();
                            dialogButton rename = new dialogButton();
                            rename.makeB("RENAME",doRenam, fool.cx.gold);

                            // =============
                            fool.dialogFragment.setupDialog("RENAME '"+innerfilnam+"'", "", innerfilnam,
                                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-.,_ #",
                                    fool.cx.gold, false, new dialogButton[]{rename, cancel});
                            //=============



                            fool.baseActivity.showFragment("dia");
                        }
                    }, 500L);

                }
            };

            //BUTTON  EXPORT

            Runnable export = new Runnable() {
                @Override   public void run()
                {

                    dialogButton cancel = new dialogButton();
                    cancel.makeCancel();
                    dialogButton toGal = new dialogButton();
                    toGal.makeB("EXPORT TO GALLERY",new Runnable() {
                        @Override
                        public void run() {

                            // Copies the file to storage, then shows a confirmation bar with the
                            // base name.
                            fileSystem.fileToStorage(file);
                            fool.camUI.warningBar("'" + innerfilnam + "' SAVED TO GALLERY", fool.cx.gold, 2.0f);


                        }
                    },fool.cx.lightblue);

                    dialogButton toShare = new dialogButton();
                    toShare.makeB("SHARE...", new Runnable() {
                        @Override
                        public void run() {
                            fileSystem.shareFile(file);

                        }
                    }, fool.cx.foolblue);

                    // =============
                    fool.dialogFragment.setupDialog("EXPORT '"+innerfilnam+"'", "", "", "",
                            fool.cx.lightGray, false, new dialogButton[]{toGal, toShare,cancel});
                    //=============
                    fool.baseActivity.showFragment("dia");



                }
            };


            // The top-level action dialog offers delete, rename, export and cancel.
            dialogButton cancel = new dialogButton();
            cancel.makeCancel();
            dialogButton delBT = new dialogButton();
            delBT.makeB("DELETE", delete, fool.cx.deepRed);

            dialogButton doRen = new dialogButton();
            doRen.makeB("RENAME...", rennoo, fool.cx.orange);
            dialogButton export_ = new dialogButton();
            export_.makeB("EXPORT...", export, fool.cx.gold);


            fool.dialogFragment.setupDialog("'"+innerfilnam+"'", "OVERLAY ACTIONS","","",
                    fool.cx.darkGold, false, new dialogButton[]{delBT, doRen, export_, cancel});

            fool.baseActivity.showFragment("dia");

        }

    }


    public void selecta(Integer pos, String filenam)
    {
        int ovarcount=fileList.size();
        // Only a position within the current list is stored; anything else is logged, and the
        // adapter is refreshed in both cases.
        if (pos >= 0 && pos<ovarcount) {

            fool.prefs_str("userOverlay", (filenam));

            fool.livefragment.refreshUserOverlay();

        }
        else{
            fool.l("overlay  ERROR " + pos);
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            // The list is rebuilt each time the fragment is shown, so files added while it was
            // hidden appear.
            refreshList();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
    }

}
