/*
 * Drives the playback screen for the connected camera's clips: a three-column grid of cached
 * clips, a frame slider, and timecode, frame-count and summary labels. Camera parameter changes
 * arrive through updated(), which routes each known name to paramUp(); paramUp() only acts once
 * the fragment has first been shown. Showing the fragment requests every known parameter and
 * schedules a debounced clip-list refresh, which later runs checkClipName() to rebuild the header
 * and slider range. Tapping a clip sends PLAYBACK_LOAD, and dragging the slider sends PLAYBACK_POS
 * back to the camera.
 */
package com.belvalix.redcontrol.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.adapters.pb_adapter;
import com.belvalix.redcontrol.caches.clipCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class playbackFragment extends Fragment implements pb_adapter.ItemClickListener  {

    private ViewGroup mRootView;
    private pb_adapter adapter;
    private RecyclerView clipColleView;
    public ImageView pb_progress;
    private TextView tcLabel,clipName,frameCount,headerLabel;
    private SeekBar pb_slider;
    /**
     * Zero-based frame index of the playhead; the frame label shows it plus one.
     */
    public int curPosition=0;
    /**
     * Compared by reference in onItemClick, so tapping the clip that is already selected does not
     * send PLAYBACK_LOAD again.
     */
    public clipCache selectedClip = new clipCache();
    /**
     * Stays false until the fragment is first shown; until then paramUp ignores every update,
     * because the views have not yet been brought up to date.
     */
    boolean isLoaded=false;
    /**
     * True while the user drags the slider, so incoming PLAYBACK_POS values do not fight the
     * finger.
     */
    boolean isSliding=false;

    /**
     * Order matters: updated() processes matching names in this order, and onHiddenChanged
     * requests them in this order.
     */
    List knownParams = Arrays.asList("CLIP_NAME","MEDIA_STATUS","PLAYBACK_LENGTH","PLAYBACK_PLAY_PAUSE","PLAYBACK_POS","MEDIA_CLIP_COUNT","PLAYBACK_LOAD","CLIP_DURATION","MEDIA_CLIP_EXT_INFO","PLAYBACK_STATE","TIMECODE");

    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Clips keyed by index, copied from the camera's collection; replaced only when the counts
     * differ.
     */
    public  ConcurrentHashMap<Integer, clipCache> adata = new ConcurrentHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.square_playback, container, false);
        tcLabel = mRootView.findViewById(R.id.pb_tcLabel);
        clipName = mRootView.findViewById(R.id.pb_clipName);
        frameCount = mRootView.findViewById(R.id.pb_frameCount);
        headerLabel = mRootView.findViewById(R.id.headerLabel);

        pb_slider = mRootView.findViewById(R.id.pb_slider);
        pb_progress = mRootView.findViewById(R.id.pb_progress);
        clipColleView = mRootView.findViewById(R.id.pb_collection);
        pb_progress.setVisibility(View.INVISIBLE);
        tcLabel.setTypeface(fool.fbold);
        clipName.setTypeface(fool.fbold);
        frameCount.setTypeface(fool.fbold);
        headerLabel.setTypeface(fool.fbold);
        
        GridLayoutManager gridLayoutManager = new GridLayoutManager(fool.context, 3);
        clipColleView.setLayoutManager(gridLayoutManager);

        adata = new ConcurrentHashMap<>(fool.camUI.connectedCam.clipCollec);
        adapter = new pb_adapter(fool.context, adata);
        adapter.setClickListener(this);
        clipColleView.setAdapter(adapter);
        // The spinner stays visible until a refresh finds at least one clip.
        fool.showProgress(pb_progress);

        initSeekBar();
        return mRootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Out-of-range taps are only logged.
        if(position>=0 && position<adata.size()) {
            clipCache tC = adata.get(position);
            if(tC.can_playback) {
                curPosition = 0;
                if(selectedClip != tC){
                    selectedClip = tC;
                    fool.camUI.setRCP("PLAYBACK_LOAD",position);
                }
            }else{
                // A RECORD_CODEC value of 1 produces the message about an R3D clip under ProRes;
                // any other value swaps the two names.
                int cF = fool.camUI.getCache("RECORD_CODEC").val;
                String filedCode = "R3D";
                String camFiled = "ProRes";
                if(cF != 1){camFiled="R3D";filedCode="ProRes";}
                fool.camUI.warningBar("Unable to load "+filedCode+" clip while file format is set to "+camFiled,fool.cx.brightRed,3f);
            }
        }else{fool.l("ERROR CLIP SELECTED OUT OF RANGE ? "+position);}
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        if(!hidden){
            // Tints the spinner green while visible; the tint is cleared again when the fragment
            // is hidden.
            Drawable bg = pb_progress.getDrawable();
            bg.setColorFilter(fool.luminosityColor(fool.cx.green,2), PorterDuff.Mode.MULTIPLY);
            pb_progress.setImageDrawable(bg);
            isLoaded=true;
            for (Object knownParam : knownParams) {
                fool.camUI.getRCP((String) knownParam);
            }
            refreshClipList("APPEAR");

        }else {
            pb_progress.getDrawable().setColorFilter(null);
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    public void refreshClipList(String reason){
        // Debounces refreshes: each call cancels any pending one, so a burst of calls within 20 ms
        // runs the refresh once.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(new Runnable(){
            public void run(){
                dorefreshClipList();
            }
        }, 20);
    }

    private void dorefreshClipList() {
        // Labels are cleared and the slider hidden first; if the early returns below fire, the
        // screen stays blank.
        tcLabel.setText("");
        pb_slider.setVisibility(View.INVISIBLE);
        frameCount.setText("");
        // The camera's PLAYBACK_LOAD value is used directly as the clip index.
        int currentSelect = fool.camUI.getCache("PLAYBACK_LOAD").val;

        clipCache tC = fool.camUI.connectedCam.clipCollec.get(currentSelect);
        if(tC!=null) {
            if(!tC.clip_name.equals("")){
                clipName.setText(tC.clip_name);
            }else{
                return;
            }
        }else{return;}

        if(fool.camUI.isConnected && adata != null){

            clipColleView.smoothScrollToPosition(currentSelect);

            // Rebuilds the adapter data only when the clip count differs; same-count changes reuse
            // the existing map.
            if(adapter.mData.size() != fool.camUI.connectedCam.clipCollec.size()){
                adata = new ConcurrentHashMap<>(fool.camUI.connectedCam.clipCollec);
                adapter.mData = adata;
            }
            adapter.notifyDataSetChanged();

            if(adapter.mData.size()==0){
                fool.showProgress(pb_progress);
            }else{
                fool.hideProgress(pb_progress);
            }
            selectedClip = tC;
        }
        // Posted on fool.mainLoop rather than refreshHandler, so hiding the fragment does not
        // cancel it.
        fool.mainLoop.postDelayed(new Runnable(){
            public void run(){
                checkClipName();
            }
        }, 300);
    }

    public void checkClipName(){
        paramUp("TIMECODE");
        paramUp("PLAYBACK_LENGTH");
        paramUp("PLAYBACK_POS");
        int totalFrames=0,totalClips=0;

        // Sums frames over keys 0 to size minus one of adata.
        for(int i=0;i<adata.size();i++){
            clipCache tC = adata.get(i);
            totalClips++;
            totalFrames += fool.intfromStr(tC.num_frames);
        }
        // Derives fps by dividing the cached rate by 1001; a cached value of 24000 gives about
        // 23.976 fps.
        float fQ = (float)fool.camUI.getCache("PROJECT_FRAME_RATE").val / 1001f;
        // For example, 3000 frames at 23.976 fps gives 125 seconds, which yields "2 MIN" followed
        // by the padded remainder of 5 seconds.
        int total_sec = (int)(totalFrames/fQ);

        String FPS = fool.floatToString(fQ, 2);
        String timed = "";
        String head_txt = "";
        // Exactly 60 seconds still uses the SEC form.
        if(total_sec > 60){
            timed = total_sec/60 + " MIN " + fool.leftPadding(""+(total_sec % 60),2,"0");
        }else{
            timed = total_sec + " SEC";
        }

        timed += " @ " + FPS + " FPS";

        // With no clips the header is set to empty text.
        if(totalClips>0){
            head_txt = totalClips+" CLIPS - "+totalFrames+" FRAMES - "+timed;
        }

        headerLabel.setText(head_txt);

        pb_slider.setMax(fool.intfromStr(selectedClip.num_frames));
    }

    private void paramUp(String paramName) {
        if(!isLoaded){return;}

        if (paramName.equals("PLAYBACK_POS")) {
            if(!isSliding) {
                // The frame label shows the position plus one: position 0 with length 100 reads "1
                // / 100".
                curPosition = fool.camUI.getCache(paramName).val;

                if (fool.camUI.getCache("PLAYBACK_LENGTH").val != 0) {
                    frameCount.setText(""+(curPosition + 1)+" / "+fool.camUI.getCache("PLAYBACK_LENGTH").val);
                }else{
                    frameCount.setText("");
                }
                pb_slider.setProgress(curPosition);
            }
        } else if (paramName.equals("PLAYBACK_PLAY_PAUSE")) {
            fool.camUI.getCache(paramName).val.intValue();

        } else if (paramName.equals("PLAYBACK_LOAD")) {
            // The value is an index into adata; an unknown index does nothing.
            clipCache tC = adata.get(fool.camUI.getCache(paramName).val);
            if (tC != null) {
                refreshClipList("NEW CLIP LOADED " + tC.clip_name);
                clipName.setText(tC.clip_name);
            }
        } else if (paramName.equals("PLAYBACK_LENGTH")) {

            if(fool.camUI.getCache(paramName).val==0){
                frameCount.setText("");
                pb_slider.setVisibility(View.INVISIBLE);
            }else {
                // The slider max is the length minus one, so length 100 gives max 99. The slider
                // is shown only when the max exceeds 1, that is for three or more frames.
                pb_slider.setMax(fool.camUI.getCache(paramName).val - 1);
                if (pb_slider.getMax() > 1) {
                    pb_slider.setVisibility(View.VISIBLE);
                } else {
                    pb_slider.setVisibility(View.INVISIBLE);
                }
            }
        }else if (paramName.equals("MEDIA_CLIP_COUNT")) {
            // Both branches refresh; only the reason text differs.
            if(fool.camUI.getCache(paramName).val != adata.size()){
                refreshClipList("CLIP COUNT NG");
            }else{
                refreshClipList("CLIP COUNT OK");
            }
        }else if (paramName.equals("TIMECODE")) {

            // The cached timecode string gets ":00" appended before display.
            String tReg = fool.camUI.getCache(paramName).str+":00";
            tcLabel.setText(tReg);
        }
    }

    /**
     * Returns "playback upd" if any known parameter was in the list, otherwise "playback no".
     */
    public String updated(ArrayList<String> paramz) {


        boolean didsomethingUpdate=false;
        for (Object knownParam : knownParams) {
            if (paramz.contains(knownParam)) {
                paramUp((String) knownParam);
                didsomethingUpdate = true;
            }
        }
        String pFX = "playback no";
        if(didsomethingUpdate){
            pFX = "playback upd";
        }
        return pFX;
    }

    /**
     * Scales a fraction by the slider max, then steps back one frame when the result exceeds 1.
     * With p 0.5 and max 99: (int) 49.5 gives 49, then 48 is sent.
     */
    public void slide01touch(float p){
        int progressD = (int)((float)p * (float)pb_slider.getMax());
        if(progressD>1){progressD -=1;}
        fool.camUI.setRCP("PLAYBACK_POS",progressD);
    }

    private void initSeekBar(){
        isSliding=false;
        pb_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seicBar, int progress, boolean fromUser) {
                if(fromUser) {
                    curPosition = progress;
                    // Clamps the top end below the max: with max 99, progress 99 becomes 98 and
                    // the label reads "99 / 99".
                    if (curPosition >= pb_slider.getMax()) {
                        curPosition -= 1;
                    }
                    frameCount.setText((curPosition + 1) + " / " + pb_slider.getMax());
                    fool.camUI.setRCP("PLAYBACK_POS",curPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seicBar) {
                isSliding=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seicBar) {
                isSliding=false;
            }
        });
    }
}
