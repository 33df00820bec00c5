/*
 * Builds the pick list for one parameter editor and turns taps on its rows into selections.
 * updateMdata copies fool.editFragment.pickerData into mData, keyed by position, and preselects
 * the row whose str matches the parameter's cached str. onBindViewHolder labels and colors each
 * row from that paramCache. getItemCount reruns updateMdata, so every count query rebuilds mData
 * from pickerData. selectedIDX, tstamp, lastT and lastStr belong to the adapter and are shared by
 * all rows, so a tap is measured against the previous tap on any row; an accepted tap goes to
 * collecSelect, and a quick second tap on the selected row goes to doDoneAction.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.caches.paramCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.concurrent.ConcurrentHashMap;

public class editor_collec_adapter extends RecyclerView.Adapter<editor_collec_adapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Keys run from 0 to n-1 in pickerData order, which matches the adapter positions used when
     * binding and the position stored in each row's tag.
     */
    public ConcurrentHashMap<Integer, listItem> mData = new ConcurrentHashMap<>();
    String param = "";
    private paramCache cached = new paramCache();

    public editor_collec_adapter(Context context, String param) {
        this.mInflater = LayoutInflater.from(context);
        this.param = param;
        // Replaces the empty paramCache from the field initializer with the camera UI's cache for
        // this parameter; lastStr is already "" here because field initializers run before the
        // constructor body.
        this.cached = fool.camUI.getCache(this.param);
        updateMdata();
    }

    /**
     * -1 means no row is selected; set either by the preselection in updateMdata or by a tap.
     */
    public int selectedIDX = -1;

    public void updateMdata(){
        mData.clear();
        int i = 0;
        for(listItem item : fool.editFragment.pickerData){
            mData.put(i, item);
            i++;
        }

        // The cached value is applied only when it differs from lastStr, so the repeated rebuilds
        // from getItemCount do not move selectedIDX off a row the user tapped; a new cached value
        // does. If no row matches, selectedIDX keeps its old value.
        String str = cached.str;
        for(int idx: mData.keySet()){
            if(mData.get(idx).str.equals(str) && !lastStr.equals(str)){
                selectedIDX = idx;
                lastStr = str;
                break;
            }
        }
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_edit_coll, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        listItem lItem = mData.get(position);

        String displayStr = cached.decorated(lItem.str);

        // Single-line labels longer than 12 characters go through fool.smartCut with a space
        // separator; if the result contains a newline, the row is given two lines below.
        if(!displayStr.contains("\n")){
            if (displayStr.length() > 12) {
                displayStr = fool.smartCut(displayStr, " ");
            }
        }

        if(displayStr.contains("\n")){
            holder.edit_label.setLines(2);
        }else{
            holder.edit_label.setLines(1);
        }

        // Text auto-sizes between 1 and 30 sp in 1 sp steps to fit the one or two lines.
        holder.edit_label.setAutoSizeTextTypeUniformWithConfiguration(1, 30, 1, TypedValue.COMPLEX_UNIT_SP);
        holder.edit_label.setText(displayStr.toUpperCase());

        // values outside the parameter's range are shown in red
        boolean takeIt = (cached.max_val.equals(cached.min_val) || ((cached.max_val + cached.min_val) == 1));

        // takeIt skips the range test when min equals max or min plus max is 1 (e.g. min 0, max
        // 1). Otherwise bounds are inclusive: with min 100 and max 6000, num 50 is red and num 100
        // white.
        if(takeIt || (lItem.num >= cached.min_val && lItem.num <= cached.max_val)) {
            holder.edit_label.setTextColor(fool.cx.whit);
        }else{
            holder.edit_label.setTextColor(fool.cx.deepRed);
        }

        if(position == selectedIDX){
            holder.edit_label.setBackgroundColor(fool.c_alpha(fool.editFragment.colorAccent, 0.5f));
        }else{
            holder.edit_label.setBackgroundColor(fool.cx.darkfool5p);
        }

        // Runs after the range coloring, so for color parameters the tint from the item's num
        // replaces white or red.
        if(cached.label_full.toUpperCase().contains("COLOR")){
            holder.edit_label.setTextColor(fool.colFromValAdjusted(lItem.num));
        }

        // The touch listener reads this tag back as the row's index.
        holder.itemView.setTag(position);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Rebuilding here keeps the count equal to pickerData's current size.
        updateMdata();
        return mData.size();
    }


    // convenience method for getting data at click position
    public listItem getItem(int id) {
        return mData.get(id);
    }

    /**
     * tstamp is the time of the last down on any row; lastT is the touch point of the last
     * accepted tap, in the row's own coordinates.
     */
    Long tstamp = Long.valueOf(0);
    Point lastT = new Point();
    private String lastStr = "";

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder  {
        TextView edit_label;

        ViewHolder(View itemView) {
            super(itemView);
            edit_label = itemView.findViewById(R.id.edit_label);

            //gesture
            itemView.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                private Point p;
                boolean doCallback = true;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Point touch = new Point((int)event.getX(), (int)event.getY());
                    switch(event.getActionMasked()) {
                        // Cancel, outside and scroll clear doCallback, so a following up does not
                        // select.
                        case MotionEvent.ACTION_CANCEL:{ doCallback = false; } break;
                        case MotionEvent.ACTION_OUTSIDE:{doCallback = false; } break;
                        case MotionEvent.ACTION_SCROLL:{doCallback = false;} break;

                        case MotionEvent.ACTION_DOWN: {
                            // rect is in parent coordinates, so the up handler adds the view's
                            // left and top to the event's point before testing it; lifting outside
                            // the row drops the tap.
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p = new Point(touch.x, touch.y);
                            doCallback = true;

                            Long toffset = 800L;
                            // A double tap needs a down within 800 ms of the previous down, within
                            // 100 px of the last accepted tap, on the row that is already
                            // selected. Example: a tap at (50,20) selects row 3; a down on row 3
                            // at (60,25) 500 ms later calls doDoneAction.
                            if(((System.currentTimeMillis() - tstamp) < toffset) && (Math.abs(lastT.x - touch.x) < 100) && (Math.abs(lastT.y - touch.y) < 100)){
                                if(selectedIDX == (Integer) v.getTag()){
                                    fool.editFragment.doDoneAction();
                                }
                            }
                            tstamp = System.currentTimeMillis();
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                if (doCallback) {
                                    selectedIDX = (int) v.getTag();
                                    lastT = touch;

                                    // notifyDataSetChanged rebinds every row so the highlight
                                    // moves to the new selectedIDX.
                                    fool.editFragment.collecSelect(selectedIDX, mData.get(selectedIDX));
                                    notifyDataSetChanged();
                                }
                            }
                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {
                            break;
                        }
                        default: { fool.l("DEF + " + event.getActionMasked()); break; }
                    }
                    // Tell the system that we handled the event and no further processing is required.
                    return true;
                }
            });

            //assign font
            edit_label.setTypeface(fool.fbold);
        }

    }
}
