/*
 * Draws one of many small camera-status graphics on an Android View, chosen by the Mode string in
 * onDraw: power and battery icons, a shutter-angle disc, audio level meters, clip and luminance
 * histograms, a lens rack curve, a gyro level, frame guides, a tally border, autofocus and magnify
 * boxes, and hand-controller focus and iris gauges. Callers set Mode, w, h and the other public
 * fields, then call redraw. redraw compares a key built from current cache values with checkS,
 * which the power and shutter drawers store while drawing, and skips invalidate when they match.
 * Each drawer reads live state through fool.camUI caches and connectedCam. Some write the
 * rectangles they compute back to fool.livefragment fields or to focusBox.relativeRect.
 */
package com.belvalix.redcontrol.UIblocks;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

import com.belvalix.redcontrol.caches.audioVuCache;
import com.belvalix.redcontrol.caches.focusBox;
import com.belvalix.redcontrol.caches.histoCache;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no bitmap: every onDraw rebuilds its Paint and Path objects from the public fields and the
 * current cache values.
 */
public class canvasImageMaker extends View{
    /**
     * Picks the drawer that onDraw calls. The empty string draws nothing, and a name with no
     * matching case also draws nothing.
     */
    public String Mode = "";
    /**
     * Drawing size in pixels, supplied by the caller. The drawers scale every coordinate from
     * these fields rather than from the View's measured size, so they must be set before redraw.
     */
    public int w = 0,h = 0;
    /**
     * Has two uses. For the battery icon it is the power-input index appended to the POWER_IN_*
     * cache names. For the camera histogram it is the display style: 0, 2 and 3 draw from a centre
     * line, 1 draws stroked outlines and 4 draws filled areas up from the bottom.
     */
    public int mode = 0;

    /**
     * Read only by deviceBattery. When true, the bar moves down by half the width and the
     * percentage baseline uses the full width instead of half.
     */
    public boolean isSquare = false;
    /**
     * isDQ set to 1 lets deviceBattery print the percentage. angle is the shutter angle in
     * thousandths of a degree, so 180000 draws a 180° sector.
     */
    public int isDQ = 1,angle = 0;
    /**
     * A value of 1 forces the regular histogram. A value of 2 selects the zone view when histo.gio
     * has more than one entry. Any other value leaves the choice to histo.types having length 2.
     */
    public int histoforce = 0;
    /**
     * When true, every zone bar in the zone histogram is filled with its own colour, regardless of
     * its GIO_SCOPE_ZONE_i cache value.
     */
    public boolean foolcolorGio = false;
    /**
     * Key of the state that was last drawn. Only createACImage, createBatImage and
     * createAngleShutterImage assign it, and checker compares against it.
     */
    private String checkS = "";

    /**
     * Skips the invalidate when checker reports that the visible state equals the last drawn one.
     * This avoids a repaint on every cache poll.
     */
    public void redraw(){
        if(checker()){return;}
        invalidate();
    }
    /**
     * Builds the same key that the matching drawer stores in checkS and returns true when the two
     * are equal. Every other mode never assigns checkS, so its key, which begins with its own mode
     * name, never matches and always leads to a repaint.
     */
    private boolean checker(){
        String gg = Mode+w+h;
        switch (Mode){
            case"createBatImage":
                int k = this.mode;
                // These four reads must stay identical to the ones in createBatImage. Otherwise
                // the key would never equal the stored one, or it would hide a real change.
                boolean pp = fool.camUI.getCache("POWER_IN_PRESENT_"+k).val==1;
                boolean vl = fool.camUI.getCache("POWER_IN_VALID_"+k).val==1;
                int per = fool.camUI.getCache("POWER_IN_PERCENT_"+k).val;
                boolean use =fool.camUI.getCache("POWER_IN_ACTIVE").val==k;
                // The concatenation order must match the checkS assignment in createBatImage
                // character for character. For example, k=1, w=h=120, present, active, valid and
                // 80% give "bat_1120120truetruetrue80".
                gg = "bat_"+k+w+h+pp+use+vl+per;
                break;
            case"createACImage":
                boolean pp2 = fool.camUI.getCache("POWER_IN_ACTIVE").val==0;
                gg = Mode+w+h+pp2;
                break;
            case"createAngleShutterImage":
                gg = Mode+w+h+angle;
                break;
        }
        // A different key means something visible changed, so false lets redraw invalidate.
        if(!checkS.equals(gg)){return false;}
        return true;
    }


    private void init() {
        //初期化処理
    }

    /**
     * The three constructors match View's own, so the class can be inflated from layout XML or
     * built in code.
     */
    public canvasImageMaker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public canvasImageMaker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public canvasImageMaker(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A failure inside any drawer, such as missing cache data, is caught and written to
        // fool.l. Whatever was already painted in this pass stays on screen.
        try {
            switch (Mode) {
                case "": break;
                case "createACImage": createACImage(canvas); break;
                case "createBatImage": createBatImage(canvas); break;
                case "deviceBattery": deviceBattery(canvas); break;
                case "createAngleShutterImage": createAngleShutterImage(canvas); break;
                case "createAudio": createAudio(canvas); break;
                case "createTraficHisto": createTraficHisto(canvas); break;
                case "createTraficHistoHoriz": createTraficHistoHoriz(canvas); break;
                case "createHistoCam": createHistoCam(canvas); break;
                case "createRackCurve": createRackCurve(canvas); break;
                case "createGuides": createGuides(canvas); break;
                case "createTally": createTally(canvas); break;
                case "createGyroOverlay": createGyro(canvas); break;
                case "createAFOverlay": createAFOverlay(canvas); break;
                case "createfaceAFOverlay": createfaceAFOverlay(canvas); break;
                case "createMagnifyOverlay": createMagnifyOverlay(canvas); break;
                case "createMagnifyOverlayKMD": createMagnifyOverlayKMD(canvas); break;
                case "createMagPreview": createMagPreview(canvas); break;
                case "createHCFOCUS": createHCFOCUS(canvas); break;
                case "createHCIRIS": createHCIRIS(canvas); break;
            }
        }catch(Exception e){
            fool.l(""+e);
        }
    }


