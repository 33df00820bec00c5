/*
 * Lists the user's overlay image files, with mData mapping each position to a file name in the
 * user overlay folder. Rows show the name without a .PNG suffix and the image read from disk,
 * dimmed unless the name appears in the userOverlay preference. Each row's touch listener tells
 * gestures apart with one main-looper Handler: a short tap selects after 300 ms through
 * overlayFragment.selecta, and a quick second tap or a 1200 ms press goes to
 * overlayFragment.doubletap. The Handler, tstamp, lastT and selectedIDX are shared by all rows.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fileSystem;
import com.belvalix.redcontrol.tools.fool;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;

public class over_adapter extends RecyclerView.Adapter<over_adapter.ViewHolder> {

    /**
     * removeCallbacksAndMessages(null) clears every pending runnable on this handler, whichever
     * row posted it.
     */
    private Handler oH = new Handler(Looper.getMainLooper());

    /**
     * Keys are adapter positions; the map given to the constructor is kept, not copied, so changes
     * to it show up in the count and in bound rows.
     */
    public ConcurrentHashMap<Integer, String> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public int selectedIDX = -1;

    // data is passed into the constructor
    public over_adapter(Context context, ConcurrentHashMap<Integer, String> printArray) {
        // On an exception the same two assignments are retried once, and each failure is logged.
        try {
            this.mInflater = LayoutInflater.from(context);
            this.mData = printArray;
        }catch (Exception e){
            fool.l("ERROR INFLATE OVERLAY " + e.getMessage());
            try {
                this.mInflater = LayoutInflater.from(context);
                this.mData = printArray;
            }catch (Exception ee){
                fool.l("ERROR INFLATE OVERLAY 2x");
            }
        }
    }

    @NonNull
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_overlay, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String over = mData.get(position);
        // The path uses the full file name, before it is trimmed for display.
        File img = new File(fileSystem.getUserOverlay().toString() + "/" + over);

        // Example: "sky.png" is shown as "SKY"; names with other extensions keep their case and
        // suffix.
        if(over.toUpperCase().endsWith(".PNG")){
            over = over.toUpperCase().split("\\.PNG")[0];
        }

        holder.titleLab.setText(over);

        // try-with-resources closes the stream; if loading fails, setImageDrawable is skipped and
        // a recycled row keeps its previous image.
        try (FileInputStream in = new FileInputStream(img)) {
            Drawable d = Drawable.createFromStream(in, null);
            holder.imageView.setImageDrawable(d);
        } catch (Exception e) {
            // image could not be loaded; the row is shown without it
        }

        // Case-insensitive substring test against the stored userOverlay string: a row shown as
        // "SKY" also counts as active when the stored value is "SKYLINE.PNG".
        if(fool.preferences.getString("userOverlay", "").toUpperCase().contains(over.toUpperCase())) {
            holder.titleLab.setTextColor(fool.cx.whit);
            holder.imageView.setAlpha(1f);
        }else {
            holder.titleLab.setTextColor(fool.cx.darkfoolGray025);
            holder.imageView.setAlpha(0.4f);
        }

        holder.itemView.setTag(position);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * tstamp is set on each down that is not a double tap; lastT is the point of the last tap that
     * completed a selection, in the row's coordinates.
     */
    Long tstamp = Long.valueOf(0);
    Point lastT = new Point();

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleLab;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.over_image);
            titleLab = itemView.findViewById(R.id.over_title);

            //gesture
            itemView.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                private Point p;
                // Starts false and becomes true only after a down that is not a double tap; both
                // delayed runnables read it when they run, not when they are posted.
                boolean doCallback = false;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Point touch = new Point((int)event.getX(), (int)event.getY());
                    switch(event.getActionMasked()) {
                        // Clearing doCallback also stops any pending long-press or selection
                        // runnable from acting.
                        case MotionEvent.ACTION_CANCEL:{ doCallback = false; } break;
                        case MotionEvent.ACTION_OUTSIDE:{ doCallback = false; } break;
                        case MotionEvent.ACTION_SCROLL:{ doCallback = false; } break;

                        case MotionEvent.ACTION_DOWN: {
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p = new Point(touch.x, touch.y);

                            // Unless an up inside the row removes it first, this fires after 1200
                            // ms, treats the press as a double tap and clears doCallback, so the
                            // selection posted by the later up does nothing.
                            oH.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(doCallback){
                                        fool.overlayFragment.doubletap((Integer) v.getTag(), mData.get((Integer) v.getTag()));
                                        doCallback = false;
                                    }
                                }
                            }, 1200);

                            //check for doubletap
                            Long toffset = 800L;
                            // Example: a down at (40,30) within 800 ms of the previous down and
                            // 100 px of lastT opens doubletap at once. It cancels all pending
                            // runnables, including the one just posted, and returns false without
                            // updating tstamp or setting doCallback.
                            if(((System.currentTimeMillis() - tstamp) < toffset) && (Math.abs(lastT.x - touch.x) < 100) && (Math.abs(lastT.y - touch.y) < 100)){

                                fool.overlayFragment.doubletap((Integer) v.getTag(), mData.get((Integer) v.getTag()));
                                doCallback = false;
                                oH.removeCallbacksAndMessages(null);
                                return false;
                            }

                            doCallback = true;



                            tstamp = System.currentTimeMillis();
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            // An up outside the row posts nothing and leaves the 1200 ms runnable
                            // pending.
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                //do after 300ms
                                oH.removeCallbacksAndMessages(null);
                                oH.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (doCallback) {
                                            // Runs only if doCallback is still true after the
                                            // delay, then clears it, so one tap selects once;
                                            // notifyDataSetChanged rebinds all rows.
                                            selectedIDX = (int) v.getTag();

                                            lastT = touch;

                                            fool.overlayFragment.selecta(selectedIDX, mData.get(selectedIDX));
                                            notifyDataSetChanged();
                                            doCallback = false;
                                        }
                                    }
                                }, 300);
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
            titleLab.setTypeface(fool.fbold);
        }
    }


    // convenience method for getting data at click position
    public String getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
