package com.belvalix.redcontrol.mains;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.menuNode;
import com.belvalix.redcontrol.caches.menuTreeCache;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.buttonSpec;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class masterbutton extends Fragment  implements updateInterface {

    private ViewGroup mRootView;

    private Runnable actionHandler, longHandler;
    private Boolean longInstant;
    private Float longDur;

    private Drawable image;
    private Bitmap bitmap;
    CopyOnWriteArrayList<String> knownParams;
    private Boolean silentParam;
    private Boolean isInNotify;
    private String labelText, valText;
    private Integer labelCol, valCol, backCol;
    private Boolean useSmallImage, useBitmap, noAction;

    private float imageAlpha;

    public int menuType, menuNode,menuNodeID;
    public Long butID, unik;
    //parent button
    public buttonSpec refButton;

    public String id;
    public String invisibID;
    public int tintColor;
    public boolean isSquare;
    public float lastCanvasW;
    public int isSDQ;

    public int mode;

    paramCache cached;
    Boolean hasParams;

    private int sizeMax, longColor;

    int paddingDp,multadd, overrideColor,sizeOverride;
    float masterBbaseAlpha;

    menuNode menuNodeRef;

    private ImageView mbFullImage;
    private canvasImageMaker mbCanvas;

    private ConstraintLayout masterB;


    public int b_pos_local;
    boolean neutralizeDouble, touchEnded, touchedDown,swipeonleft;
    ArrayList<Integer> KES;
    Point touchPoint, lastDragLoc;
    float dis;
    int lastSent;
    Long timeswipe,  lastTimeDrag;

    void touchDragINOUT(MotionEvent event){
        // Drags do nothing while the app is locked.
        if (fool.prefs_getBool("locked")){
            return;
        }
        Point newP = new Point((int)event.getX(),(int)event.getY());
        Point dP = new Point(newP.x-touchPoint.x,newP.y-touchPoint.y);
        String paramI="xx";
        //AUDIO SWIPE
        if(id.equals("APP_AUDIOVU")){
            String source="";
            // When AUDIO_SOURCE is neither 1 nor 2, source stays empty and the param id has a
            // double underscore.
            if(fool.camUI.getCache("AUDIO_SOURCE").val==1){
                source="INTERNAL";
            }else if(fool.camUI.getCache("AUDIO_SOURCE").val==2){
                source="EXTERNAL";
            }
            if(swipeonleft){
                paramI="AUDIO_"+source+"_LEFT_GAIN";
            }else{
                paramI="AUDIO_"+source+"_RIGHT_GAIN";
            }
        }
        if (id.equals("FOCUS_DRAG") || id.equals("IRIS_DRAG")){
            if (id.equals("FOCUS_DRAG")){
                paramI = "HAND_CONTROLLER_FOCUS_POS";
            }
            if (id.equals("IRIS_DRAG")){
                paramI = "HAND_CONTROLLER_IRIS_POS";
            }
            HCdrag(paramI,newP);
            return;
        }

        //ANGLE/SHUTTER SWIPE
        if (id.equals("APP_ANGLE")){
            // Angle swipes are ignored while SHUTTER_DISPLAY_MODE is 0.
            int pval = fool.camUI.getCache("SHUTTER_DISPLAY_MODE").val;
            if(pval==0){
                return;
            }
        }

        //right or up swipes increase, left or down swipes decrease
        if(dP.x>dis || dP.y<-dis){
            // Use is the swipe length in whole multiples of dis, so a 45 px move with dis at 20
            // asks for 2 steps. A rightward move is checked before an upward one when both pass
            // the threshold.
            float use = (int)(dP.x>dis ? dP.x/dis : Math.abs(dP.y/dis));
            // The anchor moves to the current point so the next event measures only new travel;
            // without it the same distance would fire again on every move event.
            touchPoint = newP;
            if( handleSwipe(true,(int)use,paramI)) {
                masterB.setBackgroundColor(fool.cx.darkfoolGray015);
            }else{
                resetButton("NO SWIPE", false);
            }
        }else if(dP.x<-dis || dP.y>dis){
            float use = (int)(dP.y>dis ? dP.y/dis : Math.abs(dP.x/dis));
            touchPoint = newP;
            if( handleSwipe(false,(int)use,paramI)) {
                masterB.setBackgroundColor(fool.cx.darkfoolGray015);
            }else{
                resetButton("NO SWIPE 2", false);
            }
        }
    }

    void buttonAction(Point endPoint){
        // An action fires only if this touch went down and was not already consumed.
        if (!touchedDown||touchEnded){resetButton("short nope");return;}
        resetButton("short up");


        if (hasParams) {
            if (!cached.is_enabled || !cached.is_supported) {
                return;
            }
            if (fool.prefs_getBool("locked")) {
                fool.topfragment.flashLock();
                return;
            }
        }


        fool.tick();
        // For 1.5 s after a tap, a double tap is ignored.
        neutralizeDouble = true;
        fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    neutralizeDouble = false;
                }
            }, 1500);

        if (!noAction) {
            if(actionHandler != null){
                actionHandler.run();
                touchEnded = true;
                return;
            }
            // With no list entries and no string or int editing, there is nothing to open.
            if(hasParams && cached.listDict.size()==0 && !cached.canEditStr && !cached.canEditInt) {
                fool.l("BLOCKED EDITOR CANNOT EDIT !!!!"+cached.id);
                return;
            }
            if (menuType == 0) {
                menuTreeCache mtc = fool.camUI.connectedCam.menuTreeCollect.get(menuNodeID);
                // For XMENU_ ids, autoTop(705) is called before the menu is looked up.
                if (invisibID.startsWith("XMENU_")){
                    fool.camUI.autoTop(705);
                }
                menuNode menunode = fool.camUI.connectedCam.menuNodeCollect.get(menuNode);
                if(menunode != null && menunode.is_enabled && menunode.is_supported) {
                    fool.camUI.curMenu = menuNodeID;
                    fool.camUI.populateMenu(false);
                } else {
                    fool.camUI.refreshButtons("MENU NOP");
                }
            }else if(menuType == 1){
                fool.camUI.setRCP(menuNodeRef.id,menuNodeRef.action_value.intValue());
            }else if(hasParams&&!(cached.id.equals("PROJECT_FRAME_RATE")&&fool.topMode != 705)){
                //already checked if supported and enabled and checked if locked
                fool.camUI.openEditor(knownParams.get(0));
            }else{
                fool.camUI.backFromButton(id);
            }
        }

    }

    private void onDoubleClick() {
        resetButton("double tap");
        touchEnded = true;
        touchedDown = false;
        // Button ids at or above 910000000 never get a double tap action.
        if (neutralizeDouble || fool.notifFragment.isVisible() || butID >= 910000000) {
            return;
        }

        boolean useCustom = false;
        // A custom action is used when the stored choice is user-selectable, or when its sort list
        // has an entry containing FOOL.
        if (fool.customBprefs.containsKey("" + butID)) {
            if (fool.appButtonsAll.containsKey(fool.customBprefs.get("" + butID))) {
                if (!fool.appButtonsAll.get(fool.customBprefs.get("" + butID)).userSelectable) {
                    for (String x : fool.appButtonsAll.get(fool.customBprefs.get("" + butID)).sort) {
                        if (x.contains("FOOL")) {
                            useCustom = true;
                            break;
                        }
                    }
                } else {
                    useCustom = true;
                }
            }
        }

        // In subMode 7037, only button ids starting with 8 may open the custom action.
        if (fool.subMode==7037 && !(butID+"").startsWith("8")){
            useCustom = false;
        }
        if (fool.prefs_getBool("locked")){useCustom=false;}
        if(useCustom||id.equals("APP_ASSIGN")){
            fool.camUI.openCustom(butID);
            return;
        }

        if (fool.prefs_getBool("locked")){
            // The current status color is saved so it can be restored after the 250 ms lock flash.
            // This cast requires the status background to be a ColorDrawable.
            final int x = ((ColorDrawable) fool.topfragment.topstatus.getBackground()).getColor();
            //red notify here that we locked
            fool.topfragment.topstatus.setBackgroundColor(fool.camUI.accentC);
            fool.topfragment.flashLock();
            fool.mainLoop.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fool.topfragment.topstatus.setBackgroundColor(x);
                }
            }, 250);
            return;
        }

        if(actionHandler != null) {
            actionHandler.run();
            actionHandler.run();
            touchEnded = true;
            return;
        }
    }

    boolean handleSwipe(boolean up,int mult_add,String paramI){

        if(!touchEnded) {
            //timeout
            long timecheck = (System.currentTimeMillis() - timeswipe);

            // Swipes within 200 ms of the last accepted one are not applied. Their step counts
            // pile up in multadd and are added to the next accepted swipe. A lone single step with
            // nothing pending and dis above 8 is dropped instead.
            if (timecheck < 200) {
                //accumulate steps of swipes that come too fast
                if (mult_add != 1 || multadd != 0 || !(dis > 8)) {
                    multadd += mult_add;
                }
                return false;
            }

            // LENS_M ids of length 7 or 8 run the long handler instead of stepping a value.
            if (id.contains("LENS_M")&&(id.length()==7||id.length()==8)){
                resetButton("LENS MARKER");
                touchedDown = false;
                touchEnded =true;
                if(longHandler != null){
                    longHandler.run();
                }
                return false;
            }

            timeswipe = System.currentTimeMillis();
            paramCache pp = cached;
            if (!paramI.equals("xx")){
                pp = fool.camUI.getCache(paramI);
            }
            if(pp.id.equals("PROJECT_FRAME_RATE")){
                return false;
            }
            ArrayList<listItem> dict = pp.listDict;
            //no swipe for int params with fewer than 2 choices
            if(dict.size()<2&&pp.send.equals("int")){
                return false;
            }

            if("RECORD_FORMAT".contains(pp.id)){
                return false;
            }

            resetButton("OK SWIPE ", false);
            touchedDown = false;

            //BOOL PARAMS AS BUTTONS
            if(pp.id.contains("_ENABLE")){
                // Params with _ENABLE in their id flip between 0 and 1 on any swipe direction.
                int vto = 1-pp.val;
                fool.camUI.setRCP(pp.id,vto);
                return true;
            }
            if (pp.is_enabled&&pp.is_supported&&(Arrays.asList(new String[]{"ISO", "R3D_QUALITY",
                    "EXPOSURE_DISPLAY", "EXPOSURE_ANGLE", "EXPOSURE_INTEGRATION_TIME", "APERTURE", "COLOR_TEMPERATURE",
                    "TINT", "EXPOSURE_ADJUST", "CDL_OFFSET_BLUE", "CDL_OFFSET_GREEN", "CDL_OFFSET_RED",
                    "CDL_POWER_BLUE", "CDL_POWER_GREEN", "CDL_POWER_RED", "CDL_SATURATION", "CDL_SLOPE_BLUE",
                    "CDL_SLOPE_GREEN", "CDL_SLOPE_RED"}).contains(pp.id) || dict.size() >= 2)) {
                if("APERTURE".equals(pp.id)){
                    // The swipe direction is reversed for APERTURE.
                    up = !up;
                }
                // A two-entry int list whose numbers sum to 1 is treated as an on/off pair and
                // flipped, whatever the swipe direction.
                if(dict.size()==2&&pp.send.equals("int")){
                    int tot = 0;
                    for(listItem l:dict){
                        tot +=l.num;
                    }
                    if (tot==1){
                        int s = 1-pp.val;
                        fool.camUI.setRCP(pp.id,s);
                        return true;
                    }
                }else{
                    // The drag needed per step is the view width divided by half the list size, in
                    // dp, with a floor of 5. For example, 1080 px wide, 12 items and density 3
                    // give 1080 / 6 / 3 = 60. dis is only ever lowered here, never raised.
                    float divisor = (float) (dict.size() / 2.0f);
                    float dragNeed = mRootView.getWidth()/divisor;
                    dragNeed /= fool.displayDensity;
                    if (dragNeed<5){
                        dragNeed=5;
                    }
                    if(dragNeed<dis){
                        dis = dragNeed;
                    }

                    //number based lists
                    if(KES.size()==0){
                        for(listItem l:dict){
                            KES.add(l.num);
                        }
                        Collections.sort(KES);
                    }
                    int st = pp.val;
                    int stepPos = -1;
                    int pos = 0;
                    for(int i:KES){
                        if(i==st){
                            stepPos = pos;
                            break;
                        }
                        pos+=1;
                    }

                    // The background turns red when the current value sits at either end of the
                    // list or is not in it.
                    if(stepPos==0 || stepPos==KES.size()-1 || stepPos== -1){
                        masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed,0.5f));
                    }else{
                        masterB.setBackgroundColor(fool.cx.darkfoolGray015);
                    }
                    // Pending and new steps are combined. Totals above 8 are doubled, then capped
                    // at a tenth of the list size, so a 30 item list moves at most 3 entries per
                    // swipe.
                    int addMult = mult_add+multadd;
                    if(stepPos!=-1) {
                        if (addMult > 8) {
                            addMult *= 2;
                        }
                        if (addMult > (int) (KES.size() / 10)) {
                            addMult = (int) (KES.size() / 10);
                        }

                        if (up) {
                            // The step shrinks until the target index stays inside the list.
                            while(true){
                                if(stepPos+addMult > KES.size()-1 && addMult > 0){
                                    addMult -=1;
                                }else{
                                    break;
                                }
                            }
                            if (stepPos < KES.size() - 1) {
                                fool.camUI.setRCP(pp.id, KES.get(stepPos + addMult));
                                fool.tick();
                            }
                        } else if (stepPos > 0) {
                            // The step shrinks until the target index is not below 0.
                            while(true){
                                if(stepPos-addMult < 0 && addMult > 0){
                                    addMult -=1;
                                }else{
                                    break;
                                }
                            }
                            fool.camUI.setRCP(pp.id, KES.get(stepPos - addMult));
                            fool.tick();
                        }
                        // The pending count is cleared only when the current value was found in
                        // the list.
                        multadd = 0;
                    }
                    return true;
                }
            }
        }
        return true;
    }

    void HCdrag(String pid,Point newp){

        touchedDown = false;

        long timecheck = (System.currentTimeMillis() - lastTimeDrag);
        // Drag events closer than 25 ms apart are ignored. This also keeps timecheck above zero
        // for the speed division below.
        if(timecheck<25){
            return;
        }
        lastTimeDrag = System.currentTimeMillis();
        int dx =newp.x-lastDragLoc.x;
        int dy =newp.y-lastDragLoc.y;
        lastDragLoc = newp;

        float spdpt =0;
        // Only the dominant axis counts. Up is positive. The axis that does not match the screen
        // orientation is doubled.
        if(Math.abs(dx)>Math.abs(dy)) {
            int subval = dx;
            if (!fool.isHoriz){
                subval *= 2;
            }
            spdpt = subval*1000.0f/timecheck;
        }else{
            int subval = dy;
            if (fool.isHoriz){
                subval *= -2;
            }else{
                subval *= -1;
            }
            spdpt =  subval*1000.0f/timecheck;
        }
        int sign = 1;
        if ((int) spdpt < 0) {
            sign = -1;
        }
        // The change grows with the square of the drag speed and keeps its sign. For example, 20
        // px in 50 ms is 400 px/s, which adds 400 * 400 / 2000 = 80.
        float addmedown = spdpt*spdpt/2000.0f* sign;

        int valtosend = lastSent+(int)addmedown;
        // The sent value is clamped to 1..65535, and the background goes red at either limit.
        if (valtosend > 65535) {
            masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed, 0.5f));
            valtosend = 65535;
        } else if (valtosend < 1) {
            masterB.setBackgroundColor(fool.luminosityColor(fool.cx.deepRed, 0.5f));
            valtosend = 1;
        } else {
            masterB.setBackgroundColor(fool.darkfool(Math.abs(addmedown / 1000)));
        }

        // lastSent is the base for the next drag step, so it holds the clamped value.
        lastSent=valtosend;
        fool.camUI.setRCP(pid,valtosend);

    }

    private void prep(){

            try {

                actionHandler = null;
                longHandler = null;
                longInstant = false;
                longColor = fool.cx.deepRed;
                longDur = 3f;
                menuNodeRef = new menuNode();

                noAction = false;
                masterBbaseAlpha = 1f;

                id = refButton.returnID(b_pos_local);

                // A different unikId means a new button is shown here. The full reset runs only
                // then; otherwise the id stored in invisibID is reused.
                if (!unik.equals(refButton.unikId)) {
                    //reset canvas on new button

                    knownParams.clear();
                    lastCanvasW = -100;
                    mbCanvas.Mode ="";
                    cached = new paramCache();
                    sizeOverride = 0;
                    invisibID = id;
                    unik = refButton.unikId;
                    // The visibility change is posted to the main loop so that both views change
                    // there.
                    fool.mainLoop.post(new Runnable() {
                        @Override
                        public void run() {
                            mbFullImage.setVisibility(View.INVISIBLE);
                            mbCanvas.setVisibility(View.INVISIBLE);
                        }
                    });

                    tintColor = fool.cx.clear;
                    image = ContextCompat.getDrawable(fool.context, R.drawable.clear);
                    bitmap = BitmapFactory.decodeResource(fool.context.getResources(), R.drawable.clear);

                    mode = refButton.returnMode(b_pos_local);
                    butID = refButton.unikId;
                    menuNodeID = -1;
                    menuNode = -1;
                    menuType = -1;
                    silentParam = false;
                    isInNotify = false;

                    isSquare = true;
                    // isSDQ starts as the count of ids on the parent button. A count of 0 is
                    // treated as 1 and 5 as 3. Layouts of 2, and certain positions in layouts of 3
                    // and 5, are not square.
                    isSDQ = refButton.IDs.size();
                    if (isSDQ == 0) {
                        isSDQ = 1;
                    }
                    if (isSDQ == 2) {
                        isSquare = false;
                    } else if (isSDQ == 3) {
                        if (b_pos_local == 0) {
                            isSquare = false;
                        }
                    } else if (isSDQ == 5) {
                        isSDQ = 3;
                        if (b_pos_local == 2) {
                            isSquare = false;
                        }
                    }

                    setupNewTouch();

                } else {
                    id = invisibID;
                    mode = refButton.returnMode(b_pos_local);
                }

                labelText = "";
                valText = "";
                hasParams = false;
                paddingDp = 2;
                useBitmap = false;
                useSmallImage = false;
                imageAlpha = 1f;
                labelCol = fool.cx.gray;
                valCol = fool.cx.darkfool50p;
                backCol = fool.cx.pinkclear;
                overrideColor = fool.cx.pinkclear;

                // Prefixes are stripped in this order: NOT_ marks a notify button, MX_RCP_ becomes
                // RCP_, and XMENU_ becomes MENU_.
                if (id.startsWith("NOT_")) {
                    isInNotify = true;
                    id = id.substring(4);

                }

                if (id.startsWith("MX_RCP_")) {
                    id = id.substring(3);
                }

                if (id.startsWith("XMENU_")) {
                    id = id.substring(1);
                }

                if(id.equals("")){
                    backCol = fool.cx.clear;
                }

                sizeMax = 0;


            } catch (Exception x) {

                fool.l("PREP CRASH " + x.getMessage());


            }
    }

}