    /**
     * Fills a lightning-bolt polygon. It is green when POWER_IN_ACTIVE is 0 and translucent dark
     * gray otherwise.
     */
    private void createACImage(Canvas canvas){
        boolean green = false;
        green = fool.camUI.getCache("POWER_IN_PRESENT_0").val==1;
        green = fool.camUI.getCache("POWER_IN_ACTIVE").val==0;
        // Stores the same key that checker's createACImage case builds, so repaints happen only
        // when size or the green state changes.
        checkS = Mode+this.w+this.h+green;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fool.c_alpha(fool.cx.darkGray,0.55f));
        paint.setStyle(Paint.Style.FILL);
        if (green){
            paint.setColor(fool.c_alpha(fool.cx.green,1));
        }
        // Both x and y scale by the width alone, so the bolt assumes a square view. With w = 100,
        // the first vertex lands at (57, 4) and the lowest one at (43, 92).
        float w = (float)this.w;
        // lightning bolt outline, relative to the view width
        Float[] p = {
                0.57f,0.04f,
                0.34f,0.57f,
                0.49f,0.54f,
                0.43f,0.92f,
                0.66f,0.4f,
                0.51f,0.43f
        };
        int startX = 0;
        int startY = 0;
        Path path = new Path();
        path.moveTo(startX+p[0]*w, startY+p[1]*w);
        path.lineTo(startX+p[2]*w, startY+p[3]*w);
        path.lineTo(startX+p[4]*w, startY+p[5]*w);
        path.lineTo(startX+p[6]*w, startY+p[7]*w);
        path.lineTo(startX+p[8]*w, startY+p[9]*w);
        path.lineTo(startX+p[10]*w, startY+p[11]*w);
        // Returns to the first vertex before close, so the six-point outline is sealed for the
        // fill.
        path.lineTo(startX+p[0]*w, startY+p[1]*w);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the icon for power input this.mode: a battery outline with a terminal nub, up to four
     * level bars stacked inside, and a label. All sizes derive from w6, a quarter of the width.
     */
    private void createBatImage(Canvas canvas){
        int k = this.mode;
        int width = this.w;

        boolean pp = fool.camUI.getCache("POWER_IN_PRESENT_"+k).val==1;
        boolean vl = fool.camUI.getCache("POWER_IN_VALID_"+k).val==1;
        int per = fool.camUI.getCache("POWER_IN_PERCENT_"+k).val;
        boolean use =fool.camUI.getCache("POWER_IN_ACTIVE").val==k;
        // Stored key that checker rebuilds. It must use the same values in the same order as
        // checker's createBatImage case.
        checkS = "bat_"+k+this.w+h+pp+use+vl+per;

        boolean present = pp;
        boolean isActive = use;
        float alpF = .4f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Worked units for width 120: w6 = 30, x2 = 15, y2 = -30, x3 = -36. The body then spans x
        // 30..90 and y 22.5..105 before any offset.
        float w6 = ((float)width)/4f;
        int color = fool.cx.whit;
        float x2 = w6/2f;
        float y2 = -w6;
        float x3 = -w6*1.2f;
        float pathX = 0f;
        boolean levelsDrawn = false;
        String text = "";
        String point = ""+k;
        paint.setColor(fool.cx.clear);
        // An absent input draws the outline filled with a dark fill, no bars and no text. Text
        // colour becomes dark gray.
        if (!present){//no actual bat
            paint.setColor(fool.cx.darkfoolGray015);
            paint.setStyle(Paint.Style.FILL);
            x3 = 0f;
            color = fool.cx.darkGray;
        }else{
            // An input that is present but not valid shows only the index number in gray, centred,
            // with a thinner outline.
            if (!vl){//invalid
                color = fool.cx.gray;
                text = point;
                x3 = 0f;
                alpF = 0.6f;
            }else{
                int batColor = fool.cx.green;
                int numActiveDepth = 0;
                // Percent maps to bars and colour. Above 75 gives four green bars and above 50
                // three green. Above 25 gives two gold, above 0 one bright red, and 0 or below
                // gives no bars. For example, 40% yields two gold bars.
                if (per>75){numActiveDepth = 4;}
                else if (per>50){numActiveDepth = 3;}
                else if (per>25){numActiveDepth = 2; batColor = fool.cx.gold;}
                else if (per>0){numActiveDepth = 1; batColor = fool.cx.brightRed;}
                else{numActiveDepth = 0; batColor = fool.cx.clear;}
                float alpf = 1f;
                // The active input is drawn at full alpha with white text. Others use 0.4 bar
                // alpha and gray text.
                if (isActive){
                    alpf = 1f;
                    alpF = 1f;
                    color = fool.cx.whit;
                }else{
                    alpf = 0.4f;
                    alpF = 0.6f;
                    color = fool.cx.gray;
                }
                // Input 2 shifts left by 0.7·w6 (y2 is negative) and the others shift right by
                // half a w6. The shift is kept only on Komodo cameras; elsewhere both the bars and
                // the outline stay at zero offset.
                float startOffset = k == 2 ? y2*0.7f : x2;
                if (fool.camUI.connectedCam.isKomodo()){pathX = x2;}
                else{pathX = 0f; startOffset = 0f;}
                // A negative percent is treated as unknown. It shows "?" in gray, moved right by
                // 0.7·w6, and the outline moves with it.
                if (per<0){
                    x3 = w6*0.7f;
                    color = fool.cx.gray;
                    point = "?";
                    pathX = x3;
                }

                // Each drawn bar is 1.5·w6 wide and x2 tall, and space grows by x2 + w6/10 after
                // each one, so bars stack upward. With w6 = 30 the first bar spans y 84..99 and
                // the second 66..81.
                float space = w6/5f;
                float startBat = startOffset+w6+w6/4f;//動かして調整
                for (int i=0; i<4; i++) {
                    if (numActiveDepth>i){
                        Path path = new Path();
                        float x = startBat;
                        float y = (w6*3f+x2-space);
                        float h = 1.5f*w6;
                        float sY = y-x2;
                        path.moveTo(x, y);
                        path.lineTo(x, sY);
                        path.lineTo(x+h, sY);
                        path.lineTo(x+h, y);
                        path.lineTo(x, y);
                        path.close();
                        paint.setColor(fool.c_alpha(batColor,alpf));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawPath(path, paint);
                        // Only drawn bars advance space, so bar i always sits just above bar i-1
                        // and no gap is left.
                        space += x2+w6/10f;
                    }
                }
                text = point;
                levelsDrawn = true;
            }
            // Present inputs get a stroked white outline whose width scales with alpF. For width
            // 120 that is 4 px when alpF is 1 and 2.4 px when it is 0.6.
            paint.setColor(fool.c_alpha(fool.cx.whit,0.7f));
            paint.setStrokeWidth(alpF*width/30);
            paint.setStyle(Paint.Style.STROKE);
        }
        float startX = 0;
        float startY = 0;
        float x = 0f;
        // For input 2 with a positive percent and bars drawn, the body moves left by 0.7·w6 and
        // the text moves right by 1.2·w6. If no bars were drawn, the text is recentred. All other
        // cases offset the outline by pathX.
        if (k==2&&per>0){
            x3 = 1.2f*w6;
            if (!levelsDrawn){x3 = 0f;}
            else{ x = y2*0.7f;}
        }else{x=pathX;}
        // The outline runs from the body's top-left, up around a nub spanning 1.5·w6..2.5·w6, down
        // the right side to 3·w6 + x2, and back. Every point is shifted by x.
        Path path = new Path();
        path.moveTo(startX+w6+x, startY+3*(w6/4f));
        path.lineTo(startX+6*(w6/4f)+x, startY+3*(w6/4f));
        path.lineTo(startX+6*(w6/4f)+x, startY+2*(w6/4f));
        path.lineTo(startX+10*(w6/4f)+x, startY+2*(w6/4f));
        path.lineTo(startX+10*(w6/4f)+x, startY+3*(w6/4f));
        path.lineTo(startX+3*(w6)+x, startY+3*(w6/4f));
        path.lineTo(startX+3*(w6)+x, startY+3*(w6)+x2);
        path.lineTo(startX+w6+x, startY+3*(w6)+x2);
        path.lineTo(startX+w6+x, startY+3*(w6/4f));
        path.close();

        canvas.drawPath(path, paint);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Text size is the width divided by display density.
        paint.setTextSize(width/fool.displayDensity);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(fool.fbold);
        // The label is centred at x3 + width/2 with its baseline at width/2 + x2. For width 120
        // with no shift, that is (60, 75).
        canvas.drawText(text, x3+width/2f, width/2f+x2, paint);
    }

    /**
     * Draws the phone's own battery from the system battery broadcast. It shows a fill bar
     * proportional to charge, an outline, an optional percentage and a charging bolt.
     */
    private void deviceBattery(Canvas canvas){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent without keeping any receiver registered.
        Intent batteryStatus = fool.context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Evaluates as level / scale × 100. For example, level 45 with scale 100 gives 45.0.
        float batteryPct = level / (float) scale*100f;
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        // Rounded percent as a 0..1 fraction, clamped so the fill bar never runs outside the
        // outline.
        float percF = Math.round(batteryPct)/100f;
        if (percF <0f){percF = 0f;}
        if (percF >1f){percF = 1f;}
        int per = Math.round(batteryPct);
        // Only USB and AC plug values count as charging. Any other plug value, or -1, leaves
        // isActive false.
        boolean isActive = usbCharge || acCharge;

        int w = this.w;
        int textH = w;
        if (!isSquare){
            textH = w/2;
        }
        int half = w/2;
        // w6 and then x2 use integer division. For w = 200 this gives w6 = 20, x2 = 5, y2 = 160
        // and x3 = 20, so px = 35 and py = 30 when not square.
        int w6 = w/10;

        float x2 = w6/4;
        float y2 = w6*8;
        float x3 = w6;
        int color1 = Color.parseColor("#559955");
        int color = fool.cx.whit;
        if (isActive){
            color = color1;
        }
        int colorBattery = color;
        // Charge above 40% keeps white, or the green used while charging. 16–40% turns gold and
        // 15% or less deep red.
        if (per>40){}
        else{
            colorBattery = fool.cx.deepRed;
            if (per>15){colorBattery = fool.cx.gold;}
        }

        float py = x3*1.5f;
        float px = x2+py;
        if (isSquare){py = half+x3*1.5f;}
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorBattery);
        paint.setStyle(Paint.Style.FILL);
        // The fill spans 6.5·x3 at 100%. With w = 200 and 50% charge, it runs from x 35 to 100
        // over y 30..70.
        canvas.drawRect(px, py, 6.5f*x3*percF+px, py+2f*x3, paint);

