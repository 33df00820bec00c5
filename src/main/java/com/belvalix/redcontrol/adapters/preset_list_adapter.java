/*
 * Shows preset names in a list without their path extension and highlights the row at selectedIDX.
 * Each row's touch listener uses the same hold (1200 ms), double tap (800 ms, within 100 px) and
 * delayed single tap (300 ms) scheme, calling fool.presetsFragment.doubletap or selecta with the
 * item's string. The double-tap test does not check which row was pressed. Its reference point
 * lastT moves only when a single tap completes. Rows also implement ItemTouchHelperViewHolder,
 * which tints the background through the drag callbacks.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.listItem;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class preset_list_adapter extends RecyclerView.Adapter<preset_list_adapter.ViewHolder> {

    private LayoutInflater mInflater;
    public ArrayList<listItem> mData;

    /**
     * One handler for all rows, so clearing it with a null token cancels every row's pending
     * gesture.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by a confirmed single tap and read by onBindViewHolder to choose the highlighted row.
     */
    public int selectedIDX=-1;
    /**
     * Starts at 0, so the first press is never within 800 ms of it.
     */
    Long tstamp;
    Point lastT;

    private ItemClickListener mClickListener;

    /**
     * If inflation throws, the error is logged and both fields stay null.
     */
    public preset_list_adapter(Context context, ArrayList<listItem> data) {
        tstamp=0L;
        lastT=new Point();
        try {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        } catch (Exception e){
            fool.l("ERROR PRESET LIST A"+e.getMessage());
        }
    }

    @Override
    public preset_list_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.item_preset_list, parent, false);
        return new preset_list_adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(preset_list_adapter.ViewHolder holder, int position) {
        listItem i = mData.get(position);

        // The extension is removed for display only. The raw str is what the callbacks pass on.
        holder.preset_list_tit.setText(fool.deletePathExtension(i.str));
        holder.id=position;

        // Only the row whose position equals selectedIDX gets white text on a darkened orange
        // background.
        if (position!=selectedIDX) {
            holder.preset_list_back.setBackgroundColor(fool.cx.blak);
            holder.preset_list_tit.setTextColor(fool.cx.gray);
        } else {
            holder.preset_list_tit.setTextColor(fool.cx.whit);
            holder.preset_list_back.setBackgroundColor(fool.luminosityColor(fool.cx.orange,.7f));
        }

        // The touch handlers read this tag back as the index into mData.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setClickListener(preset_list_adapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        LinearLayout preset_list_back;
        TextView preset_list_tit;
        ConstraintLayout preset_list_root;
        int id=-1;

        ViewHolder(View itemView) {
            super(itemView);

            preset_list_back=itemView.findViewById(R.id.preset_list_back);
            preset_list_tit=itemView.findViewById(R.id.preset_list_tit);

            itemView.setOnTouchListener(new View.OnTouchListener() {
                Rect rect;
                boolean doCallback=false;
                Point p;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final Point p0=new Point((int)event.getX(),(int)event.getY());
                    switch (event.getActionMasked()){
                        case MotionEvent.ACTION_DOWN: {
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p=new Point(p0.x,p0.y);
                            // If doCallback is still true after 1200 ms, this calls doubletap with
                            // the row's str. A release outside the tile does not clear it.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (doCallback) {
                                        fool.presetsFragment.doubletap((Integer)v.getTag(),mData.get((Integer) v.getTag()).str);
                                        doCallback = false;
                                    }
                                }
                            },1200);

                            // No row check is made here, so a press on a neighbouring row within
                            // 800 ms and 100 px also counts. It fires for the row now pressed.
                            if (System.currentTimeMillis() - tstamp < 800
                                    && Math.abs(lastT.x - p0.x) < 100
                                    && Math.abs(lastT.y - p0.y) < 100) {
                                fool.presetsFragment.doubletap((Integer)v.getTag(),mData.get((Integer) v.getTag()).str);
                                doCallback=false;
                                mainHandler.removeCallbacksAndMessages(null);
                                // Returning false passes this down event on to the view's own
                                // onTouchEvent.
                                return false;
                            }

                            doCallback = true;

                            // Only presses that are not double taps refresh the timestamp, so a
                            // third fast press is measured from the first one.
                            tstamp = System.currentTimeMillis();

                            break;
                        }

                        case MotionEvent.ACTION_MOVE: {

                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: doCallback=false; break;
                        case MotionEvent.ACTION_SCROLL: doCallback=false; break;

                        case MotionEvent.ACTION_UP: {
                            // rect is in parent coordinates, so the release point is offset by
                            // getLeft/getTop before the containment test.
                            if (rect.contains(v.getLeft()+(int)event.getX(),v.getTop()+(int)event.getY())) {
                                mainHandler.removeCallbacksAndMessages(null);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (doCallback) {
                                            selectedIDX = (int) v.getTag();
                                            // lastT takes the release point of the confirmed tap.
                                            // For a tap released at (50,40), a press at (60,45)
                                            // within 800 ms of the first press counts as a double
                                            // tap.
                                            lastT=p0;
                                            fool.presetsFragment.selecta(selectedIDX, mData.get(selectedIDX).str);
                                            // A full rebind moves the highlight to the new
                                            // selectedIDX.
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
                    // All events except a double-tap down are consumed here.
                    return true;
                }
            });
            preset_list_tit.setTypeface(fool.fbold);
        }

        @Override
        public void onItemSelected() {
            // A darker tint marks the row while the item-touch callback reports it selected.
            preset_list_back.setBackgroundColor(fool.cx.darkfool10p);
        }

        @Override
        public void onItemClear() {
            // This always restores black, including on the row at selectedIDX, until the next
            // rebind recolours it.
            preset_list_back.setBackgroundColor(fool.cx.blak);
        }
    }

}
