package com.belvalix.redcontrol.mains;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.belvalix.redcontrol.UIblocks.canvasImageMaker;
import com.belvalix.redcontrol.UIblocks.multiB;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;
import com.belvalix.redcontrol.tools.updateInterface;
import java.util.ArrayList;

/**
 * Fragment that renders one button from cached parameters, choosing a layout by mode and placing
 * label and value text into up to four shared TextViews.
 */
public class masterbutton  extends Fragment implements updateInterface {

    //IDs and basic settings

    public String id,invisibID;
    public Long butID;
    paramCache cached;
    private Runnable actionHandler,longHandler;

    //Size and style mode changes what shows up
    public int mode, isSDQ;
    int sizeOverride;

    //components
    private TextView label,mbVariable_01,mbVariable_02,mbVariable_03,mbVariable_04;
    private ImageView mbFullImage;

    private ArrayList<TextView> valLabels;
    private canvasImageMaker mbCanvas;
    private ConstraintLayout masterB;

    //current info
    private Drawable image;
    private String labelText, valText;
    private Integer labelCol, valCol, backCol;
    private float imageAlpha;
    float masterBbaseAlpha;
    public float lastCanvasW;
    private Boolean useBitmap, useSmallImage, noAction;
    private Bitmap bitmap;
    private boolean redraw;

    //multibutton linking stuff
    public multiB parMulti;
    public int b_pos_local;
    private int sizeMax;
    int paddingDp;

    int overrideColor;

    public boolean saveBitMapCustom;

