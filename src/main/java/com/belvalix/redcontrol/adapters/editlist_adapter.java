/*
 * Lists customlistItem entries as text cells. The entry at selectedIDX gets a border, and entries
 * flagged selected get a green background. Entries whose num falls outside minval..maxval are
 * shown faded. A tap that ends inside the cell reports the position and item to
 * fool.editlistFragment.collecSelect and repaints the list. The adapter never sets selectedIDX
 * itself, so the border only moves when other code changes it.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.customlistItem;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class editlist_adapter extends RecyclerView.Adapter<editlist_adapter.ViewHolder> {

    private final LayoutInflater mInflater;
    public ArrayList<customlistItem> mData;
    public int selectedIDX = -1 ;
    /**
     * The range applies only when minval + maxval is non-zero. With the defaults 0..0, and with a
     * pair such as -5..5, nothing is dimmed.
     */
    public int minval = 0, maxval = 0;

    public editlist_adapter(Context context, ArrayList<customlistItem> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_editlist, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the cell at selectedIDX shows the border.
        if (position ==selectedIDX) {
            holder.editlist_item_border.setVisibility(View.VISIBLE);
        } else {
            holder.editlist_item_border.setVisibility(View.GONE);
        }

        customlistItem item = mData.get(position);
        if (item != null) {
            String str = fool.decorated(item.str);
            // Text ending in "x" with more than two space-separated words gets a line break before
            // its last word. The substring keeps the leading space, so "ab cd 2x" becomes "ab cd",
            // a newline, then " 2x".
            if (str.endsWith("x") && str.split(" ").length > 2){
                int i = str.lastIndexOf(" ");
                String[] spl = new String[2];
                spl[0] = str.substring(0, i);
                spl[1] = str.substring(i);
                str = spl[0] + "\n" + spl[1];
            }

            holder.editlist_item_str.setText(str);

            // outside the min/max range is shown dimmed, unless no range is set
            boolean visible = true;
            if (item.num < minval || item.num > maxval) {
                if (maxval + minval != 0) {
                    visible = false;
                }
            }

            // Cells start from the default background. Items flagged selected switch to rgb(0.2,
            // 0.5, 0.2), and the alpha is then set to 255 inside the range or 100 outside it.
            int backcolor = fool.cx.darkfool25p;
            if (item.selected == true){
                float r = 0.2f;
                float g = 0.5f;
                float b = 0.2f;
                int rgb = Color.rgb(r, g, b);
                backcolor = rgb;
            }

            backcolor = ColorUtils.setAlphaComponent(backcolor, visible ? 255 : 100);
            holder.editlist_item_back.setBackgroundColor(backcolor);

            // Text uses component 1.0 for flagged items and 0.5 for others, with overall opacity
            // 1.0 inside the range and 0.4 outside it.
            float componentAlpha = item.selected ? 1.0f : 0.5f;

            int fgcolor = fool.darkfool(componentAlpha, visible? 1.0f :0.4f);
            holder.editlist_item_str.setTextColor(fgcolor);
        }
        // The position tag is read back by the touch listener.
        holder.itemView.setTag(position);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mData.size();
    }


    public customlistItem getItem(int pos){
        return mData.get(pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout editlist_item_back;
        ConstraintLayout editlist_item_border;
        TextView editlist_item_str;

        public ViewHolder(View view) {
            super(view);
            editlist_item_back = (ConstraintLayout)view.findViewById(R.id.editlist_item_back);
            editlist_item_border = (ConstraintLayout)view.findViewById(R.id.editlist_item_border);

            editlist_item_str = (TextView)view.findViewById(R.id.editlist_item_str);

            // The cell's bounds are captured on finger-down. A finger-up inside them reports the
            // tap unless a cancel, outside or scroll event came first.
            view.setOnTouchListener(new View.OnTouchListener() {
                android.graphics.Rect rect;

                boolean doCallback = true;
                private Point p;

                @Override
                public boolean onTouch(View v, MotionEvent r) {

                    Point scr = new Point((int) r.getX(), (int) r.getY());
                    switch (r.getActionMasked()) {
                        // Unknown actions are only logged.
                        default :
                            fool.l("DEF + " + r.getActionMasked());
                            break;

                        case MotionEvent.ACTION_DOWN:
                            doCallback = true;
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p = new Point(scr.x, scr.y);
                            doCallback = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            if (rect.contains(v.getLeft() + (int) r.getX(), v.getTop() + (int) r.getY()) && doCallback) {

                                // The position comes from the tag set in onBindViewHolder.
                                // Selection changes are left to the fragment's collecSelect.
                                int position = (int) view.getTag();
                                fool.editlistFragment.collecSelect(position, mData.get(position));
                                notifyDataSetChanged();
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL :
                            doCallback = false;
                            break;
                        case MotionEvent.ACTION_OUTSIDE :
                            doCallback = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_SCROLL :
                            doCallback = false;
                            break;
                    }
                    // Every event is consumed so the cell receives the rest of the gesture.
                    return true;
                }
            });

        }
    }
}
