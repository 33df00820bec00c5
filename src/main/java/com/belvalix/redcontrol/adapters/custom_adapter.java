/*
 * Shows the buttons in fool.customFragment.collecData as cells, drawing each one with the bitmap
 * cached under its name in fool.buttons.buttonsBitmaps and tinting the selected cell with the
 * accent color. mData is rebuilt from collecData on every getItemCount call, so the cells follow
 * the fragment's list without explicit notification. Tapping inside a cell sets selectedIDX,
 * reports the choice to the fragment's collecSelect and repaints the list. A second tap on the
 * selected cell within 800 ms and 100 px of the last accepted tap calls doDoneAction. The static
 * lastT and tstamp are shared by every cell and every instance.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.mains.buttonFactory;
import com.belvalix.redcontrol.tools.fool;

import java.util.concurrent.ConcurrentHashMap;

public class custom_adapter extends RecyclerView.Adapter<custom_adapter.ViewHolder> {

    /**
     * The keys are positions 0..n-1, in collecData order.
     */
    public ConcurrentHashMap<Integer, buttonFactory> mData = new ConcurrentHashMap<>();
    private android.view.LayoutInflater mInflater;
    public int selectedIDX = -1 ;
    /**
     * Holds the name last auto-selected from the fragment's orig. That name then selects its cell
     * only once, and later rebuilds do not override the user's taps until orig changes.
     */
    private String lastStr = "";

    // data is passed into the constructor
    public custom_adapter(Context context) {
        mInflater = android.view.LayoutInflater.from(context);
        updateMdata();
    }

    public void updateMdata(){
        // For example, collecData [A, B, C] becomes {0:A, 1:B, 2:C}. With orig "B" and lastStr "",
        // selectedIDX becomes 1 and lastStr becomes "B", and later calls leave the selection
        // alone.
        mData.clear();
        int i = 0;
        for (buttonFactory item : fool.customFragment.collecData) {
            mData.put(i, item);
            i++;
        }

        // set latest selection
        String desiredName = fool.customFragment.orig;
        for(int key : mData.keySet()){
            // Item names must be non-null, since equals is called on them.
            if (mData.get(key).name.equals(desiredName)){
                if (!lastStr.equals(desiredName)){
                    selectedIDX = key;
                    lastStr = desiredName;
                    break;
                }
            }
        }
    }


    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        android.view.View view = mInflater.inflate(R.layout.item_custom, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    // binds the data to the view to display it
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The map returns null for a missing key, so the position must be one that the latest
        // rebuild produced.
        String buttonName = mData.get(position).name;
        // A button without a cached bitmap shows no image.
        android.graphics.Bitmap bmap = fool.buttons.buttonsBitmaps.get(buttonName);
        if (bmap != null) {
            holder.custom_item_image.setImageBitmap(bmap);
        } else {
            holder.custom_item_image.setImageDrawable(null);
        }

        if (position == selectedIDX) {
            holder.custom_item_back.setBackgroundColor(fool.c_alpha(fool.customFragment.colorAccent, 0.8f));
        } else {
            holder.custom_item_back.setBackgroundColor(fool.cx.darkfoolGray015);
        }
        // The position tag tells the touch listener which cell was tapped.
        holder.itemView.setTag(position);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // The map is rebuilt on every count query, and RecyclerView queries often, so changes to
        // collecData show up on the next layout pass.
        updateMdata();
        return mData.size();
    }


    public buttonFactory getItem(int pos){
        return mData.get(pos);
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout custom_item_back;
        ImageView custom_item_image;
        public int frameId = 0;


        public ViewHolder(View view) {
            super(view);

            custom_item_back = (ConstraintLayout)view.findViewById(R.id.custom_item_back);
            custom_item_image = (ImageView)view.findViewById(R.id.custom_item_image);


            view.setOnTouchListener(new View.OnTouchListener() {
                android.graphics.Rect rect;

                boolean doCallback = true;
                private android.graphics.Point p;


                @Override
                public boolean onTouch(View v, MotionEvent r) {

                    // The coordinates are relative to the cell view.
                    android.graphics.Point scr = new android.graphics.Point((int) r.getX(), (int) r.getY());
                    switch (r.getActionMasked()) {
                        // Unknown actions are logged and then fall through to the move case's
                        // break, so they do nothing else.
                        default :
                            fool.l("DEF + " + r.getActionMasked());
                        case MotionEvent.ACTION_MOVE:
                            break;

                        case MotionEvent.ACTION_DOWN:
                            doCallback = true;
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p = new android.graphics.Point(scr.x, scr.y);
                            doCallback = true;

                            // a second tap on the selected item within a short time and distance finishes the selection
                            if (System.currentTimeMillis() - tstamp < 800) {
                                if ((Math.abs((lastT.x) - scr.x) < 100) && (Math.abs((lastT.y) - scr.y) < 100) ) {
                                    if (selectedIDX == (int)v.getTag()){
                                        fool.customFragment.doDoneAction();
                                    }
                                }
                            }
                            // The timestamp is updated after the check so that the next down
                            // compares against this one.
                            tstamp = System.currentTimeMillis();

                            break;
                        case MotionEvent.ACTION_UP:
                            // Adding left and top converts the view-relative point into the parent
                            // coordinates of rect. A cancel, outside or scroll event since the
                            // down suppresses the selection.
                            if (rect.contains(v.getLeft() + (int) r.getX(), v.getTop() + (int) r.getY()) && doCallback) {
                                selectedIDX = (int) v.getTag();

                                lastT = scr;
                                // notifyDataSetChanged repaints every cell so the highlight moves
                                // to the new selection.
                                fool.customFragment.collecSelect(selectedIDX, mData.get(selectedIDX));
                                notifyDataSetChanged();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL :
                            doCallback = false;
                            break;
                        case MotionEvent.ACTION_OUTSIDE :
                            doCallback = false;
                            break;
                        case MotionEvent.ACTION_SCROLL :
                            doCallback = false;
                            break;
                    }
                    // Every event is consumed, so this cell receives the whole gesture.
                    return true;
                }
            });
        }
    }

    /**
     * Both fields are static, so the double-tap state is shared across all cells and adapter
     * instances.
     */
    static android.graphics.Point lastT = new android.graphics.Point() ;
    static Long tstamp = Long.valueOf(0L) ;

}
