package com.belvalix.redcontrol.UIblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

/**
 * CDL twin of lgg_draw: a circular wheel and a ball placed by polar coordinates from hue and
 * spread; wheel size, inset and ball position are written back into fool.cdlFragment, whose drag
 * code reads them.
 */
public class cdl_draw extends View {
    public cdl_draw(Context context) {
        super(context);
    }

    public cdl_draw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public cdl_draw(Context context, AttributeSet paramAttrs, int defStyle) {
        super(context, paramAttrs, defStyle);
    }

    /**
     * hue 0..1 is one full turn of the wheel and delta 0..1 is the share of the usable radius. The
     * defaults (0.5, 0) put the ball at the centre.
     */
    float hue = 0.5F;
    float delta = 0.0F;

    /**
     * Only stores the values. fool.cdlFragment's copies of the positions change in the next
     * onDraw, not here.
     */
    public void tracePoints(float _hue, float _delta) {
        hue = _hue;
        delta = _delta;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is read. The y axis is mirrored with w as well, so the drawing assumes a
        // square view.
        float w = canvas.getWidth();
        // b keeps the ball off the rim. At w 450, b is 10, so delta 1 reaches a radius of 215.
        float b = w / 45F;
        fool.cdlFragment.w = w;
        fool.cdlFragment.b = b;

        // same 110 degree offset as lgg_draw; cdlFragment's touch code takes it off again
        double radians = (hue * 360F + 110) * Math.PI / 180;
        // At w 450 and delta 0.5, r is 107.5 px from the centre at 225.
        float r = delta * (w / 2 - b);
        fool.cdlFragment.CDLx = (float) Math.cos(radians) * r + w / 2;
        // canvas y grows downward, so the vertical offset is mirrored
        fool.cdlFragment.CDLy = w - ((float) Math.sin(radians) * r + w / 2);

        // ball shades per mode: OFFSET dark, POWER mid, SLOPE light (as LIFT, GAMMA, GAIN)
        float d_of_ball = 1.0F, l_of_ball = 0.0F;
        // Any mode other than POWER or OFFSET gets the SLOPE shades.
        if (fool.camUI.cdlMode.equals("POWER")) {
            l_of_ball = 0.5F;
        } else if (!fool.camUI.cdlMode.equals("OFFSET")) {
            d_of_ball = 0.5F;
            l_of_ball = 1.0F;
        }

        int pol4RectFaktor = (int) (7.0F + (w / 330) * fool.getPrecision());
        // side is w/2 minus the factor, so the wheel's radius equals pol4RectFaktor. At w 330 and
        // precision 3 that is 10 px.
        float side = (w - pol4RectFaktor * 2) / 2;
        RectF wheel = new RectF(side, side, w - side, w - side);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fool.c_alpha(fool.cx.gray, 0.5F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F * fool.displayDensity);
        canvas.drawArc(wheel, 0.0F, 360.0F, true, paint);
        paint.setColor(fool.c_alpha(fool.cx.darkGray, 0.1F));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(wheel, 0.0F, 360.0F, true, paint);

        // ball: a ring in one shade around a fill in the other
        float x = fool.cdlFragment.CDLx, y = fool.cdlFragment.CDLy, rb = 7F * fool.displayDensity;
        RectF ball = new RectF(x - rb, y - rb, x + rb, y + rb);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2F * fool.displayDensity);
        paint.setColor(fool.darkfool(d_of_ball));
        canvas.drawArc(ball, 0.0F, 360.0F, true, paint);
        paint.setColor(fool.darkfool(l_of_ball));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(ball, 0.0F, 360.0F, true, paint);
    }
}
