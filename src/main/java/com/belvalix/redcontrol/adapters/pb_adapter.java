/*
 * Lists recorded clips for playback, with mData mapping positions to clipCache entries. Each row
 * shows the clip's display name, its date and time, its duration with the formats present, and a
 * thumbnail fetched by file name. The highlighted row is the one whose position equals the
 * PLAYBACK_LOAD cache value, not selectedIDX. A tap records selectedIDX and reports the position
 * through the listener given to setClickListener, so the highlight changes only when that cache
 * value changes and the rows are rebound.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.caches.clipCache;
import com.belvalix.redcontrol.tools.fool;

import java.util.concurrent.ConcurrentHashMap;

public class pb_adapter extends RecyclerView.Adapter<pb_adapter.ViewHolder> {
    /**
     * Keys are adapter positions; the map given to the constructor is kept, not copied.
     */
    public ConcurrentHashMap<Integer, clipCache> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public int selectedIDX = -1;

    // data is passed into the constructor
    public pb_adapter(Context context, ConcurrentHashMap<Integer, clipCache> data) {
        // On failure only a log line is written and both fields stay unset.
        try {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }catch (Exception e){
            fool.l("ERROR CREATING PB ADAPTER " + e.getMessage());
        }
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_pb_clip, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        clipCache ca = getItem(position);
        // This cache value, compared with the position, decides the highlighted row.
        int selIDX = fool.camUI.getCache("PLAYBACK_LOAD").val;

        // getItem returns an empty clipCache rather than null for positions at or beyond the size,
        // but a missing key below the size yields null; that skips text and thumbnail while the
        // colors are still set.
        if(ca != null) {
            holder.titleLab.setText(ca.display_clip_name);

            String dateTime = ca.clip_date + "   " + ca.clip_time;
            holder.subText1.setText(dateTime);

            String formats = "";
            // Example: R3D and QT give "R3D QT", QT alone gives " QT" with a leading space, and no
            // formats give an empty string.
            if (ca.has_r3d) formats = "R3D";
            if (ca.has_qt) formats += " QT";
            if (ca.has_mxf) formats += " MXF";

            String durFormatsLabel = ca.duration + "           " + formats;

            holder.subtext2.setText(durFormatsLabel);

            //thumbnail
            String assets = ca.thumbnail_path;
            // Only the last path segment is passed to rtnToImage, e.g. "clips/A001/thumb.jpg"
            // becomes "thumb.jpg".
            if (assets.contains("/")) {
                String[] aa = assets.split("/");
                assets = aa[aa.length - 1];
            }

            // thumbnail image for the clip's file name
            Bitmap img = fool.fetch.rtnToImage(assets);
            holder.imageView.setImageBitmap(img);
        }

        // The loaded clip gets a green title and white subtitles; every other row is gray.
        if(position == selIDX){
            holder.titleLab.setTextColor(fool.cx.green);
            holder.subText1.setTextColor(fool.cx.whit);
            holder.subtext2.setTextColor(fool.cx.whit);
        }else {
            holder.titleLab.setTextColor(fool.cx.gray);
            holder.subText1.setTextColor(fool.cx.gray);
            holder.subtext2.setTextColor(fool.cx.gray);
        }

        holder.itemView.setTag(position);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // convenience method for getting data at click position
    public clipCache getItem(int id) {
        // Ids at or above the size get a fresh empty clipCache; a negative id passes this test,
        // and the map returns null for it.
        if(mData.size() > id){
            return mData.get(id);
        }else{
            return new clipCache();
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleLab, subText1, subtext2;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.clip_imageView);
            titleLab = itemView.findViewById(R.id.clip_titleLab);
            subText1 = itemView.findViewById(R.id.clip_subText1);
            subtext2 = itemView.findViewById(R.id.clip_subText2);

            //gesture
            itemView.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                private Point p;
                boolean doCallback = true;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Point touch = new Point((int)event.getX(), (int)event.getY());
                    switch(event.getActionMasked()) {
                        case MotionEvent.ACTION_CANCEL:{ doCallback = false; } break;
                        case MotionEvent.ACTION_OUTSIDE:{doCallback = false; } break;
                        case MotionEvent.ACTION_SCROLL:{doCallback = false;} break;

                        case MotionEvent.ACTION_DOWN: {
                            rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                            p = new Point(touch.x, touch.y);
                            doCallback = true;
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            // rect is in parent coordinates, so the event point is offset by the
                            // view's left and top before the test.
                            if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                                if (doCallback) {
                                    selectedIDX = (int) v.getTag();

                                    if (mClickListener != null) {
                                        mClickListener.onItemClick(v, selectedIDX);
                                    }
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
            titleLab.setTypeface(fool.fbold);
            subText1.setTypeface(fool.fbold);
            subtext2.setTypeface(fool.fbold);
        }

    }
}