        paint.setColor(fool.cx.lightGray);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.w/40);

        // battery outline with the terminal tip on the right
        float ox = x3+x3/4f;
        float oy = py-0.5f*x3;
        float tipX = ox+7.5f*x3;
        canvas.drawLine(ox, oy, tipX, oy, paint);
        float tipY = oy+w6/2;
        canvas.drawLine(tipX, oy, tipX, tipY, paint);
        float endX = ox+y2;
        canvas.drawLine(tipX, tipY, endX, tipY, paint);
        float boltSize = x3*2.5f;
        float tipBottom = oy+boltSize;
        canvas.drawLine(endX, tipY, endX, tipBottom, paint);
        canvas.drawLine(endX, tipBottom, tipX, tipBottom, paint);
        float bottom = oy+w6*3;
        canvas.drawLine(tipX, tipBottom, tipX, bottom, paint);
        canvas.drawLine(tipX, bottom, ox, bottom, paint);
        canvas.drawLine(ox, bottom, ox, oy, paint);

        if (isDQ == 1){
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fool.cx.lightGray);
            paint.setSubpixelText(true);
            // w/12 is integer-divided before the density multiply, so w = 200 gives 16 × density.
            paint.setTextSize(this.w/12*fool.displayDensity);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(fool.fbold);
            // The percentage is centred horizontally with its baseline at a third of textH.
            canvas.drawText(per+" %", this.w/2, textH/3, paint);
        }
        // When charging, a bolt centred at (5·w6, py + x3) is scaled by boltSize, filled white and
        // then outlined black using the same vertex list.
        if (isActive){
            float adX = 5*w6;
            float adY = py+x3;
            Float[] p = {
                    0.15f,  -0.4f,
                    0f,     -0.08f,
                    0.32f,  -0.08f,
                    -0.15f, 0.4f,
                    0f,     0.08f,
                    -0.32f, 0.08f,
            };
            Path path = new Path();
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStyle(Paint.Style.FILL);
            float w8 = boltSize;
            path.moveTo(p[0]*w8+adX, p[1]*w8+adY);
            path.lineTo(p[2]*w8+adX, p[3]*w8+adY);
            path.lineTo(p[4]*w8+adX, p[5]*w8+adY);
            path.lineTo(p[6]*w8+adX, p[7]*w8+adY);
            path.lineTo(p[8]*w8+adX, p[9]*w8+adY);
            path.lineTo(p[10]*w8+adX, p[11]*w8+adY);
            path.lineTo(p[0]*w8+adX, p[1]*w8+adY);
            path.close();
            canvas.drawPath(path, paint);
            paint.setColor(fool.cx.blak);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.w/80);
            Path path2 = new Path();
            path2.moveTo(p[0]*w8+adX, p[1]*w8+adY);
            path2.lineTo(p[2]*w8+adX, p[3]*w8+adY);
            path2.lineTo(p[4]*w8+adX, p[5]*w8+adY);
            path2.lineTo(p[6]*w8+adX, p[7]*w8+adY);
            path2.lineTo(p[8]*w8+adX, p[9]*w8+adY);
            path2.lineTo(p[10]*w8+adX, p[11]*w8+adY);
            path2.lineTo(p[0]*w8+adX, p[1]*w8+adY);
            path2.close();
            canvas.drawPath(path2, paint);

        }
    }

    /**
     * Draws a dark disc with a light sector whose sweep equals the shutter angle, centred on the 3
     * o'clock direction.
     */
    private void createAngleShutterImage(Canvas canvas){

        // With no width yet the disc cannot be sized. The method calls fool.camUI.getRCP for
        // EXPOSURE_ANGLE and returns without drawing or storing checkS.
        if (this.w<=0){fool.camUI.getRCP("EXPOSURE_ANGLE"); return;}

        checkS = Mode+w+h+angle;

        // angle holds thousandths of a degree. For example, 180000 becomes a 180° sweep and 45000
        // a 45° one.
        float alf = angle/1000f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#CCCCCC"));
        paint.setStyle(Paint.Style.FILL);

        Paint circlebake = new Paint();
        circlebake.setColor(Color.parseColor("#222222"));
        circlebake.setAntiAlias(true);
        circlebake.setStyle(Paint.Style.FILL);

        RectF oval = new RectF();
        // The disc has diameter h − 2·(w/30) and is centred horizontally. For w = 300 and h = 150,
        // the margin is 10 and the oval spans x 85..215 and y 10..140.
        int outintx = w/30;
        int inint = ((w-h)/2)+outintx;
        oval.set(inint, outintx, inint+(h-outintx*2), h-outintx);
        canvas.drawArc(oval,-90,360,true,circlebake);

        // Starting at −alf/2 makes the sector symmetric about 0°. A 90° angle covers −45°..45°.
        canvas.drawArc(oval,-alf/2,alf,true,paint);
    }

    /**
     * Draws audio level meters from the cached VU data, optional dB scale labels and INT/EXT
     * headphone labels. It overlays gain-position markers for the selected audio source.
     */
    private void createAudio(Canvas canvas){
        audioVuCache audio = fool.camUI.connectedCam.cachedAudioVU;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ArrayList<Integer> valsDB = new ArrayList<>();
        // Only inputs whose state is 1 contribute a level, so the number of columns follows the
        // active input count.
        for (int i=0; i<audio.input_state.length; i++){
            if(audio.input_state[i]==1){
                valsDB.add(audio.input_db[i]);
            }
        }
        // With no active input, or with meters hidden, two values of -53 dB are used. Both map to
        // level 0, so two unlit columns are drawn.
        if (valsDB.size() == 0 || !audio.show_audio_vu_meters){
            valsDB.add(-53);
            valsDB.add(-53);
        }
        ArrayList<Integer> dbsLevels = new ArrayList<>();
        for (int j=0; j<valsDB.size(); j++){
            int k = valsDB.get(j);
            int lev = 2;
            // Buckets dB into 0..13, where 13 means 0 dB or more. For example, -10 dB gives 10,
            // -30 gives 6 and -50 gives 1.
            if(k>=0){lev = 13;}
            else if(k>=-4){lev = 12;}
            else if(k>=-8){lev = 11;}
            else if(k>=-12){lev = 10;}
            else if(k>=-17){lev = 9;}
            else if(k>=-21){lev = 8;}
            else if(k>=-25){lev = 7;}
            else if(k>=-30){lev = 6;}
            else if(k>=-34){lev = 5;}
            else if(k>=-38){lev = 4;}
            else if(k>=-43){lev = 3;}
            else if(k>=-47){lev = 2;}
            else if(k>=-51){lev = 1;}
            else{lev = 0;}
            dbsLevels.add(lev);
        }
        // w is a tenth of the view width and thick is one of 12 rows spread over 8.5 tenths. For
        // this.w = 400, that gives w = 40 and thick ≈ 28.3.
        float w = (float)this.w/10f;
        float thick = w*8.5f/12f;

        // Scale labels appear only on views wider than 200 px. Rows 0, 2 and 4 get a divider line
        // across each half and the labels -3, -9 and -12 centred.
        if(this.w>200){
            Integer[] numbs = {-3,-9,-12};
            for (int i=0; i<3; i++){
                int row = i*2;
                float startY = 0f;
                if (row==0){startY = thick/2f;}
                else{startY = 6f;}
                for (int x=0; x<2; x++) {
                    Path path = new Path();
                    float lineW = 4.5f*w;
                    float addX = x*lineW;
                    float lineY = w/2f+startY+row*thick-2f;
                    path.moveTo(addX+w, lineY);
                    path.lineTo(addX+lineW, lineY);
                    paint.setStrokeWidth(fool.displayDensity*1f);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(fool.cx.darkGray);
                    canvas.drawPath(path, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fool.cx.gray);
                paint.setTextSize(this.w/14f);
                paint.setSubpixelText(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(fool.fbold);
                canvas.drawText(""+numbs[row/2], this.w/2f,w/2f+startY-1f+row*thick+w/4f, paint);
            }
        }
        // Row colours from top (index 0, red) to bottom (index 11, darkest green). The row index
        // picks the colour, not the level.
        Integer[] cols = {
                fool.luminosityColor(fool.cx.deepRed,1.0f),
                fool.cx.orange,
                fool.cx.gold,
                fool.luminosityColor(fool.cx.gold,1.5f),
                fool.cx.brightgreen,
                fool.luminosityColor(fool.cx.brightgreen,0.8f),
                fool.cx.green,
                fool.luminosityColor(fool.cx.green,0.9f),
                fool.luminosityColor(fool.cx.green,0.85f),
                fool.luminosityColor(fool.cx.green,0.80f),
                fool.luminosityColor(fool.cx.green,0.75f),
                fool.luminosityColor(fool.cx.green,0.7f)
        };
        // Exactly two levels draw two 3w-wide columns at x = w and x = 6w. Any other count goes to
        // the four-column layout.
        if (valsDB.size() == 2){
            for (int y=0; y<12; y++){
                for (int lr=0; lr<2; lr++) {
                    Path path = new Path();
                    float sX = (w*1f)+(w*5f*lr);
                    float sY = thick/2f+y*thick;
                    path.moveTo(sX, sY);
                    path.lineTo(sX+w*3f, sY);
                    path.lineTo(sX+w*3f, sY+(thick-3f));
                    path.lineTo(sX, sY+(thick-3f));
                    path.lineTo(sX, sY);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fool.cx.darkfoolGray010);
                    // A cell lights when level > 11 − row. Level 1 lights only the bottom row, and
                    // level 12 lights all twelve.
                    if (dbsLevels.get(lr) > 11-y){
                        paint.setColor(cols[y]);
                    }
                    // Level 13 (0 dB or louder) paints every cell of that column bright red.
                    if (dbsLevels.get(lr) == 13){
                        paint.setColor(fool.cx.brightRed);
                    }
                    canvas.drawPath(path, paint);
                }
            }
        }else {
            // The list is padded with zeros to four entries. Only the first four levels are drawn,
            // in 1.5w-wide columns at 0.5w, 2.5w, 6w and 8w.
            while (dbsLevels.size() < 4){dbsLevels.add(0);}

            Float[] xford = {0.5f, 2.5f,6f,8f};
            for (int y=0; y<12; y++){
                for (int lr=0; lr<4; lr++) {
                    Path path = new Path();
                    path.moveTo(w*xford[lr], thick/2f+y*thick);
                    path.lineTo(w*xford[lr]+w*1.5f, thick/2f+y*thick);
                    path.lineTo(w*xford[lr]+w*1.5f, thick/2f+y*thick+(thick-3f));
                    path.lineTo(w*xford[lr]+0f, thick/2f+y*thick+(thick-3f));
                    path.lineTo(w*xford[lr]+0f, thick/2f+y*thick);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fool.cx.darkfoolGray010);
                    if (dbsLevels.get(lr) > 11-y){
                        paint.setColor(cols[y]);
                    }
                    if (dbsLevels.get(lr) == 13){
                        paint.setColor(fool.cx.brightRed);
                    }
                    canvas.drawPath(path, paint);
                }
            }
            ///////////////////////////////////////////////////////////////////
            if(this.w>200){
                String[] names = {"INT","EXT"};
                for (int i=0; i<names.length; i++){
                    String name = names[i];
                    int col = fool.cx.darkGray;
                    float addX = -w*0.25f;
                    if (name.equals("EXT")){
                        addX = -w*0.25f*0f+this.w/2f+w*0.25f;
                        // A label turns green only when the headphone source selects its side (1
                        // for INT, 2 for EXT) and headphones are not muted.
                        if (fool.camUI.getCache("AUDIO_HEADPHONE_SOURCE").val==2 && fool.camUI.getCache("AUDIO_HEADPHONE_MUTE").val==0){col = fool.cx.green;}
                    }
                    else{
                        if (fool.camUI.getCache("AUDIO_HEADPHONE_SOURCE").val==1 && fool.camUI.getCache("AUDIO_HEADPHONE_MUTE").val==0){col = fool.cx.green;}
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(col);
                    paint.setTextSize(this.w/16f);
                    paint.setSubpixelText(true);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTypeface(fool.fbold);
                    canvas.drawText(""+name, this.w/4f+addX, 9.7f*w, paint);
                }
            }
        }
        ///////////////////////////////////////////////////////////////////
        String incomeType = "";
        int chCount = 1;
        // Source 1 draws internal gain markers and 2 draws external ones. Source 3 draws both,
        // internal on the first pass and external on the second. Any other value draws none.
        if (fool.camUI.getCache("AUDIO_SOURCE").val==1){incomeType = "INTERNAL";}
        else if (fool.camUI.getCache("AUDIO_SOURCE").val==2){incomeType = "EXTERNAL";}
        else if (fool.camUI.getCache("AUDIO_SOURCE").val==3){incomeType = "INTERNAL"; chCount = 2;}
        else{chCount = 1; incomeType = "";}
        for (int type=0; type<chCount; type++) {
            if (type>0){incomeType = "EXTERNAL";}
            if (incomeType.equals("")) {break;}

            ArrayList<Float> dbPercVal = new ArrayList<>();
            String[] parName = {
                    "AUDIO_" + incomeType + "_LEFT_GAIN",
                    "AUDIO_" + incomeType + "_RIGHT_GAIN"
            };
            for (int i = 0; i < parName.length; i++) {
                String improP = parName[i];
                paramCache p = fool.camUI.getCache(improP);
                // Gain is normalised between the first and last list entries to 0..1. Parameters
                // with two or fewer list entries are skipped.
                if (p.listDict.size() > 2) {
                    float valConv = fool.normalize((float) p.val, p.listDict.get(0).num, p.listDict.get(p.listDict.size() - 1).num, 0f, 1f);
                    dbPercVal.add(valConv);
                }
            }
            // Markers are drawn only when both the left and right gains were read.
            if (dbPercVal.size() > 1){
                for (int i = 0; i < 2; i++) {

                    float addX = 0f;
                    float rateX = 9f;
                    float rateRcH = w;
                    // A single source draws w-wide markers at x 0 and 9w. With two sources,
                    // markers are half as wide: internal at 0 and 4w, external at 5.5w and 9.5w.
                    if (chCount == 2){
                        rateRcH = w/2f;
                        if(type==0){
                            rateX = 4f;
                            addX = 0f;
                        }else{
                            rateX = 9.5f;
                            addX = w*5.5f;
                            if (i==1){rateX = 9.5f; addX = 0f;}
                        }
                    }
                    Path path = new Path();
                    float startX = addX;
                    float startY = w / 2f;
                    // Gain 1 sits at the top (w/2) and gain 0 at 8.5w + w/2. For example, w = 40
                    // and gain 0.5 give y = 190.
                    float dVal = ((1 - dbPercVal.get(i))) * 8.5f * w+startY;
                    float dStartX = startX + w * rateX * i;
                    float dEndX = startX + rateX * i * w + rateRcH;
                    path.moveTo(dStartX, dVal);
                    path.lineTo(dEndX, dVal);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(fool.cx.gray);
                    float thickness = 2;
                    paint.setStrokeWidth(fool.displayDensity * thickness);
                    canvas.drawPath(path, paint);
                }
            }
        }

    }
    /**
     * Draws clip indicators for R, G and B as a vertical layout. A row of circles at the top marks
     * top clipping and a row at the bottom marks bottom clipping, filled when the value is above
     * zero. A bar per colour grows from the centre line.
     */
    private void createTraficHisto(Canvas canvas){
        histoCache histo = fool.camUI.connectedCam.cachedHisto;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Integer[] cols = new Integer[]{fool.cx.brightRed,fool.cx.brightgreen,fool.cx.foolblue};

        // w is a sixteenth of the width. Circles sit at x = 4w, 8w and 12w, with the top row at y
        // = w and the bottom row at y = 15w.
        float w = (float)this.w/16f;
        float cenX = this.w/2f;//center
        float cenY = w;
        float distance = cenX/2f;

        float radius = w/1.4f;

        Integer[] activeBools = new Integer[]{
                histo.top_clip_r,histo.top_clip_g,histo.top_clip_b,
                histo.bottom_clip_r,histo.bottom_clip_g,histo.bottom_clip_b
        };
        for (int j=0; j<2; j++) {
            for (int i = 0; i < 3; i++) {
                float left = distance + distance * i;
                float top = cenY + w*14f*j;
                RectF rect = new RectF(left - radius, top - radius, left + radius, top + radius);
                float thickness = 2f;
                paint.setStrokeWidth(fool.displayDensity * thickness);
                int ind = i + j * 3;
                // Filled means that channel is clipping on that side. Inactive bottom circles use
                // a slightly lighter gray than top ones.
                if (activeBools[ind] > 0) {
                    paint.setColor(cols[i]);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(j==1?fool.cx.darkfoolGray015:fool.cx.darkfoolGray010);
                }
                canvas.drawArc(rect, 0.0f, 360.0f, true, paint);
            }
        }

        for (int i=0; i<3; i++) {
            Path path = new Path();
            float x = distance + i*distance;
            float rr = radius*0.8f;
            // A clip value c moves the top edge up from 8w by c·5/1000 of 10w, and the bottom
            // value moves the lower edge down the same way. Top c = 50 gives 5.5w, and zero on
            // both sides gives a flat bar at 8w.
            float y = activeBools[i]*5f;
            y = (500-y)/1000f;
            y = y*(w*10f)+w*3f;
            float y2 = activeBools[i+3]*5f;
            y2 = (y2+500)/1000f;
            y2 = w*3f+(w*10f)*y2;
            {
                path.moveTo(x - rr, y);
                path.lineTo(x + rr, y);
                path.lineTo(x + rr, y2);
                path.lineTo(x - rr, y2);
                path.lineTo(x - rr, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.luminosityColor(cols[i],0.6f));
            paint.setStrokeWidth(fool.displayDensity*2f);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fool.luminosityColor(cols[i],0.8f));
            canvas.drawPath(path, paint);
        }

        {
            Path path = new Path();
            float xStart = w*2f;
            float xEnd = w*14f;
            // The separator line is drawn at y = this.w/2, which equals 8w: the centre where bars
            // start.
            path.moveTo(xStart, cenX);
            path.lineTo(xEnd, cenX);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.cx.darkfoolGray020);
            paint.setStrokeWidth(fool.displayDensity*4f);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Horizontal variant of the clip view. Top-clip circles sit at x = 15w and bottom-clip circles
     * at x = w, on rows at a quarter, half and three quarters of h.
     */
    private void createTraficHistoHoriz(Canvas canvas){
        histoCache histo = fool.camUI.connectedCam.cachedHisto;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Integer[] cols = new Integer[]{fool.cx.brightRed,fool.cx.brightgreen,fool.cx.foolblue};

        float w = (float)this.w/16f;
        float cenY = h/2f;
        float distance = cenY/2f;

        float radius = w/2.5f;

        Integer[] activeBools = new Integer[]{
                histo.top_clip_r,histo.top_clip_g,histo.top_clip_b,
                histo.bottom_clip_r,histo.bottom_clip_g,histo.bottom_clip_b
        };
        for (int j=0; j<2; j++) {
            for (int i = 0; i < 3; i++) {
                float top = distance + distance * i;
                // j = 0 (top clip) places the circle at w + 14w = 15w, and j = 1 places it at w.
                RectF rect = new RectF(w + w*14f*(1f-j) - radius, top - radius, w + w*14f*(1f-j) + radius, top + radius);
                float thickness = 2f;
                paint.setStrokeWidth(fool.displayDensity * thickness);
                int ind = i + j * 3;
                if (activeBools[ind] > 0) {
                    paint.setColor(cols[i]);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                } else {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(j==1?fool.cx.darkfoolGray015:fool.cx.darkfoolGray010);
                }
                canvas.drawArc(rect, 0.0f, 360.0f, true, paint);
            }
        }

        for (int i=0; i<3; i++) {
            Path path = new Path();
            float y = distance + i * distance;
            float rr = radius*0.8f;
            float x = activeBools[i]*5f;
            x = (500-x)/1000f;
            // Mirrors the vertical math across the width. Top clip pushes the right edge from 8w
            // toward 13w, and bottom clip pushes the left edge toward 3w. Zero on both sides
            // collapses the bar to x = 8w.
            x = this.w-(w*3f+(w*10f)*x);
            float x2 = activeBools[i+3]*5f;
            x2 = (500+x2)/1000f;
            x2 = this.w-(w*3f+(w*10f)*x2);
            {
                path.moveTo(x, y - rr);
                path.lineTo(x, y + rr);
                path.lineTo(x2, y + rr);
                path.lineTo(x2, y - rr);
                path.lineTo(x, y - rr);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.luminosityColor(cols[i],0.6f));
            paint.setStrokeWidth(fool.displayDensity*2f);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fool.luminosityColor(cols[i],0.8f));
            canvas.drawPath(path, paint);
        }

        {
            // The vertical separator at half the width starts at w/2 and ends at 7w.
            Path path = new Path();
            float xStart = this.w/2f;
            float xEnd = this.w/2f;
            float y = w/2f;
            float rate = 14f;
            float yEnd = w*rate/2f;
            path.moveTo(xStart, y);
            path.lineTo(xEnd, yEnd);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.cx.darkfoolGray020);
            paint.setStrokeWidth(this.w/50);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Chooses between the zone histogram and the regular one. histoforce 1 always gives regular.
     * Otherwise histo.types of length 2, or histoforce 2 with more than one zone value, gives the
     * zone view.
     */
    private void createHistoCam(Canvas canvas){
        histoCache histo = fool.camUI.connectedCam.cachedHisto;

        boolean detectGio = this.histoforce == 2 && histo.gio.length>1;
        if (this.histoforce == 1){detectGio  =false;}
        else if (histo.types.length == 2){detectGio  =true;}
        if (detectGio){createHistoCamGio(canvas); return;}

        createHistoCamReg(canvas);
    }
    /**
     * Draws red, green, blue and luma curves, smoothed by foolSmooth. Placement depends on mode:
     * 0, 2 and 3 draw from a mid-line with luma mirrored downward; 1 and 4 draw up from the bottom
     * edge.
     */
    private void createHistoCamReg(Canvas canvas) {
        histoCache histo = fool.camUI.connectedCam.cachedHisto;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float al = 1f;
        if (mode == 0 || mode==2 || mode==3) {
            //parade mode and yargb
            float wid = 4f;
            Path path = new Path();
            path.moveTo(0, h / 2);
            path.lineTo(w, h / 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.c_alpha(fool.cx.gray, 0.5f));
            paint.setStrokeWidth(fool.displayDensity * wid);
            canvas.drawPath(path, paint);
        }else if (mode==1){
            // Mode 1 shortens every curve to 70% of the available height.
            al = 0.7f;
        }

        Integer[] colors = new Integer[]{fool.cx.deepRed,fool.cx.green,fool.cx.foolblue,fool.cx.gray};
        int max = histo.max_val_per_col;
        // A zero maximum is replaced by 1 so the per-sample division stays finite.
        if (histo.max_val_per_col==0){max = 1;}

        for (int i=0; i<4; i++) {
            Integer[] v = histo.red;
            float alf = 1f;
            if (i == 0) {
                v = histo.red;
                alf = 1f;
            }else if (i == 1){
                v = histo.green;
                alf = 1f*0.7f;
            }else if (i == 2){
                v = histo.blue;
                alf = 1f*0.7f;
            }else{
                v = histo.luma;
                alf = 1f*0.2f;
            }
            float startPoint = h/2f;
            float yStretch = 1f;
            float alph = 1f;
            if (mode==1 || mode==4){
                startPoint = h;
            }else{
                // Mirrors luma below the centre line in the mid-line modes. With h = 200, a sample
                // equal to max lands at y = 0 for colours and y = 200 for luma.
                if (i == 3) {yStretch = -1f;}
            }

            Path path = new Path();

            path.moveTo(0, startPoint);
            ArrayList<Point> points = new ArrayList<>();
            int ie = 0;
            for (Integer c : v) {
                float percY = (float)c/(float)max;
                float valN = startPoint-(percY*startPoint*yStretch*al);
                // Sample ie lands at x = w·ie/len, so samples are spread evenly and the last one
                // stops one step short of w.
                float frac = (float)ie/(float)v.length;
                float y = valN;
                float x = w*frac;
                points.add(new Point((int)x,(int)y));
                ie++;
            }
            // The smoothed curve is appended and the path returns along the baseline to x = 0, so
            // a fill covers the area between curve and baseline.
            path.addPath(foolSmooth(points));
            path.lineTo(w, startPoint);
            path.lineTo(0, startPoint);
            int col = fool.c_alpha(colors[i],alf);
            paint.setColor(col);
            paint.setStyle(Paint.Style.FILL);
            // Alpha per channel (red, green, blue, luma): mode 0 uses 1, 0.7, 0.7, 0.2 and mode 1
            // strokes all at 0.7 with a hairline for luma. Mode 4 uses 1.2 − i/4, with luma clear.
            // Modes 2 and 3 use 1.3 − i/4.
            if (mode==1){
                paint.setStyle(Paint.Style.STROKE);
                alph = 0.7f;
                paint.setColor(fool.c_alpha(colors[i],alph));
                float thickness = 1;
                paint.setStrokeWidth(fool.displayDensity * thickness);
                if (i == 3) {
                    paint.setStrokeWidth(0);
                }
            }else if(mode==4){
                paint.setStyle(Paint.Style.FILL);
                alph = (1.2f-(float)i/4f);
                paint.setColor(fool.c_alpha(colors[i],alph));
                float thickness = 1;
                paint.setStrokeWidth(fool.displayDensity * thickness);
                if (i == 3) {
                    paint.setColor((fool.cx.clear));
                }
            }else if(mode==2||mode==3){
                alph = 1.3f-(float)i/4f;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fool.c_alpha(colors[i],alph));
            }

            canvas.drawPath(path, paint);
        }

        if (mode == 0){
            // Only mode 0 prints histo.str, centred at six sevenths of the height, and only when
            // it is non-empty.
            if (!histo.str.equals("")){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fool.cx.lightGray);
                paint.setTextSize(w/8);
                paint.setSubpixelText(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(fool.fbold);
                canvas.drawText(histo.str, w/2f, h*6f/7f, paint);
            }
        }

    }

    /**
     * Draws one bar per zone, each w/16 wide, with height proportional to its value over
     * max_val_per_col. For h = 100, a value of half the maximum tops out at y = 50.
     */
    private void createHistoCamGio(Canvas canvas) {
        histoCache histo = fool.camUI.connectedCam.cachedHisto;
        int maxVal = histo.max_val_per_col;
        Integer[] vals = histo.gio;
        int zonesGio = histo.num_gio_cols;
        Float rectW = ((float)w/(float)zonesGio);
        // Draws nothing unless there are exactly 16 zones, matching the gioCols table, and a
        // positive maximum that keeps the division defined.
        if (zonesGio == 16 && histo.max_val_per_col>0) {
            for (int i = 0; i < zonesGio; i++) {
                Path path = new Path();
                int valA = vals[i];
                int col = fool.cx.gioCols[i];
                String name = "GIO_SCOPE_ZONE_"+i;
                // The zone's own colour fills the bar when its GIO_SCOPE_ZONE_i cache is 1 or
                // foolcolorGio is set. Otherwise the fill comes from fool.darkfool(i/16f), and the
                // outline always keeps the zone colour.
                int colP = fool.camUI.getCache(name).val==1||foolcolorGio?col:fool.darkfool(i/16f);
                path.moveTo(rectW*i, this.h);
                path.lineTo(rectW*(i+1), this.h);
                path.lineTo(rectW*(i+1), h-h*(float)valA/(float)histo.max_val_per_col);
                path.lineTo(rectW*(i), h-h*(float)valA/(float)histo.max_val_per_col);
                path.close();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(col);
                paint.setStrokeWidth(fool.displayDensity*1);

                canvas.drawPath(path, paint);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colP);
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Returns a polyline in which each point except the last is averaged with the midpoint of its
     * neighbours: cur/2 + (prev + next)/4. For example, prev y 10, cur 20 and next 40 give 22,
     * truncated from 22.5. An empty list yields an empty path.
     */
    private Path foolSmooth(ArrayList<Point> points){
        Path path = new Path();
        if (points.size()!=0) {  //основний цикл малювання кривих

            path.moveTo(points.get(0).x, points.get(0).y);

            // each point is pulled halfway towards the middle of its neighbours
            for (int i = 0; i < points.size() - 1; i++) {
                Point curP = points.get(i);
                Point nextP = points.get((i + 1) % points.size());
                Point perP = points.get(i == 0 ? (points.size() - 1) : i - 1);
                PointF midd = new PointF();
                // The first point has no earlier neighbour, so it is averaged with the midpoint of
                // itself and the next point instead.
                if (i > 0) {
                    float widMid = (nextP.x + perP.x) / 2.0f;
                    float heightMid = (nextP.y + perP.y) / 2.0f;
                    midd.set(widMid, heightMid);
                } else {
                    float widMid = (nextP.x + curP.x) / 2.0f;
                    float heightMid = (nextP.y + curP.y) / 2.0f;
                    midd.set(widMid, heightMid);
                }

                float extraPerW = midd.x;
                float extraPerH = midd.y;

                Point smoothed = new Point();
                smoothed.set((int) ((curP.x + extraPerW) / 2.0f), (int) ((curP.y + extraPerH) / 2.0f));

                path.lineTo(smoothed.x, smoothed.y);
            }
        }
        return path;
    }

    /**
     * Draws the active lens rack curve in a square of side w: a dark background, a centre cross,
     * the curve in orange and a thin border.
     */
    private void createRackCurve(Canvas canvas){
        float width  = (float)this.w;


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fool.darkfool(0.2f,0.2f));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPaint(paint);

        float marg = 0f;

        Path path = new Path();
        path.moveTo(marg+width/2f, marg+0);
        path.lineTo(marg+width/2f, width-marg);
        path.moveTo(marg+0, marg+width/2f);
        path.lineTo(marg+width-marg, marg+width/2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fool.darkfool(0.3f,0.5f));
        paint.setStrokeWidth(fool.displayDensity*2f);
        canvas.drawPath(path, paint);

        // The curve index comes from squareLens for the current control mode. Its control points
        // are expanded by createBezier into width-based samples.
        int rackCurve = fool.squareLens.getCurve(fool.squareLens.controlMode);
        PointF[] ppsCur = fool.rackCurves().get(rackCurve).points;
        ArrayList<PointF> curvePoints = fool.squareLens.createBezier(ppsCur,width);
        path = new Path();
        boolean frst = false;
        int incer = 0;
        int addSteps = 1;
        // Starting at index 1 skips the first sample. Each remaining sample advances one pixel in
        // x, and y = width·(1 − p.y), so width 200 and p.y = 0.25 give y = 150.
        for(int i=addSteps; i<curvePoints.size(); i++){
            PointF p = curvePoints.get(i);
            float valW = p.y;
            float valH = width-(width*valW);
            if (!frst){
                path.moveTo(incer, valH);
                frst = true;
            }else{
                path.lineTo(incer, valH);
            }
            incer += 1;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fool.cx.orange);
        paint.setStrokeWidth(fool.displayDensity*1.5f);
        canvas.drawPath(path, paint);



        path = new Path();
        path.moveTo(0,0);
        path.lineTo(width,0);
        path.moveTo(0,0);
        path.lineTo(0,width);
        path.moveTo(width,0);
        path.lineTo(width,width);
        path.moveTo(0,width);
        path.lineTo(width,width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fool.darkfool(0.5f,0.4f));
        paint.setStrokeWidth(fool.displayDensity*0.7f);
        canvas.drawPath(path, paint);

    }


    /**
     * Draws a roll horizon as two segments with a gap at the centre and a short pitch bar. Each is
     * coloured by how far the camera is from level.
     */
    private void createGyro(Canvas canvas){
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rect = new Rect(0,0,w,h);
        fool.desqueezedRect(fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect,fool.camUI.formatTupple[3]);

        float thickness = 1;

        int useState = fool.camUI.connectedCam.drawGyro();
        float margX = rect.width()/20;
        float endLenght = rect.width()/6;

        // Stroke grows with tall views. h/500 is integer-divided and floored at 1, so h = 1080
        // gives double thickness.
        float thickMod = Math.max(1, h/500);
        thickness *= fool.displayDensity*thickMod;

        float angle1 = (float)fool.camUI.connectedCam.camGyro.roll;
        int col = fool.cx.green;
        float ang = (float)Math.abs(angle1);
        col = fool.darkfool(0.6f);
        // More than 1° of roll is red, more than 0.1° orange, otherwise green. Alpha is (60 −
        // |roll|)/90, so 0.5° gives about 0.66.
        if (angle1<-1 || angle1>1){col = fool.cx.brightRed;}
        else if (angle1<-0.1f || angle1>0.1f){col = fool.cx.orange;}
        else{col = fool.cx.green;}
        float alf = (float)((60f-ang)/90.0);
        // When drawGyro reports 2, lines turn gray at half alpha and endLenght doubles, which
        // shortens both segments.
        if (useState == 2){
            col = fool.cx.gray;
            endLenght = endLenght*2;
            alf = 0.5f;
        }
        // An exactly zero reading is drawn faint at 0.15 alpha.
        if (angle1==0){alf=0.15f;}

        {
            // Both segments lie on one line through the centre tilted by roll. Their inner ends
            // stop margX from the centre. For width 1000 and roll 1°, the outer left end drops
            // about 5.8 px (tan 1° × 334).
            float x1 = rect.left + endLenght;
            float y1 = (float) (rect.top + rect.height() / 2 + Math.tan(angle1*Math.PI/180) * (rect.width() / 2 - endLenght));
            float x2 = rect.left + rect.width() / 2 - margX;
            float y2 = (float) (rect.top + rect.height() / 2 + Math.tan(angle1*Math.PI/180) * (margX));
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
        }
        {
            float x1 = rect.left + rect.width() - endLenght;
            float y1 = (float) (rect.top + rect.height() / 2 - Math.tan(angle1*Math.PI/180) * (rect.width() / 2 - endLenght));
            float x2 = rect.left + rect.width() / 2 + margX;
            float y2 = (float) (rect.top + rect.height() / 2 - Math.tan(angle1*Math.PI/180) * (margX));
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
        }
        paint.setColor(fool.c_alpha(col,alf));
        paint.setStrokeWidth(thickness);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);

        float angle2 = (float)fool.camUI.connectedCam.camGyro.pitch;
        float angP = angle2;
        col = fool.darkfool(0.6f);
        if (angP<-1 || angP>1){col = fool.cx.brightRed;}
        else if (angP<-0.1f || angP>0.1f){col = fool.cx.orange;}
        else{col = fool.cx.green;}
        alf = (float)((60f-Math.abs(angP))/90.0);
        if (useState == 2){
            col = fool.cx.gray;
            alf = 0.5f;
        }
        if (angle2==0){alf=0.15f;}

        path = new Path();
        {
            double lenghtCoof = 0.8*margX;
            // Pitch moves the bar vertically by half the width per 45°. For width 1000, 9° of
            // pitch puts it 100 px below the centre.
            float y1 = rect.top + rect.height() / 2 + rect.width() / 2 *(angP/45f);//-90->+90
            float y2 = y1;
            float x1 = (float)(rect.left + rect.width() / 2 - lenghtCoof);
            float x2 = (float)(rect.left + rect.width() / 2 + lenghtCoof);
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
        }
        paint.setColor(fool.c_alpha(col,alf));
        paint.setStrokeWidth(thickness);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the centre marker and up to three frame guides, mapped from desqueezed recording
     * pixels onto the view.
     */
    private void createGuides(Canvas canvas){
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll = new Rect(0,0,this.w,this.h);
        Rect rect = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
        Rect desqrect = fool.desqueezedRect(rect,fool.camUI.formatTupple[3]);

        if (fool.camUI.getCache("CENTER_GUIDE_ENABLE").val == 1){
            int c = fool.colFromVal(fool.camUI.getCache("CENTER_GUIDE_COLOR").val);
            String s = fool.camUI.getCache("CENTER_GUIDE_OPACITY").str;
            // The opacity string loses its last character and the rest is parsed as a percent,
            // falling back to 100. The result is used as alpha v/100.
            s = fool.dropLast(s,1);
            int v = fool.intfromStr(s,100);
            int style = fool.camUI.getCache("CENTER_GUIDE_TYPE").val;

            float thick = 0.5f*fool.displayDensity;
            path = new Path();
            // Style 0 is a plus sign with arms width/55 long and 2·thick wide. Other styles draw a
            // square dot 3 dp or 6 dp (style 2) across.
            if (style == 0){
                float longL = rectAll.width()/55f;
                float dStartX = rectAll.centerX()-thick;
                float dStartY = rectAll.centerY()-thick;
                path.moveTo(dStartX, dStartY);
                path.lineTo(dStartX, dStartY-longL);
                path.lineTo(dStartX+thick*2, dStartY-longL);
                path.lineTo(dStartX+thick*2, dStartY);
                path.lineTo(dStartX+thick*2+longL, dStartY);
                path.lineTo(dStartX+thick*2+longL, dStartY+thick*2);
                path.lineTo(dStartX+thick*2, dStartY+thick*2);
                path.lineTo(dStartX+thick*2, dStartY+thick*2+longL);
                path.lineTo(dStartX, dStartY+thick*2+longL);
                path.lineTo(dStartX, dStartY+thick*2);
                path.lineTo(dStartX-longL, dStartY+thick*2);
                path.lineTo(dStartX-longL, dStartY);
                path.close();
            }else{
                if (style == 2){thick = 3*fool.displayDensity;}
                else{thick = 1.5f*fool.displayDensity;}
                float dStartX = rectAll.centerX()-thick;
                float dStartY = rectAll.centerY()-thick;
                path.moveTo(dStartX, dStartY);

                path.lineTo(dStartX+thick*2, dStartY);
                path.lineTo(dStartX+thick*2, dStartY+thick*2);
                path.lineTo(dStartX, dStartY+thick*2);
                path.close();
            }



            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fool.c_alpha(c,v/100f));
            canvas.drawPath(path, paint);

        }

        for (int i=1; i<4; i++){
            // Guides 1–3 are drawn in order, and disabled ones are skipped before any cache reads.
            if (fool.camUI.getCache("FRAME_GUIDE_"+i+"_ENABLE").val != 1){continue;}
            int c = fool.colFromVal(fool.camUI.getCache("FRAME_GUIDE_"+i+"_COLOR").val);
            String s = fool.camUI.getCache("FRAME_GUIDE_"+i+"_OPACITY").str;
            s = fool.dropLast(s,1);
            int v = fool.intfromStr(s,100);

            Rect rectGuide = new Rect();
            Rect desqrectt = fool.camUI.getCache("FRAME_GUIDE_"+i+"_RECT_PIXELS").rect;
            Rect desqrectGuide = fool.desqueezedRect(desqrectt,fool.camUI.formatTupple[3]);

            // Guide edges scale from recording pixels to view pixels. With a 4096-wide recording,
            // a 1024-wide view and a guide left edge of 512, left becomes 128.
            rectGuide.left   = (int)(((float)desqrectGuide.left  /(float)desqrect.width())*rectAll.width());
            rectGuide.top    = (int)(((float)desqrectGuide.top   /(float)desqrect.height())*rectAll.height());
            rectGuide.right  = (int)( ((float)desqrectGuide.right /(float)desqrect.width())*rectAll.width());
            rectGuide.bottom = (int)(((float)desqrectGuide.bottom/(float)desqrect.height())*rectAll.height());

            // Shading is drawn when enabled, and always for guide 1 on Komodo cameras. It is four
            // rectangles around the guide.
            if (fool.camUI.getCache("FRAME_GUIDE_"+i+"_SHADE").val == 1  || (fool.camUI.connectedCam.isKomodo() && i==1)){
                int colD = fool.camUI.getCache("FRAME_GUIDE_"+i+"_SHADE_COLOR").val;
                if (colD == -142857){colD = 0;}
                colD = fool.colFromVal(colD);
                String sD = fool.camUI.getCache("FRAME_GUIDE_"+i+"_SHADE_OPACITY").str;
                sD = fool.dropLast(sD,1);
                // A missing opacity string defaults to 50%, and the parse also falls back to 50.
                if (sD.equals("")){sD = "50";}
                int vD = fool.intfromStr(sD,50);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fool.c_alpha(colD,vD/100f));
                // The bands cover everything above, left, right and below the guide. The +1
                // offsets keep the side and bottom bands off the guide's own edge pixels.
                canvas.drawRect(0,0      ,this.w,rectGuide.top                     ,paint);
                canvas.drawRect(0,rectGuide.top  ,rectGuide.left   ,rectGuide.bottom+1 ,paint);
                canvas.drawRect(rectGuide.right+1,rectGuide.top  ,this.w,rectGuide.bottom+1 ,paint);
                canvas.drawRect(0,rectGuide.bottom+1 ,this.w,this.h               ,paint);
            }

            int style = fool.camUI.getCache("FRAME_GUIDE_"+i+"_LINE_STYLE").val;

            path = new Path();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.c_alpha(c,v/100f));
            paint.setStrokeWidth(fool.displayDensity*1);
            // The Paint is reused across guides, so a dash effect from a previous style-1 guide
            // must be cleared first.
            paint.setPathEffect(null);
            if (style == 2){
                // Style 2 draws only corner brackets, each a twelfth of the guide height long.
                // Style 1 draws a 3 dp dashed rectangle, and any other value draws a solid one.
                int side = rectGuide.height()/12;
                float dStartX = rectGuide.left;
                float dStartY = rectGuide.top;
                path.moveTo(dStartX, dStartY+side);
                path.lineTo(dStartX, dStartY);
                path.lineTo(dStartX+side, dStartY);
                path.moveTo(dStartX+rectGuide.width()-side, dStartY);
                path.lineTo(dStartX+rectGuide.width(), dStartY);
                path.lineTo(dStartX+rectGuide.width(), dStartY+side);
                path.moveTo(dStartX+rectGuide.width(), dStartY+rectGuide.height()-side);
                path.lineTo(dStartX+rectGuide.width(), dStartY+rectGuide.height());
                path.lineTo(dStartX+rectGuide.width()-side, dStartY+rectGuide.height());
                path.moveTo(dStartX+side, dStartY+rectGuide.height());
                path.lineTo(dStartX, dStartY+rectGuide.height());
                path.lineTo(dStartX, dStartY+rectGuide.height()-side);
                canvas.drawPath(path, paint);
            }else{
                if (style == 1){
                    float dashLenght = 3*fool.displayDensity;
                    float gapLenghtt = 3*fool.displayDensity;
                    float[] masdhLenght = {dashLenght, gapLenghtt};
                    paint.setPathEffect(new DashPathEffect(masdhLenght, 0));
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                }
                canvas.drawRect(rectGuide, paint);
            }

        }

    }

    /**
     * Draws a border around the whole view in the colour configured for the current external tally
     * state. Nothing is drawn when the state is 0 or below.
     */
    private void createTally(Canvas canvas){
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll = new Rect(0,0,this.w,this.h);
        int state = fool.camUI.getCache("EXTERNAL_TALLY_STATE").val;
        if (state>0){
            int color = fool.colFromVal(fool.camUI.getCache("EXTERNAL_TALLY_"+state+"_COLOR").val);
            String opS = fool.camUI.getCache("EXTERNAL_TALLY_OPACITY").str;
            opS = fool.dropLast(opS,1);
            int opt = fool.intfromStr(opS,100);
            int style = fool.camUI.getCache("EXTERNAL_TALLY_STYLE").val;
            int thick = fool.camUI.getCache("EXTERNAL_TALLY_THICKNESS").val;
            // The thickness setting t maps to 8 + 4t, scaled by density and by the larger of 0.2
            // and width/3000. For example, t = 1, width 1500 and density 2 give 12 × 2 × 0.5 = 12
            // px.
            thick = 8+4*thick;
            float thickness = (float)Math.max(0.2, rectAll.width()/3000f);
            thickness = thick*fool.displayDensity*thickness;

            Rect rectTally = new Rect();
            // The rectangle is inset by half the stroke so the full stroke stays inside the view.
            rectTally.left   = (int)(0+rectAll.left  +thickness/2);
            rectTally.top    = (int)(0+rectAll.top   +thickness/2);
            rectTally.right  = (int)(0+rectAll.right -thickness/2);
            rectTally.bottom = (int)(0+rectAll.bottom-thickness/2);
            path = new Path();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.c_alpha(color,opt/100f));
            paint.setStrokeWidth(thickness);
            paint.setPathEffect(null);
            if (style == 2){
                int side = rectTally.height()/12;
                float dStartX = rectTally.left;
                float dStartY = rectTally.top;
                path.moveTo(dStartX, dStartY+side);
                path.lineTo(dStartX, dStartY);
                path.lineTo(dStartX+side, dStartY);
                path.moveTo(dStartX+rectTally.width()-side, dStartY);
                path.lineTo(dStartX+rectTally.width(), dStartY);
                path.lineTo(dStartX+rectTally.width(), dStartY+side);
                path.moveTo(dStartX+rectTally.width(), dStartY+rectTally.height()-side);
                path.lineTo(dStartX+rectTally.width(), dStartY+rectTally.height());
                path.lineTo(dStartX+rectTally.width()-side, dStartY+rectTally.height());
                path.moveTo(dStartX+side, dStartY+rectTally.height());
                path.lineTo(dStartX, dStartY+rectTally.height());
                path.lineTo(dStartX, dStartY+rectTally.height()-side);
                canvas.drawPath(path, paint);
            }else {
                // Dash and gap lengths scale with stroke thickness (2× and 3×), so the pattern
                // keeps its proportions at any tally width.
                if (style == 1) {
                    float dashLenght = 2f*thickness;
                    float gapLenghtt = 3f*thickness;
                    float[] masdhLenght = {dashLenght, gapLenghtt};
                    paint.setPathEffect(new DashPathEffect(masdhLenght, 0));
                    paint.setStrokeCap(Paint.Cap.SQUARE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                }
                canvas.drawRect(rectTally, paint);
            }
        }
    }


    /**
     * Draws the autofocus area when AF is enabled. Colour follows AF state: 1 gold, 2 green, 3
     * gray, otherwise white.
     */
    private void createAFOverlay(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll = new Rect(0,0,w,h);
        Rect rect = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
        Rect desqrect = fool.desqueezedRect(rect,fool.camUI.formatTupple[3]);

        float thickness = 1;
        if (fool.camUI.getCache("AF_ENABLE").val==1){
            int col = fool.cx.whit;
            int val = fool.camUI.getCache("AF_STATE").val;
            if (val == 1){col = fool.cx.gold;}
            else if (val == 2){col = fool.cx.green;}
            else if (val == 3){col = fool.cx.gray;}

            Rect rectGuide = new Rect();
            Rect desqrectt = fool.camUI.getCache("AF_RECT").rect;
            Rect desqrectGuide = fool.desqueezedRect(desqrectt,fool.camUI.formatTupple[3]);

            // The same recording-to-view scaling as the frame guides: each edge is divided by the
            // desqueezed recording size and multiplied by the view size.
            rectGuide.left   = (int)(((float)desqrectGuide.left  /(float)desqrect.width())*rectAll.width());
            rectGuide.top    = (int)(((float)desqrectGuide.top   /(float)desqrect.height())*rectAll.height());
            rectGuide.right  = (int)(((float)desqrectGuide.right /(float)desqrect.width())*rectAll.width());
            rectGuide.bottom = (int)(((float)desqrectGuide.bottom/(float)desqrect.height())*rectAll.height());

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.c_alpha(col,1f));
            paint.setStrokeWidth(fool.displayDensity*thickness);
            canvas.drawRect(rectGuide, paint);

            // Publishes the drawn box to livefragment.AF_box. With AF disabled, an empty Rect is
            // stored instead.
            fool.livefragment.AF_box = rectGuide;
        }
        else{fool.livefragment.AF_box = new Rect();}
    }

    /**
     * Draws each focus box of type 1, coloured by its own AF state, and stores the view-space
     * rectangle back into the box.
     */
    private void createfaceAFOverlay(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll = new Rect(0,0,w,h);
        Rect rect = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
        Rect desqrect = fool.desqueezedRect(rect,fool.camUI.formatTupple[3]);

        if (fool.camUI.getCache("AF_ENABLE").val==1){
            // AF_box is cleared before the loop, so it stays empty while face boxes are drawn.
            fool.livefragment.AF_box = new Rect();
            for(int i=0; i<fool.camUI.connectedCam.focusBoxes.size(); i++){
                focusBox b = fool.camUI.connectedCam.focusBoxes.get(i);
                if (b.type != 1){continue;}
                int col = fool.darkfool(0.6f);
                int val = b.af_state_status;
                if (val == 1){col = fool.cx.gold;}
                else if (val == 2){col = fool.cx.green;}
                else if (val == 3){col = fool.cx.gray;}
                else if (val == 0){col = fool.darkfool(0.8f);}


                Rect rectGuide = new Rect();
                Rect desqrectt = b.rect;
                Rect desqrectGuide = fool.desqueezedRect(desqrectt,fool.camUI.formatTupple[3]);

                rectGuide.left   = (int)(((float)desqrectGuide.left  /(float)desqrect.width())*rectAll.width());
                rectGuide.top    = (int)(((float)desqrectGuide.top   /(float)desqrect.height())*rectAll.height());
                rectGuide.right  = (int)(((float)desqrectGuide.right /(float)desqrect.width())*rectAll.width());
                rectGuide.bottom = (int)(((float)desqrectGuide.bottom/(float)desqrect.height())*rectAll.height());

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(fool.c_alpha(col,1f));
                // The active box gets a 2 dp stroke, and the others 1 dp.
                paint.setStrokeWidth(fool.displayDensity*1f*(b.active ? 2 : 1));
                canvas.drawRect(rectGuide, paint);

                b.relativeRect = rectGuide;
            }
        }
    }

    /**
     * Draws the magnify area of each enabled SDI output in orange or red and stores the SDI_1 one
     * in SDI1_box.
     */
    private void createMagnifyOverlay(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rect = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
        Rect desqrect = fool.desqueezedRect(rect,fool.camUI.formatTupple[3]);
        // Later math uses the desqueezed recording size, whose aspect decides letterbox or
        // pillarbox placement.
        rect = desqrect;
        float ownerAspect = (float)rect.width() / (float)rect.height();
        int col = fool.cx.brightRed;
        String[] monitors = new String[]{"SDI_1","SDI_2"};
        for (int i=0; i<monitors.length; i++){
            String monitorName = monitors[i];

            if (fool.camUI.getCache("MAGNIFY_ENABLE_"+monitorName).val!=1){continue;}
            // 1080×720 is the default. It stays in place for SDI_2 and for SDI_1 resolution codes
            // other than 0–3.
            float resW = 1080f;
            float resH = 720f;
            if (monitorName.equals("SDI_1")){
                col = fool.cx.orange;
                int res = fool.camUI.getCache("MONITOR_RESOLUTION_"+monitorName).val;

                if      (res==0){resW = 4096f; resH = 2160f;}
                else if (res==1){resW = 3840f; resH = 2160f;}
                else if (res==2){resW = 2048f; resH = 1080f;}
                else if (res==3){resW = 1920f; resH = 1080f;}
            }

            Rect rectMon = new Rect();
            rectMon.left = 0; rectMon.top = 0; rectMon.right = (int)resW; rectMon.bottom = (int)resH;

            Rect rectOut = fool.camUI.getCache("RECORD_FORMAT_RECT_"+monitorName).rect;

            Rect realrect1 = new Rect();
            // Wider than 16:9 means the picture fills the width with bars above and below. For a
            // 1600×900 view and aspect 2.4, the picture is 666 px tall starting at y 117.
            if (ownerAspect > 16f/9f){
                //bars
                Rect tdpRect = new Rect(0,0, this.w, (int)((this.h-this.w/ownerAspect)/2f));
                Rect tdpClip = new Rect(tdpRect.left, tdpRect.bottom, this.w, (int)(tdpRect.bottom + this.w / ownerAspect));
                realrect1 = tdpClip;
            }else{
                //pillar
                Rect tdpRect = new Rect(0,0, (int)((this.w-this.h*ownerAspect)/2f), this.h);
                // Otherwise the picture fills the height. It is centred horizontally, with width
                // h·aspect.
                Rect tdpClip = new Rect(tdpRect.right,0, (int)(tdpRect.right + this.h*ownerAspect), this.h);
                realrect1 = tdpClip;
            }
            Rect realrect2 = realrect1;


            // The monitor frame is expressed in picture pixels: its size over the recorded image's
            // size on that output, times the picture's on-screen size. The recorded image's left
            // and top, negated, give the offset.
            int rX = (int)((float)rectMon.width()/(float)rectOut.width()*realrect2.width());
            int rY = (int)((float)rectMon.height()/(float)rectOut.height()*realrect2.height());
            int offX = (int)(rectOut.left*-1f / rectOut.width() * realrect2.width());
            int offY = (int)(rectOut.top*-1f / rectOut.height() * realrect2.height());


            // The box is refit to the picture aspect along one axis and recentred on that axis, so
            // it keeps the recording's proportions.
            if (ownerAspect > 16f/9f){
                int fitY = (int)(rX/ownerAspect);
                offY = (int)(offY + (rY - fitY)/2f);
                rY = fitY;
            }else {
                int fitX = (int)(rY*ownerAspect);
                offX = (int)(offX + (rX - fitX)/2f);
                rX = fitX;
            }


            Rect rectoutRender = new Rect(realrect2.left+offX, realrect2.top+offY, realrect2.left+offX+rX, realrect2.top+offY+rY);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(fool.c_alpha(col,1f));
            paint.setStrokeWidth(fool.displayDensity*1f);
            canvas.drawRect(rectoutRender, paint);

            if (monitorName.equals("SDI_1")) fool.livefragment.SDI1_box = rectoutRender;
        }
    }

    /**
     * Draws magnify boxes for the top LCD and SDI_1 as rectangles centred on each output's magnify
     * point. Each box's size is the fraction of the recording that the output's width covers.
     */
    private void createMagnifyOverlayKMD(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll = new Rect(0,0,w,h);
        Rect rect = fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect;
        Rect desqrect = fool.desqueezedRect(rect,fool.camUI.formatTupple[3]);
        rect = desqrect;
        float ownerAspect = (float)rect.width() / (float)rect.height();
        int col = fool.cx.brightRed;
        String[] monitors = new String[]{"TOP_LCD","SDI_1"};
        // Declared outside the loop, so TOP_LCD, processed first, uses 1080. SDI_1 then overrides
        // it from its resolution code.
        float resW = 1080f;
        for (int i=0; i<monitors.length; i++) {
            String monitorName = monitors[i];

            if (monitorName.equals("TOP_LCD")){
                // The top screen's cache names use DSI_1 on Raptor cameras and BUILT_IN_LCD on
                // Komodo-X.
                if (fool.camUI.connectedCam.isARaptor()){monitorName = "DSI_1";}
                if (fool.camUI.connectedCam.isKomodoX()){monitorName = "BUILT_IN_LCD";}
            }
            else if (monitorName.equals("SDI_1")){
                col = fool.cx.orange;

                int res = fool.camUI.getCache("MONITOR_RESOLUTION_"+monitorName).val;

                if      (res==0){resW = 4096f;}
                else if (res==1){resW = 3840f;}
                else if (res==2){resW = 2048f;}
                else if (res==3){resW = 1920f;}
            }

            // Both fractions reduce to resW / recording width. For example, 1920 over a 6144-wide
            // recording gives 0.3125, so the box is about 31% of the view in each direction.
            float oneY = (resW/ownerAspect)/(float)rect.height()*1f;
            float oneX = resW/(float)rect.width()*1f;

            if (fool.camUI.getCache("MAGNIFY_ENABLE_" + monitorName).val == 1) {
                String bi="MAGNIFY_POINT_"+monitorName;
                // On Raptor cameras every output's box is centred on the SDI_1 magnify point.
                if (fool.camUI.connectedCam.isARaptor()){ bi = "MAGNIFY_POINT_SDI_1"; }
                Point p = fool.desqueezedPoint(fool.camUI.getCache(bi).point, fool.camUI.formatTupple[3]);

                Rect rectCr = new Rect();
                // The centre is mapped from recording to view pixels, and the box extends half of
                // oneX and oneY of the view on each side.
                rectCr.left = (int)((((float)p.x / (float)rect.width())*(float)rectAll.width())-rectAll.width()*(oneX/2f));
                rectCr.top = (int)((((float)p.y / (float)rect.height())*(float)rectAll.height())-rectAll.height()*(oneY/2f));
                rectCr.right = (int)((((float)p.x / (float)rect.width())*(float)rectAll.width())+rectAll.width()*(oneX/2f));
                rectCr.bottom = (int)((((float)p.y / (float)rect.height())*(float)rectAll.height())+rectAll.height()*(oneY/2f));

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(fool.c_alpha(col, 1f));
                paint.setStrokeWidth(fool.displayDensity * 1f);
                canvas.drawRect(rectCr, paint);

                // The box is published to TOPLCD_box or SDI1_box according to the possibly renamed
                // monitor name.
                if (monitorName.equals("TOP_LCD") || monitorName.equals("DSI_1") || monitorName.equals("BUILT_IN_LCD")) {
                    fool.livefragment.TOPLCD_box = rectCr;
                } else if (monitorName.equals("SDI_1")) {
                    fool.livefragment.SDI1_box = rectCr;
                }
            }

        }

    }


    /**
     * Shows the recording frame scaled to fit the view, with the livestream area drawn inside it
     * at the same scale.
     */
    private void createMagPreview(Canvas canvas){
        Rect magRect = fool.desqueezedRect(fool.camUI.getCache("LIVESTREAM_RECT_PIXELS").rect,fool.camUI.formatTupple[3]);
        Rect recRect = fool.desqueezedRect(fool.camUI.getCache("RECORD_FORMAT_RECT_PIXELS").rect,fool.camUI.formatTupple[3]);
        float recRectWid = (float)recRect.width();
        float recRectHei = (float)recRect.height();
        // A zero recording height is replaced by 1 so the aspect stays finite.
        if (recRectHei==0){recRectHei = 1;}
        float rectAspect = recRectWid / recRectHei;

        float screenRatio;
        // Below 16:9 the frame fits the view height, otherwise the width. For example, 4096×2160
        // in an 800-wide view gives 5.12 recording pixels per view pixel and an 800×421 frame.
        if (rectAspect < 16f/9f){screenRatio = recRectHei/(float)this.h;}
        else{screenRatio = recRectWid/(float)this.w;}

        Rect canvasRect = new Rect();
        canvasRect.left = (int) (0f+0);
        canvasRect.top = (int) (0f+0);
        canvasRect.right = (int) (0f+recRectWid / screenRatio);
        canvasRect.bottom = (int) (0f+recRectHei / screenRatio);
        Rect subbox = new Rect();
        // The livestream rectangle uses the same ratio, so it keeps its position relative to the
        // frame.
        subbox.left = (int) (0f+magRect.left / screenRatio);
        subbox.top = (int) (0f+magRect.top / screenRatio);
        subbox.right = (int) (0f+magRect.right / screenRatio);
        subbox.bottom = (int) (0f+magRect.bottom / screenRatio);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fool.darkfool(0.2f,0.5f));
        canvas.drawRect(canvasRect, paint);
        paint.setColor(fool.darkfool(1,0.75f));
        canvas.drawRect(subbox, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(fool.c_alpha(fool.cx.deepRed,1f));
        paint.setStrokeWidth(fool.displayDensity*1f);
        canvas.drawRect(canvasRect, paint);
        paint.setColor(fool.c_alpha(fool.cx.blak,1f));
        paint.setStrokeWidth(fool.displayDensity*1f);
        canvas.drawRect(subbox, paint);
    }

    /**
     * Draws the hand-controller focus position as a triangle filled with a gradient up to the
     * current position. It adds focus marker lines clipped to the triangle and a position line.
     */
    private void createHCFOCUS(Canvas canvas){
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll2 = new Rect(0,0,this.w,this.h);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fool.cx.blak);
        canvas.drawRect(rectAll2, paint);


        int curval = fool.camUI.getCache("HAND_CONTROLLER_FOCUS_POS").val;
        // The raw 0..65535 position maps to 0..1 and then to 0..0.8, so the top fifth of the
        // height is never reached. For example, 32768 gives about 0.4.
        float inNorm = fool.normalize((float)curval,0f,65535f,0f,1f);
        inNorm = fool.normalize(inNorm==0f?0.0000000001f:inNorm,0f,1f,0f,0.8f);


        Paint posInd1 = new Paint();
        posInd1.setColor(fool.cx.blak);
        posInd1.setAntiAlias(true);
        posInd1.setStyle(Paint.Style.FILL);
        posInd1.setShader(new LinearGradient(w*0.5f, h, w*0.5f, h*(1f-inNorm), fool.c_alpha(fool.cx.darkGray,1f), fool.cx.darkfoolGray010, Shader.TileMode.CLAMP));

        float rightMarg = fool.displayDensity*3f;

        path = new Path();
        // The triangle's apex is at (w/2, w/5) and its base at y = w, inset 3 dp on each side.
        // Both use the width, so a square view is assumed.
        path.moveTo(w/2, w/5);
        path.lineTo(w-rightMarg, w);
        path.lineTo(rightMarg, w);
        path.close();

        canvas.drawPath(path, posInd1);

        int scol = fool.cx.whit;

        HashMap<Integer, focusMark> ins = fool.squareLens.getmarkers("canvas markers");
        // Markers come from squareLens in control mode 0 and from fool.markFocusDict otherwise.
        if (fool.squareLens.controlMode!=0) {
            ins = fool.markFocusDict;
        }
        for (Integer val : ins.keySet()){
            focusMark f = ins.get(val);
            if (!f.isSet){continue;}
            // Marker values use the same 0..0.8 scale as the position, so the two line up.
            float norm01 = fool.normalize((float)f.val,0f,1f,0f,0.8f);
            double toggleZone = 0.03;
            // When the position is within 0.03 of a marker, the position line takes that marker's
            // colour. If several match, the last one iterated wins.
            if (norm01+toggleZone>inNorm && norm01-toggleZone<inNorm){scol = f.col;}
            Path markPath = new Path();
            markPath.moveTo(0                 , this.h*(1f-norm01));
            markPath.lineTo(this.w        , this.h*(1f-norm01));
            markPath.lineTo(this.w        , this.h*(1f-norm01)+fool.displayDensity*1f);
            markPath.lineTo(0,this.h*(1f-norm01)+fool.displayDensity*1f);
            markPath.close();

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(f.col);
            // clip the marker line to the triangle shape
            markPath.op(path, Path.Op.INTERSECT);
            canvas.drawPath(markPath, paint);
        }

        path = new Path();
        // The position line sits at h·(1 − inNorm), so larger positions draw higher.
        path.moveTo(rightMarg                , this.h*(1f-inNorm));
        path.lineTo(this.w-rightMarg     , this.h*(1f-inNorm));

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(scol);
        paint.setStrokeWidth(fool.displayDensity*2f);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the hand-controller iris as three concentric discs. The two inner discs grow with the
     * iris position.
     */
    private void createHCIRIS(Canvas canvas){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect rectAll2 = new Rect(0,0,this.w,this.h);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fool.cx.blak);
        canvas.drawRect(rectAll2, paint);


        int curval = fool.camUI.getCache("HAND_CONTROLLER_IRIS_POS").val;
        // Position 0..65535 maps to 0.1..0.6. For example, 32768 gives about 0.35.
        float inNorm = fool.normalize((float)curval/65535f,0f,1f,0.1f,0.6f);

        RectF oval = new RectF();
        // The outer disc keeps a fixed radius of 0.55 of the half-width.
        float outint = (float)w/2f*0.45f;
        oval.set(outint, outint, w-outint, h-outint);
        paint.setColor(fool.darkfool(0.15f));

        canvas.drawArc(oval,-90,360,true,paint);
        // The second disc's radius is (inNorm − 0.1) of the half-width: zero at the minimum and
        // 0.5 at the maximum.
        float outint2 = (float)w/2f*(1.1f-inNorm);
        oval.set(outint2, outint2, w-outint2, h-outint2);
        paint.setColor(fool.darkfool(0.0f));
        canvas.drawArc(oval,-90,360,true,paint);

        // The innermost disc is 0.1 of the half-width smaller than the second one. Its shade gets
        // lighter as the position rises, from darkfool(0.5) to darkfool(1.0).
        float outint3 = (float)w/2f*(1.2f-inNorm);
        oval.set(outint3, outint3, w-outint3, h-outint3);
        paint.setColor(fool.darkfool(0.4f+inNorm));
        canvas.drawArc(oval,-90,360,true,paint);
    }

}
