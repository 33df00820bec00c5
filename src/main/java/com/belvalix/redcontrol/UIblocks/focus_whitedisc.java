/*
 * A custom View that draws a round dial from a value range, shared state on fool.squareLens and
 * its marker maps. setVals stores the range, the disc size and the inner flag, resets the colours,
 * labels and text sizes, overrides them for controlMode 1 or 2, and invalidates. onDraw then takes
 * one of two branches. The outer branch draws a background disc, the range arc, a zero stick, two
 * end labels and rotated marker sticks. The inner branch draws a filled disc with spaced distance
 * labels. init must run first because setVals colours paints that init creates.
 */
package com.belvalix.redcontrol.UIblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class focus_whitedisc extends View {
    Paint paint, limitsPaint, innerRingPaint, markersPaint;
    RectF rect;
    TextPaint textPaint;
    /**
     * min and max are fractions of a full turn, and size is the disc diameter as a fraction of the
     * view width.
     */
    float  min = 0f, max = 1f, size = 0.9f;
    boolean inner = false;
    float whi = 1f, blk = 0.1f, blk2 = 0.1f;
    String minLab = "MIN", maxlab = "∞";
    float markerRingCol =0.85f, labback = 1f;
    float limitCol = 0.05f;
    /**
     * Text sizes and label offsets are in dp and are multiplied by fool.displayDensity when drawn.
     */
    float  siMax = 24, siMin = 12;
    float  offsetMin = 0, offsetMax = 0;
    public focus_whitedisc(Context context) {super(context); init();}
    public focus_whitedisc(Context context, AttributeSet attrs) {super(context, attrs); init();}
    public focus_whitedisc(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);init(); }

    /**
     * Every style field is reset to its defaults before the mode overrides, so a later call with
     * controlMode 0 or any other value restores the defaults.
     */
    public void setVals(float newMin, float newMax, float newSize, boolean newlab){
        min = newMin;
        max = newMax;
        size = newSize;
        inner = newlab;
        whi = 1f; blk = 0.1f; blk2 = 0.1f;
        minLab = "MIN"; maxlab = "∞";
        markerRingCol =0.85f; labback = 1f;
        limitCol = 0.05f;
        siMax = 24; siMin = 14;
        offsetMin = 18; offsetMax = 20f;
        if (fool.squareLens.controlMode ==1){
            whi = 0f; blk = 0.3f; blk2 = 1f;
            markerRingCol =0.1f;
            minLab = "-";
            maxlab = "+";
            siMin = 20f; siMax = 20f; labback = 0f;
            limitCol = 0.1f;
            offsetMin = 23f; offsetMax = 20f;
        }
        if (fool.squareLens.controlMode ==2){
            whi = 0f; blk = 0.2f; blk2 = 1f;
            markerRingCol =0.2f;
            minLab = "0";
            maxlab = "360";
            siMin = 20f; siMax = 20f; labback = 0f;
            limitCol = 0.2f;
            offsetMin = 20f; offsetMax = 20f;
        }
        // The inner disc always uses fool.cx.whit; the outer arc uses the mode-dependent whi
        // value.
        if (inner) paint.setColor(fool.cx.whit);
        else paint.setColor(fool.darkfool(whi));
        innerRingPaint.setColor(fool.darkfool(markerRingCol));
        invalidate();}


    public void refresh(){
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // All geometry below uses Width, including the vertical bounds, so the dial is laid out in
        // a square whose side is the view width.
        int Width = canvas.getWidth();
        int Height = canvas.getHeight();
        float X = Width;

        // For example, a width of 1000 and a size of 0.9 give offset 50 and suze 900, so the disc
        // spans 50 to 950.
        int offset = (int) ((Width*(1-size)) / 2);
        int suze = (int) (Width*size);
        // sign makes angles positive (clockwise on an Android canvas) for direction 0 and negative
        // otherwise.
        float sign = (fool.squareLens.direction == 0) ? 1 : -1f;

        if (!inner) {
            if (fool.squareLens.controlMode == 1){
                Paint dublPaint = new Paint();
                dublPaint.setColor(fool.cx.purple);
                dublPaint.setAntiAlias(true);
                dublPaint.setStyle(Paint.Style.FILL);
                int[] colCO = { fool.cx.blak, fool.cx.whit};
                if (fool.squareLens.direction == 1) colCO = new int[]{fool.cx.whit, fool.cx.blak};
                float[] stops = { 0.f,  1f};
                // The gradient sweeps around the centre and is rotated by 270° so that it starts
                // at the top; direction 1 swaps the two colours.
                SweepGradient sweep = new SweepGradient(getWidth()/2, getHeight()/2,colCO,stops);
                Matrix mx = new Matrix();
                mx.preRotate(270.0f, getWidth()/2, getHeight()/2);
                sweep.setLocalMatrix(mx);
                dublPaint.setShader(sweep);
                // Using 0.8 of the margin makes this disc larger than the main one; with offset 50
                // it starts at 40, leaving a 10-pixel gradient rim.
                float cirofffset = offset * 0.8f;
                rect.set(cirofffset, cirofffset, X - cirofffset, X - cirofffset);
                canvas.drawArc(rect,  0f, 360f, true, dublPaint);
            }

            // Nothing is drawn here when max equals min or is below it.
            if ( (max - min) > 0) {
                rect.set(offset, offset, offset + suze, offset + suze);
                canvas.drawArc(rect, 0f, 360f, true, limitsPaint);//cirkle bg
                rect.set(offset, offset, offset + suze, offset + suze);
                // Subtracting 90 puts the zero point at the top. For example, min 0.25, max 0.75
                // and sign 1 give a start angle of 0° and a sweep of 180°.
                canvas.drawArc(rect, 0f + sign * min * 360f + -90, sign * (max - min) * 360f, true, paint);//grey arc
            }


            if (fool.squareLens.controlMode == 2) {
                Paint dublPaint = new Paint();
                dublPaint.setColor(fool.cx.whit);
                dublPaint.setAntiAlias(true);
                dublPaint.setStyle(Paint.Style.FILL);
                rect.set(offset, offset, X - offset, X - offset);
                // The fill starts at the top and covers lens01value of a turn, so 0.5 fills half
                // the disc.
                canvas.drawArc(rect,  - 90f, 360f * fool.squareLens.lens01value * sign, true, dublPaint);
            }


            // zero-position stick from the rim to the center
            int stick = (int) (4 * fool.displayDensity);
            // The stick is centred horizontally and runs from the rim at offset down to the
            // centre.
            int stX = (Width - stick) / 2;
            rect.set(stX, offset, stX + stick, Width / 2);
            markersPaint.setColor(fool.darkfool(blk));
            canvas.drawRect(rect, markersPaint);


            textPaint.setTextSize( siMin *fool.displayDensity);
            String minLab2 = minLab;
            textPaint.setColor(fool.cx.gray);
            Rect bounds1 = new Rect();
            textPaint.getTextBounds(minLab2, 0, minLab2.length(), bounds1);
            // For direction 0 the min label sits right of the stick and the max label left of it;
            // direction 1 mirrors both. Subtracting bounds.top makes the text top land offsetMin
            // dp below the view top.
            float verschieb1 =(fool.squareLens.direction == 1) ? -(bounds1.width()+6* fool.displayDensity): 4* fool.displayDensity;
            canvas.drawText(minLab2, Width / 2 + verschieb1, -bounds1.top + offsetMin* fool.displayDensity, textPaint);

            String maxLab2 = maxlab;
            textPaint.setTextSize( siMax *fool.displayDensity);
            Rect bounds2 = new Rect();
            textPaint.getTextBounds(maxLab2, 0, maxLab2.length(), bounds2);
            float verschieb2 =(fool.squareLens.direction == 1) ? 4* fool.displayDensity: -(bounds2.width()+ 6* fool.displayDensity);
            canvas.drawText(maxLab2,  Width / 2 + verschieb2, -bounds2.top + offsetMax * fool.displayDensity, textPaint);

            // Keys come from "disc marks" while each marker is read from "disc marks2", so both
            // maps are expected to share keys.
            for (int key :  fool.squareLens.getmarkers("disc marks").keySet()) {
                focusMark Marker = fool.squareLens.getmarkers("disc marks2").get(key);
                if ( Marker.isSet  ) {
                    rect.set(offset, offset, offset + suze, offset + suze);
                    float rot = Marker.val * 360f;
                    if (fool.squareLens.direction == 0) rot *= -1;
                    // The canvas is rotated so that the top stick lands at the marker's angle,
                    // then rotated back. For direction 0, a val of 0.25 turns the canvas 90°
                    // clockwise and puts the stick at three o'clock.
                    canvas.rotate(-rot, Width / 2, Height / 2);
                    int markStick = (int) (6 * fool.displayDensity);
                    int markX = (Width - markStick) / 2;
                    rect.set(markX, offset, markX + markStick, Width / 2);
                    markersPaint.setColor(Marker.col);
                    markersPaint.setAntiAlias(true);
                    canvas.drawRect(rect, markersPaint);
                    canvas.rotate(rot, Width / 2, Height / 2);
                }
            }

        }
        else {
            // The inner mode fills the whole disc.
            rect.set(offset, offset, offset + suze, offset + suze);
            canvas.drawArc(rect, 0f, 360f, true, innerRingPaint);


            // done holds the val of every label drawn so far in this pass, in key order.
            ArrayList<Float> done = new ArrayList<>();

            for (int key :  fool.squareLens.getmarkers("lab disk").keySet()) {
                focusMark Markers2 =  fool.squareLens.getmarkers("label").get(key);
                if (Markers2.isSet) {

                    // distance to the nearest label already drawn
                    float maxDist = 1f;
                    for (float ldo : done) {
                        if (Markers2.val > ldo) {
                            if (maxDist > Markers2.val - ldo) maxDist =  Markers2.val  - ldo;
                        }
                        if (Markers2.val < ldo) {
                            if (maxDist > (ldo - Markers2.val)) maxDist = (ldo - Markers2.val);
                        }
                    }
                    // A label is skipped when it lies within 0.04 of a turn (14.4°) of a drawn
                    // one. A drawn 0.10 suppresses a new 0.12. An exactly equal value changes
                    // neither branch, so it is still drawn.
                    if (maxDist > ( 0.04)) {

                        float rot = Markers2.val * 360f;
                        if (fool.squareLens.direction == 0) rot *= -1;
                        canvas.rotate(-rot, Width / 2, Height / 2);
                        String labl = Markers2.dist;

                        textPaint.setTextSize(16f * fool.displayDensity);
                        textPaint.setColor(fool.darkfool(blk2));
                        Rect bounds = new Rect();
                        textPaint.getTextBounds(labl, 0, labl.length(), bounds);

                        // The label is centred horizontally, with its baseline 1.5 text heights
                        // below the rim, before the canvas is rotated back.
                        canvas.drawText(labl, Width/2-(bounds.width()/2), offset+(bounds.height()*1.5f), textPaint);

                        canvas.rotate(rot, Width / 2, Height / 2);
                        done.add(Markers2.val);
                    }
                }
            }

        }


    }


    /**
     * Paints are created once here; limitsPaint takes its colour from limitCol as it stands at
     * construction.
     */
    private void init(){


        paint    = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        limitsPaint    = new Paint();
        limitsPaint.setColor(fool.darkfool(limitCol, 0.98f));
        limitsPaint.setAntiAlias(true);
        limitsPaint.setStyle(Paint.Style.FILL);


        rect = new RectF();

        innerRingPaint    = new Paint();
        innerRingPaint.setColor(fool.darkfool(markerRingCol));
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.FILL);

        markersPaint    = new Paint();
        markersPaint.setStyle(Paint.Style.FILL);
        markersPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface( fool.fbold );
        textPaint.setTextSize( 12f * fool.displayDensity );

    }}
