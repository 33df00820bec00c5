/*
 * Draws a round control: a small faint disc at the centre and a 7 dp ball whose position comes
 * from an angle and a distance. tracePoints stores the two values and redraws. onDraw turns them
 * into coordinates and writes the results into shared fields of fool.lggFragment (w, b, LGGx,
 * LGGy), so other code can read the ball position after each draw. The ball's two colors depend on
 * fool.camUI.lggMode.
 */
package com.belvalix.redcontrol.UIblocks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

public class lgg_draw extends View {
    public lgg_draw(Context context) {
        super(context);
    }

    public lgg_draw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgg_draw(Context context, AttributeSet paramAttrs, int defStyle) {
        super(context, paramAttrs, defStyle);
    }

    /**
     * Fraction of a full turn; with delta at 0 the ball sits at the centre whatever the hue.
     */
    float hue = 0.5F;
    float delta = 0.0F;
    /**
     * Only stores the values; the new position is computed in the onDraw that invalidate triggers.
     */
    public void tracePoints(float _hue, float _delta){
        hue = _hue;
        delta = _delta;
        invalidate();
    }
@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    fool.lggFragment.w = canvas.getWidth();

    float step = 360.0F;

    fool.lggFragment.b = fool.lggFragment.w/45F;

    float fhue = hue;

    // Hue 0..1 maps to degrees plus a 110 degree offset, so hue 0.5 gives 290 degrees.
    float deg = fhue*step + 110;
    double radians = deg * (float) Math.PI/180;

    // The radius is delta times half the width less a margin b of width/45; with w 450, b 10,
    // delta 1 and 290 degrees, x is about 73.5 and y about -202.
    float yLGG = (float) Math.sin(radians) * delta *  (fool.lggFragment.w/2 + -  fool.lggFragment.b );
    float xLGG = (float) Math.cos(radians) * delta *  (fool.lggFragment.w/2 + -  fool.lggFragment.b );

    fool.lggFragment.LGGx = xLGG+ fool.lggFragment.w/2;
    // y is flipped because canvas y grows downward, and both axes use the width, so the view is
    // treated as square; the example gives LGGx 298.5 and LGGy 427.
    fool.lggFragment.LGGy = fool.lggFragment.w-(yLGG+ fool.lggFragment.w/2);

    float d_of_ball = 1.0F;
    float l_of_ball = 0.0F;

    // Each mode picks the two values passed to fool.darkfool below: the first colors the ball's
    // outline, the second its inner fill.
    if (fool.camUI.lggMode.equals("LIFT")) {
        d_of_ball = 1.0F;
        l_of_ball = 0.0F;
    } else if (fool.camUI.lggMode.equals("GAMMA")) {
        d_of_ball = 1.0F;
        l_of_ball = 0.5F;
    } else {
        d_of_ball = 0.5F;
        l_of_ball = 1.0F;
    }

//Side circle WHEEL///////////////////////////////

    int pol4RectFaktor = (int) (7.0F + (fool.lggFragment.w/330) * fool.getPrecision());

    // side is w/2 minus the factor, so the rectangle spans w/2 plus or minus pol4RectFaktor and
    // the disc has that radius around the centre.
    float side = (fool.lggFragment.w - pol4RectFaktor * 2) / 2;
    RectF inRect4OutRect = new RectF(side,side,fool.lggFragment.w - side,fool.lggFragment.w - side);
    Paint paintOuterLight = new Paint(Paint.ANTI_ALIAS_FLAG);

    paintOuterLight.setColor(fool.c_alpha(fool.cx.gray,0.5F));
    paintOuterLight.setStyle(Paint.Style.STROKE);
    float uNiN = (2.0F * fool.displayDensity);
    paintOuterLight.setStrokeWidth(uNiN);
    canvas.drawArc(inRect4OutRect, 0.0F, 360.0F,true,paintOuterLight);

    paintOuterLight.setColor(fool.c_alpha(fool.cx.darkGray,0.1F));
    paintOuterLight.setStyle(Paint.Style.FILL);
    canvas.drawArc(inRect4OutRect, 0.0F, 360.0F,true,paintOuterLight);

////////////ball

    RectF inRect4Circle = new RectF(fool.lggFragment.LGGx - 7F * fool.displayDensity,fool.lggFragment.LGGy - 7F * fool.displayDensity,
            fool.lggFragment.LGGx + 7F * fool.displayDensity,fool.lggFragment.LGGy + 7F * fool.displayDensity);
    // The ball is filled and stroked in the first color, then filled again in the second, so only
    // the outer half of the 2 dp stroke stays visible as a 1 dp ring.
    paintOuterLight.setStyle(Paint.Style.FILL_AND_STROKE);
    paintOuterLight.setStrokeWidth(2F * fool.displayDensity);
    paintOuterLight.setColor(fool.darkfool(d_of_ball));
    canvas.drawArc(inRect4Circle,  0.0F, 360.0F, true, paintOuterLight);
    paintOuterLight.setColor(fool.darkfool(l_of_ball));
    paintOuterLight.setStyle(Paint.Style.FILL);
    canvas.drawArc(inRect4Circle,  0.0F, 360.0F, true, paintOuterLight);


    }



}
