/*
 * Plots the per-channel CDL transfer curves. traceSop pulls the current value array from
 * fool.camUI and requests a redraw. onDraw always draws the grey diagonal first, then samples each
 * of the red, green and blue curves at 65 evenly spaced inputs into a Path. Until an array of at
 * least nine values has arrived, only the diagonal is drawn.
 */
package com.belvalix.redcontrol.UIblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

/**
 * Draws the ASC-CDL transfer curve out = (in*slope+offset)^power of each channel, input 0..1 left
 * to right, output 0..1 bottom to top, from the CDL values the camera reports
 * (camUIFragment.getCDLArray: SR,OR,PR, SG,OG,PG, SB,OB,PB, SAT).
 */
public class cdl_sop_view extends View {
    private Float[] sop = null;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public cdl_sop_view(Context context) {
        super(context);
    }

    public cdl_sop_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cdl_sop_view(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void traceSop() {
        sop = fool.camUI.getCDLArray();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1F * fool.displayDensity);
        paint.setColor(fool.c_alpha(fool.cx.gray, 0.5F));
        canvas.drawLine(0, h, w, 0, paint); // identity reference
        if (sop == null || sop.length < 9) return;
        int[] cols = {fool.cx.brightRed, fool.cx.green, fool.cx.lightblue};
        paint.setStrokeWidth(2F * fool.displayDensity);
        // save and restore keep the clip limited to the curves, so the canvas state outside this
        // view's drawing is unchanged.
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        for (int c = 0; c < 3; c++) {
            Path path = new Path();
            for (int i = 0; i <= 64; i++) {
                float in = i / 64F;
                // The sum is held at 0 before the power, since Math.pow of a negative base with a
                // fractional exponent gives NaN. For example, slope 1 and offset -0.2 keep every
                // input below 0.2 at 0.
                float v = Math.max(0F, in * sop[c * 3] + sop[c * 3 + 1]);
                float out = (float) Math.pow(v, sop[c * 3 + 2]);
                // Output is capped at 2, so a curve rises at most one view height above the top,
                // and the clip hides that part. For example, out 0.25 on a 200 px tall view gives
                // y 150.
                float y = h - Math.min(out, 2F) * h;
                if (i == 0) path.moveTo(0, y); else path.lineTo(in * w, y);
            }
            paint.setColor(cols[c]);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}
