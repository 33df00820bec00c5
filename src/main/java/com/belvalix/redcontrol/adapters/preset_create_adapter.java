/*
 * Binds a list of preset parameter entries to tiles that each show an upper-cased title and a
 * value, coloured by the entry's hue and its isSelected flag. Each tile's touch listener sorts
 * presses into three gestures: a hold of 1200 ms, a double tap (a second press near the same point
 * on the same row), and a single tap that is confirmed 300 ms after a release inside the tile.
 * Double tap and hold call fool.presetsFragment.doubletap, and a single tap calls selecta. All
 * tiles share tstamp, lastT, lastIdx and mainHandler, so gesture timing spans rows and one clear
 * drops every row's pending callback.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.foolPresetPar;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class preset_create_adapter extends RecyclerView.Adapter<preset_create_adapter.ViewHolder> {

    private LayoutInflater mInflater;
    public ArrayList<foolPresetPar> mData;

    /**
     * Shared by every row: removeCallbacksAndMessages(null) drops all pending hold and single-tap
     * runnables, not only those of the touched row.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by the single-tap runnable, but onBindViewHolder colours rows from fi.isSelected, so
     * this only records the last tapped position.
     */
    public int selectedIDX=-1;
    /**
     * Time of the last press that was not a double tap. Starting at 0 makes the elapsed time on
     * the first press huge, so it can never pass the 800 ms test.
     */
    Long tstamp;
    Point lastT;
    int lastIdx=-1;

    private preset_list_adapter.ItemClickListener mClickListener;

    /**
     * If inflating from the given context throws, it retries with fool.context. If both attempts
     * fail, mInflater and mData stay null.
     */
    public preset_create_adapter(Context context, ArrayList<foolPresetPar> data) {
        tstamp=0L;
        lastT=new Point();
        try {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        } catch (Exception e){
            fool.l("ERROR PRESET ADAPTER "+e.getMessage());

            try {
                this.mInflater = LayoutInflater.from(fool.context);
                this.mData = data;
            } catch (Exception e0){
                fool.l("ERROR PRESET ADAPTER "+e0.getMessage());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.item_preset_create, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        foolPresetPar fi = mData.get(position);

        // The value text is upper-cased after the five-character ".cube" suffix is cut off, so
        // "film.cube" is shown as "FILM".
        paramCache pc=fool.camUI.getCache(fi.param);
        String pstringo=pc.decorated_str();

        String pname=pc.miniLab();
        if (pstringo.endsWith(".cube")) pstringo=fool.dropLast(pstringo,5);

        pname=pname.toUpperCase();
        pstringo=pstringo.toUpperCase();
        // Switch-type nodes (node_type 3) show ON when the cached value equals the node's
        // enable_value and OFF otherwise. This replaces the decorated string before smartCut runs.
        if (fi.node!=null && fi.node.node_type==3) {
            if (fi.node.enable_value.equals(pc.val))  pstringo = ("ON");
            else pstringo = ("OFF");
        }
        pstringo=fool.smartCut(pstringo," ");

        // With an empty title the value label takes the full height (percent 1). Otherwise it
        // takes 0.8 and leaves room for the title. The params are changed in place, so
        // requestLayout is needed to apply them.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.valuelab.getLayoutParams();
        if (pname.equals("")) params.matchConstraintPercentHeight=1;
        else params.matchConstraintPercentHeight=.8f;
        holder.valuelab.requestLayout();

        holder.titleLab.setText(pname);
        holder.valuelab.setText(pstringo);

        holder.titleLab.setAutoSizeTextTypeUniformWithConfiguration(8,20,1,TypedValue.COMPLEX_UNIT_SP);
        holder.valuelab.setAutoSizeTextTypeUniformWithConfiguration(12,40,1,TypedValue.COMPLEX_UNIT_SP);

        // The label gets one line per newline-separated part of the final text, so "A\nB" is set
        // to two lines.
        String[] plines= pstringo.split("\n");
        String longVal="";
        for (String p:plines)
            if (p.length()>longVal.length()) longVal=p;

        holder.valuelab.setLines(plines.length);
        holder.valuelab.setLineSpacing(0,.8f);

        // A selected tile gets dark text on a saturated hue background. An unselected tile gets
        // hue-tinted text on gray.
        if (fi.isSelected) {
            holder.valuelab.setTextColor(fool.cx.blak);
            holder.titleLab.setTextColor(fool.cx.whit);
            holder.back.setBackgroundColor(fool.getColFromHue(fi.colHue,1,.6f));
        } else {
            holder.valuelab.setTextColor(fool.getColFromHue(fi.colHue,.85f,.4f));
            holder.titleLab.setTextColor(fool.cx.whit);
            holder.back.setBackgroundColor(fool.cx.darkfoolGray005);
        }

        // The touch handlers read this tag back as the index into mData.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the entry's param key, not the entry itself.
     */
    public String getItem(int id) {
        return mData.get(id).param;
    }

    public void setClickListener(preset_list_adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView titleLab;
        TextView valuelab;
        ConstraintLayout back;

        ViewHolder(View itemView) {
            super(itemView);

            titleLab = itemView.findViewById(R.id.preset_create_title);
            valuelab = itemView.findViewById(R.id.preset_create_label);
            back = itemView.findViewById(R.id.preset_create_back);

            // rect, doCallback and p belong to this holder's listener, while timing and last-press
            // data live on the adapter.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                Rect rect;
                boolean doCallback=false;
                Point p;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final Point p0=new Point((int)event.getX(),(int)event.getY());
                    switch (event.getActionMasked()){
                        case MotionEvent.ACTION_DOWN: {
                            // rect is in parent coordinates. ACTION_UP adds getLeft/getTop to the
                            // event's view-local coordinates so both are compared in the same
                            // space.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p=new Point(p0.x,p0.y);
                            // If doCallback is still true after 1200 ms, this calls doubletap for
                            // the row. A release inside the tile clears the handler first, but a
                            // release outside it does not, so the call still happens then.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (doCallback) {
                                        fool.presetsFragment.doubletap((Integer)v.getTag(),mData.get((Integer) v.getTag()).param);
                                        doCallback = false;
                                    }
                                }
                            },1200);

                            // A second press on the same row within 800 ms of the last press, and
                            // within 100 px on each axis of the last press point, counts as a double
                            // tap; it fires at once and clears every pending runnable on the shared
                            // handler, so neither the long-press nor a pending single tap runs.
                            if (System.currentTimeMillis() - tstamp < 800
                                    && (Integer) v.getTag() == lastIdx
                                    && Math.abs(lastT.x - p0.x) < 100
                                    && Math.abs(lastT.y - p0.y) < 100) {
                                fool.presetsFragment.doubletap((Integer)v.getTag(),mData.get((Integer) v.getTag()).param);
                                doCallback=false;
                                mainHandler.removeCallbacksAndMessages(null);
                                // Returning false leaves the down unconsumed by this listener, so
                                // the view's own onTouchEvent gets it.
                                return false;
                            }

                            // This arms both the hold runnable and any single tap that a later
                            // release schedules.
                            doCallback = true;

                            // These are updated only on presses that are not double taps. For
                            // presses at 0, 500 and 900 ms, the second is a double tap, and the
                            // third is measured from 0, so 900 ≥ 800 and it is not a double tap.
                            lastT = p0;
                            lastIdx = (Integer) v.getTag();
                            tstamp = System.currentTimeMillis();

                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {

                            break;
                        }

                        // Cancel, scroll and outside events disarm the gesture, so pending
                        // runnables find doCallback false and do nothing.
                        case MotionEvent.ACTION_CANCEL: doCallback=false; break;
                        case MotionEvent.ACTION_SCROLL: doCallback=false; break;

                        case MotionEvent.ACTION_UP: {
                            // A release inside the pressed bounds replaces the pending hold with a
                            // single tap 300 ms later. For a down at 0 and an up at 100, the tap
                            // is due at 400. A second down at 300 passes the 800 ms test, fires
                            // doubletap and clears the tap.
                            if (rect.contains(v.getLeft()+(int)event.getX(),v.getTop()+(int)event.getY())) {
                                mainHandler.removeCallbacksAndMessages(null);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (doCallback) {
                                            selectedIDX = (int) v.getTag();
                                            fool.presetsFragment.selecta(selectedIDX, mData.get(selectedIDX).param);
                                            // A full rebind lets every tile recolour.
                                            notifyDataSetChanged();

                                            doCallback = false;
                                        }
                                    }
                                },300);
                            }
                            break;
                        }

                        case MotionEvent.ACTION_OUTSIDE:  doCallback=false;break;

                        default:
                            fool.l("DEF + "+event.getActionMasked());

                    }
                    // Every event except a double-tap down is consumed, so the view's own click
                    // handling does not run.
                    return true;
                }
            });
            titleLab.setTypeface(fool.fbold);
            valuelab.setTypeface(fool.fbold);
        }
    }

    /**
     * setClickListener takes preset_list_adapter's ItemClickListener, not this interface.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
