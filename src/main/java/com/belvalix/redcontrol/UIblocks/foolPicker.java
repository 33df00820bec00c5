/*
 * Implements a vertical wheel selector drawn entirely in onDraw from a float scroll position
 * measured in rows. Touch moves that position, and reportIdx updates latestStr and fires
 * onScrollChanged once each time the rounded index changes. On release a 150 ms animator glides to
 * the nearest whole row, then calls onScrollFinished. Row height is the view height divided by
 * maxShowNum, so text size follows the view's height.
 */
package com.belvalix.redcontrol.UIblocks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

/**
 * Scrolling wheel picker: maxShowNum rows centred on the selected item, fading to textMinAlpha at
 * the edges. A finger drag moves the list (onScrollChanged with the index under the centre), the
 * release settles on the nearest item (onScrollFinished). moveTo jumps without callbacks.
 * latestStr is the label of the current item: setDataList selects the entry matching it.
 */
public class foolPicker extends View {
    public interface OnScrollChangedListener {
        void onScrollChanged(int index);
        void onScrollFinished(int index);
    }

    public String latestStr = "";
    public int maxShowNum = 9;
    public float textMinAlpha = 0.7f;

    private ArrayList<String> dataList = new ArrayList<>();
    private OnScrollChangedListener listener;
    private float pos = 0;   // scroll position in rows, the item index at the centre
    /**
     * Last index reported or set; reportIdx compares against it so listeners hear each index only
     * once.
     */
    private int lastIdx = 0;
    private float lastY = 0;
    private ValueAnimator settle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public foolPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        listener = l;
    }

    public void setDataList(ArrayList<String> list) {
        dataList = new ArrayList<>(list);
        // latestStr is passed through fool.decorated before the case-insensitive match. If nothing
        // matches, pos keeps its previous value and is only clamped to the new list.
        String want = latestStr == null ? "" : fool.decorated(latestStr);
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equalsIgnoreCase(want)) { pos = i; break; }
        }
        // With an empty list clamp gives max(0, -1) = 0, so pos becomes 0.
        pos = clamp(Math.round(pos));
        lastIdx = (int) pos;
        invalidate();
    }

    public void moveTo(int index) {
        if (settle != null) settle.cancel();
        // On an empty list the index is kept unclamped; a later setDataList with no matching label
        // clamps it then. No listener is called here.
        pos = dataList.isEmpty() ? index : clamp(index);
        lastIdx = (int) pos;
        if (lastIdx >= 0 && lastIdx < dataList.size()) latestStr = dataList.get(lastIdx);
        invalidate();
    }

    private float clamp(float p) {
        // Expects a non-empty list; with none the result is 0.
        return Math.max(0, Math.min(p, dataList.size() - 1));
    }

    private float rowH() {
        // The max guards a maxShowNum of zero or less against division by zero.
        return getHeight() / (float) Math.max(1, maxShowNum);
    }

    private void reportIdx() {
        int idx = Math.round(pos);
        // Indices outside the list and repeats of the same rounded index fire nothing.
        if (idx == lastIdx || idx < 0 || idx >= dataList.size()) return;
        lastIdx = idx;
        latestStr = dataList.get(idx);
        if (listener != null) listener.onScrollChanged(idx);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) settle.cancel();
                lastY = event.getY();
                // Keeps parent scroll containers from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A downward drag lowers pos, pulling earlier items to the centre. For example,
                // with a 40 px row and a 60 px downward move, pos drops by 1.5 rows.
                pos = clamp(pos - (event.getY() - lastY) / rowH());
                lastY = event.getY();
                reportIdx();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Captured as final so the end handler settles on the row chosen at release.
                final int target = Math.round(pos);
                settle = ValueAnimator.ofFloat(pos, target).setDuration(150);
                settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator a) {
                        pos = (float) a.getAnimatedValue();
                        invalidate();
                    }
                });
                settle.addListener(new AnimatorListenerAdapter() {
                    // One flag per animator. A new touch or moveTo cancels the glide, and Android
                    // still calls onAnimationEnd after onAnimationCancel, so this flag stops a
                    // stale finish and scroll-finished callback.
                    boolean cancelled = false;
                    @Override public void onAnimationCancel(Animator a) { cancelled = true; }
                    @Override public void onAnimationEnd(Animator a) {
                        if (cancelled) return;
                        pos = target;
                        reportIdx();
                        invalidate();
                        if (listener != null) listener.onScrollFinished(target);
                    }
                });
                settle.start();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList.isEmpty()) return;
        // half is the row distance from centre to edge; with maxShowNum 9 it is 4.5.
        float h = getHeight(), w = getWidth(), rh = rowH(), half = Math.max(1, maxShowNum / 2f);
        paint.setTypeface(fool.fbold);
        // faint band behind the selected row
        paint.setColor(fool.c_alpha(fool.cx.whit, 0.08f));
        canvas.drawRect(0, h / 2 - rh / 2, w, h / 2 + rh / 2, paint);
        int sel = Math.round(pos);
        // Only rows within half a window of pos are visited, widened by floor and ceil so partly
        // scrolled rows at both edges are drawn.
        for (int i = (int) Math.floor(pos - half); i <= Math.ceil(pos + half); i++) {
            if (i < 0 || i >= dataList.size()) continue;
            // d is 0 at the centre and reaches 1 at the edge. It shrinks text by up to 25% and
            // fades alpha toward textMinAlpha. For example, textMinAlpha 0.7 and d 0.5 give alpha
            // 0.85.
            float d = Math.min(1f, Math.abs(i - pos) / half);
            String s = dataList.get(i);
            paint.setTextSize(rh * 0.6f * (1f - 0.25f * d));
            float tw = paint.measureText(s);
            // A label wider than 95% of the view is scaled down in proportion to fit.
            if (tw > w * 0.95f) paint.setTextSize(paint.getTextSize() * w * 0.95f / tw);
            paint.setColor(fool.c_alpha(i == sel ? fool.cx.whit : fool.cx.lightGray, 1f - (1f - textMinAlpha) * d));
            // Subtracting half of descent plus ascent centres the glyphs vertically on the row's
            // midline.
            float y = h / 2 + (i - pos) * rh - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(s, w / 2, y, paint);
        }
    }
}