    /**
     * Builds the visible state: all four value slots start hidden, so only the slots the chosen
     * mode fills in setupMode become visible again.
     */
    private void finishButton() {
        mbVariable_01.setVisibility(View.INVISIBLE);
        mbVariable_02.setVisibility(View.INVISIBLE);
        mbVariable_03.setVisibility(View.INVISIBLE);
        mbVariable_04.setVisibility(View.INVISIBLE);

        // IDs above 910000000 get white labels here and, further down, a do-nothing click action
        // with no long-press handler.
        if(butID > 910000000){labelCol = fool.cx.whit;}

        try {

            // The 19-character prefix is dropped, so "RCP_GIO_SCOPE_ZONE_3" gives scopeID 3. A
            // non-numeric suffix throws and is logged by the catch below, leaving the button
            // unchanged.
            if(id.startsWith("RCP_GIO_SCOPE_ZONE_")){
            int scopeID = new Integer(fool.dropFirst(id,19));
                // Only 0 to 16 are accepted; larger IDs skip the zone styling entirely.
                if(scopeID<17) {
                    int col = fool.cx.gioCols[scopeID];
                    backCol=fool.cx.blak;
                    // "ON" swaps the colors: zone color as background with black text. Otherwise
                    // the background gets a shade scaled by scopeID/16 (zone 8 gives 0.5) and the
                    // text takes the zone color.
                    if(valText.equals("ON")){overrideColor=fool.cx.blak;backCol=col;}else{
                        backCol=fool.darkfool((float) scopeID / 16);
                        overrideColor = col;
                    }
                    labelText="";
                    // The zone shows a one-based number, so zone 0 displays "1". The label is
                    // cleared and mode 10 forces the background-colored, value-only layout.
                    valText=  "" + (scopeID + 1);
                    mode=10;
                }
            }

        } catch (Exception e) {
            fool.l("GIO EXCEPT "+id+" "+e.getMessage());
        }

        // setupMode may replace label and rebuilds valLabels, so the styling below must come after
        // it.
        setupMode();

        label.setText(labelText);
        label.setTextColor(labelCol);
        label.setAutoSizeTextTypeUniformWithConfiguration(1, 200, 1,TypedValue.COMPLEX_UNIT_SP);
        label.setVisibility(View.VISIBLE);
        // This overrides the black overlay set in setupMode; the noAction, high-ID and MX_
        // branches below can override it again.
        masterB.setBackgroundColor(backCol);

        for(TextView t: valLabels){
                // A sizeMax of 0 means unset and falls back to 200sp.
                if(sizeMax==0){sizeMax=200;}

                int mi = sizeOverride;
                // With an override, the range becomes override-1 to override, so text autosizes
                // only within a one-sp band. Without one, the minimum is 8sp.
                if(sizeOverride!=0){sizeMax=sizeOverride;mi--;}else{mi=8;}
                // Autosize requires min < max; for example an override of 5 after a smaller
                // sizeMax still leaves the max at least one above the min.
                if(sizeMax<mi){sizeMax=mi+1;}
                try {
                    t.setAutoSizeTextTypeUniformWithConfiguration(mi, sizeMax, 1, TypedValue.COMPLEX_UNIT_SP);
                }catch(Exception e){
                    fool.l("resize text error"+ e.getMessage());
                }
                // pinkclear means no override color is set; any other value wins over valCol for
                // every value line.
                if(overrideColor!= fool.cx.pinkclear){
                    t.setTextColor(overrideColor);
                }else{
                    t.setTextColor(valCol);
                }
                t.setVisibility(View.VISIBLE);
        }

        if(noAction){
            masterB.setBackgroundColor(fool.cx.darkfoolGray005);
        }

        //Special Red Green Blue colors
        if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("RED")) || labelText.toUpperCase().equals("RED")
                || id.endsWith("_RED")){
            label.setTextColor(fool.cx.deepRed);
        }else if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("GREEN")) || labelText.toUpperCase().equals("GREEN")
                || id.endsWith("_GREEN")){
            label.setTextColor(fool.cx.green);
        }else if( (labelText.toUpperCase().contains("CDL")&&labelText.toUpperCase().contains("BLUE")) || labelText.toUpperCase().equals("BLUE")
                ||id.endsWith("_BLUE")){
            label.setTextColor(fool.cx.lightblue);
        }

        if(butID > 910000000 ){
            actionHandler = new Runnable() {
                @Override
                public void run() {}
            };
            longHandler = null;
            // Only the neutral backgrounds are replaced on high-ID buttons; explicit colors are
            // kept.
            if(backCol==fool.cx.pinkclear || backCol==fool.cx.darkfoolGray004 ){masterB.setBackgroundColor(fool.cx.darkfoolGray005);}
        }

        // Only applies in top mode 705, and zone buttons keep their own colors.
        if(invisibID.startsWith("MX_")&& fool.topMode == 705){
            if(!id.contains("GIO_SCOPE_ZONE")) {
                masterB.setBackgroundColor(fool.c_alpha(fool.cx.deeperBlue, 0.45f));
            }
        }

        // While a canvas redraw is still pending, the parent notification is deferred until the
        // delayed setup("redraw") pass runs and redraw is false.
        if(saveBitMapCustom && !redraw){
            saveBitMapCustom=false;
            parMulti.childSet(b_pos_local);
        }

    }

    /**
     * Picks the view arrangement for the current mode. Modes not listed leave every slot hidden
     * except the freshly created detached label.
     */
    private void setupMode(){
        redraw=false;
        mbFullImage.setAlpha(imageAlpha);
        masterB.setBackgroundColor(fool.cx.black_overlay);

        masterB.setAlpha(masterBbaseAlpha);

        // Value text is upper-cased only for non-editable parameters with no length limits, and
        // only when it carries no unit suffix or f-number, so "f/2.8" and " dB" keep their case.
        if(!cached.canEditStr&&!valText.endsWith(" dB")&&!valText.endsWith(" Mb")&&!valText.endsWith(" kb")&&
                !valText.endsWith(" Gb")&&cached.max_len+cached.min_len==0&&!valText.startsWith("f/")){
                    valText=valText.toUpperCase();
        }

        if(!id.equals("IRIS_DRAG")){labelText=labelText.toUpperCase();}

        // A fresh, unattached TextView is used so label styling is harmless in modes that show no
        // label. Modes with a label slot reassign it below.
        label = new TextView(fool.context);
        valLabels = new ArrayList<TextView>();
        // Each newline-separated part goes to its own slot. The number of parts picks the
        // arrangement, and the final else branches need at least 3 or 4 parts or indexing throws.
        String[] splitFormat = valText.split("\n");
        int splits = splitFormat.length;
        switch(mode){
            case 1://image only
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                break;
            case 2://image with label on top
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                setCons(mbVariable_01,"quarter1");
                mbVariable_01.setVisibility(View.VISIBLE);
                mbVariable_01.setText(labelText);
                mbVariable_01.setTextColor(labelCol);
                break;
            case 3://image with value over it
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbFullImage.setVisibility(View.VISIBLE);
                mbCanvas.setVisibility(View.INVISIBLE);
                setCons(mbVariable_01,"full");
                valLabels.add(mbVariable_01);
                mbVariable_01.setText(valText);
                break;
            case 20:
                // isSDQ below 2 uses the stacked label-plus-values layouts. At 2 or above, the
                // label and full value share two halves.
                if(isSDQ<2) {
                    if (splits == 1) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "bottom3quart");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        mbVariable_02.setText(valText);
                    } else if (splits == 2) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "third1_low");
                        setCons(mbVariable_03, "third2_low");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        mbVariable_02.setText(splitFormat[0]);
                        mbVariable_03.setText(splitFormat[1]);
                    } else {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "quarter2");
                        setCons(mbVariable_03, "quarter3");
                        setCons(mbVariable_04, "quarter4");
                        label = mbVariable_01;
                        label.setText(labelText);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        valLabels.add(mbVariable_04);
                        mbVariable_02.setText(splitFormat[0]);
                        mbVariable_03.setText(splitFormat[1]);
                        mbVariable_04.setText(splitFormat[2]);
                    }
                }else{
                    setCons(mbVariable_01,"topHalf");
                    setCons(mbVariable_02,"bottomHalf");
                    label = mbVariable_01;
                    label.setText(labelText);
                    valLabels.add(mbVariable_02);
                    mbVariable_02.setText(valText);
                }
                break;
            case 10://-- bg colored
                // When isSDQ is 2, only one or two lines show; any third line is ignored.
                if(isSDQ==2){
                    if(splits==1){
                        setCons(mbVariable_01,"full");
                        valLabels.add(mbVariable_01);
                        mbVariable_01.setText(valText);
                    }else {
                        setCons(mbVariable_01,"topHalf");
                        setCons(mbVariable_02,"bottomHalf");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                    }
                }else {
                    if (splits == 1) {
                        setCons(mbVariable_01, "full");
                        valLabels.add(mbVariable_01);
                        mbVariable_01.setText(valText);
                    } else if (splits == 2) {
                        setCons(mbVariable_01, "thirdTopMid");
                        setCons(mbVariable_02, "thirdBotMid");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                    } else if (splits == 3) {
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "centerHalf");
                        setCons(mbVariable_03, "quarter4");
                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                        mbVariable_03.setText(splitFormat[2]);
                    }else{
                        setCons(mbVariable_01, "quarter1");
                        setCons(mbVariable_02, "quarter2");
                        setCons(mbVariable_03, "quarter3");
                        setCons(mbVariable_04, "quarter4");

                        valLabels.add(mbVariable_01);
                        valLabels.add(mbVariable_02);
                        valLabels.add(mbVariable_03);
                        valLabels.add(mbVariable_04);

                        mbVariable_01.setText(splitFormat[0]);
                        mbVariable_02.setText(splitFormat[1]);
                        mbVariable_03.setText(splitFormat[2]);
                        mbVariable_04.setText(splitFormat[3]);
                    }
                }
                break;
            case 30: //menu icon used

                setConsImage(mbFullImage,"menuIcon");
                mbFullImage.setImageDrawable(image);
                mbFullImage.setVisibility(View.VISIBLE);
                // With more than 3 lines, no text slot is filled and only the icon shows.
                if(splits==1){
                    setCons(mbVariable_01,"topHalf");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                }else if(splits==2){
                    setCons(mbVariable_01,"menuTop");
                    setCons(mbVariable_02,"menuBottom");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                }else if(splits ==3 ){
                    setCons(mbVariable_01,"quarter1");
                    setCons(mbVariable_02,"quarter2");
                    setCons(mbVariable_03,"quarter3");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    valLabels.add(mbVariable_03);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                    mbVariable_03.setText(splitFormat[2]);
                }

                break;
            case 31:
                // As in mode 30, four or more lines leave all text slots empty.
                if(splits==1){
                    setCons(mbVariable_01,"full");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                }else if(splits==2){
                    setCons(mbVariable_01,"topAnces");
                    setCons(mbVariable_02,"bottomAnces");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                }else if(splits ==3 ){
                    setCons(mbVariable_01,"quarter1");
                    setCons(mbVariable_02,"quarter2");
                    setCons(mbVariable_03,"quarter3");
                    valLabels.add(mbVariable_01);
                    valLabels.add(mbVariable_02);
                    valLabels.add(mbVariable_03);
                    mbVariable_01.setText(splitFormat[0]);
                    mbVariable_02.setText(splitFormat[1]);
                    mbVariable_03.setText(splitFormat[2]);
                }
                break;
            case 9://bitmap main
                setConsImage(mbFullImage,"full");

                if(useBitmap){
                    mbFullImage.setImageBitmap(bitmap);
                }else{
                    mbFullImage.setImageDrawable(image);
                }
                mbCanvas.setVisibility(View.INVISIBLE);
                mbFullImage.setVisibility(View.VISIBLE);
                setCons(mbVariable_03,"quarter4");
                mbVariable_03.setVisibility(View.VISIBLE);
                mbVariable_03.setText(labelText);
                mbVariable_03.setTextColor(labelCol);

                break;
            case 6://canvas

                // The canvas stays transparent until its width matches the width from the previous
                // pass. If the width changed, setup reruns after 100ms and records the new width,
                // so content is never shown at a stale size.
                mbCanvas.setAlpha(0f);
                mbCanvas.setVisibility(View.VISIBLE);
                mbCanvas.redraw();
                if(mbCanvas.w!=lastCanvasW){
                    redraw=true;
                    fool.mainLoop.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setup("redraw");
                            lastCanvasW=mbCanvas.w;
                        }
                    },100);
                }else{
                    mbCanvas.setAlpha(1.0f);
                }

                setCons(mbVariable_01,"quarter1");
                mbVariable_01.setVisibility(View.VISIBLE);
                mbVariable_01.setText(labelText);
                mbVariable_01.setTextColor(labelCol);
                break;

            case 21:
                    setCons(mbVariable_01,"full");
                    setCons(mbVariable_02,"quarter4");
                    valLabels.add(mbVariable_01);
                    mbVariable_01.setText(valText);
                    label=mbVariable_02;
                    label.setText(labelText);
                break;

            case 5://canvas without label

                    mbCanvas.setAlpha(0f);
                    mbCanvas.setVisibility(View.VISIBLE);
                    mbCanvas.redraw();
                    if(mbCanvas.w!=lastCanvasW){
                        redraw=true;
                        fool.mainLoop.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setup("redraw");
                                lastCanvasW=mbCanvas.w;
                            }
                        },100);
                    }else{
                        mbCanvas.setAlpha(1.0f);
                    }
                break;
        }


        //pad the image, or inset the canvas by the same amount
        if(mbFullImage.getVisibility()==View.VISIBLE || mbCanvas.getVisibility()==View.VISIBLE){

            // Small images force 25dp padding, and that value persists in paddingDp for later
            // passes.
            if(useSmallImage && mbFullImage.getVisibility()==View.VISIBLE){paddingDp=25;}
            ViewGroup.MarginLayoutParams lp;
            // Converts dp to pixels: 10dp at density 2.5 gives 25px.
            int newP = (int) (paddingDp*fool.displayDensity);
            if(mbFullImage.getVisibility()==View.VISIBLE){
                mbFullImage.setPadding(newP,newP,newP,newP);
            }else{
                // The canvas is inset with margins instead of padding so its drawing area itself
                // shrinks.
                int margin = (int) (paddingDp*fool.displayDensity);
                lp = (ViewGroup.MarginLayoutParams) mbCanvas.getLayoutParams();
                lp.setMargins(margin,margin,margin,margin);
            }
        }
    }

}
