/*
 * Supplies one titled group of LUTs to a sectioned RecyclerView adapter from the
 * sectionedrecyclerviewadapter library. Its header shows the group name and a more button, and
 * each item shows a LUT thumbnail and name. A touch listener on each item reports taps to the
 * ClickListener with the adapter-wide position and the LUT name. selectedIDX keeps the
 * section-relative position used for highlighting. This class does not itself request a rebind
 * after a tap.
 */
package com.belvalix.redcontrol.adapters;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.aLut;
import com.belvalix.redcontrol.tools.fool;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class lutSection extends Section {

    /**
     * Besides naming the header, the title picks the header color, and "CAM" turns on marking of
     * the current CAMERA_LUT.
     */
    public final String title;
    public final List<aLut> list;

    public final ClickListener clickListener;

    /**
     * Section-relative position of the last tapped item; -1 when none.
     */
    public int selectedIDX = -1;

    public lutSection(final String title, final List<aLut> list, final ClickListener clickListener) {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_lut)
                .headerResourceId(R.layout.header_lut)
                .build());

        this.title = title;
        this.list = list;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new lut_itemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final lut_itemViewHolder itemHolder = (lut_itemViewHolder) holder;

        final aLut lutItem = list.get(position);
        final String lutName = lutItem.lutName;

        itemHolder.lut_name.setText(lutName);

        // A thumbnail cached by LUT name in the LUT fragment takes precedence over the aLut's own
        // bitmap.
        Bitmap cachedB = fool.lutFragment.cachedThumb.get(lutItem.lutName);

        if(cachedB == null) {
            itemHolder.lut_image.setImageBitmap(lutItem.bitmap);
        }else{
            itemHolder.lut_image.setImageBitmap(cachedB);
        }

        // Names use fool.darkfool(0.4f, 1f) by default and darkfool(1f, 1f) when selected. In the
        // CAM section the LUT set as CAMERA_LUT is deep red, overriding both.
        itemHolder.lut_name.setTextColor(fool.darkfool(0.4f,1f));
        if(position == selectedIDX) {
            itemHolder.lut_name.setTextColor(fool.darkfool(1f, 1f));
        }

        if(title.equals("CAM") && lutItem.lutName.equals(fool.camUI.getCache("CAMERA_LUT").str)){
            itemHolder.lut_name.setTextColor(fool.cx.deepRed);
        }


        // Lets the anonymous touch listener pass this section to the ClickListener.
        final lutSection lutS = this;

        // Tag holds the section-relative position, which a tap copies into selectedIDX.
        itemHolder.back.setTag(position);

        // A new listener is attached on every bind and captures this bind's position and lutItem;
        // it returns true for all events so the item gets the whole gesture.
        itemHolder.back.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;
            private Point p;
            boolean doCallback = true;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point touch = new Point((int)event.getX(), (int)event.getY());
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_CANCEL:{ doCallback = false; } break;
                    case MotionEvent.ACTION_OUTSIDE:{
                        doCallback = false;
                    } break;
                    case MotionEvent.ACTION_SCROLL:{ doCallback = false; } break;

                    case MotionEvent.ACTION_DOWN: {
                        // rect is in parent coordinates; the up handler offsets the event point by
                        // the view's left and top before testing it.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        p = new Point(touch.x, touch.y);
                        doCallback = true;

                        Long toffset = 800L;
                        // A down within 800 ms of the previous down and 100 px of the last tap, on
                        // the selected item, is recognized, and tstamp is updated either way.
                        if(((System.currentTimeMillis() - tstamp) < toffset) && (Math.abs(lastT.x - touch.x) < 100) && (Math.abs(lastT.y - touch.y) < 100)){
                            if(selectedIDX == (Integer) v.getTag()){
                                // double tap: no action taken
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

                                // getAdapterPosition counts across all sections, unlike the
                                // section-relative position stored in the tag.
                                clickListener.onItemRootViewClicked(lutS, itemHolder.getAdapterPosition(), lutItem.lutName);

                                fool.l("TOUCHED XXX " + position + lutItem.lutName);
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
    }

    /**
     * Shared by all items in this section, so double-tap timing spans items.
     */
    Long tstamp = Long.valueOf(0);
    Point lastT = new Point();

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new lut_headerViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final lut_headerViewHolder headerHolder = (lut_headerViewHolder) holder;

        String topName = title;
        // The color is looked up in fool.lutCol() by the raw title; the four known titles get a
        // longer display name, and any other title is shown as is.
        int mcol = fool.lutCol().get(title);
        switch(title){
            case "CAM": topName = "CAMERA LUTS";break;
            case "USER": topName = "USER LUTS";break;
            case "BASE": topName = "BASE LUTS";break;
            case "MEDIA": topName = "MEDIA LUTS";break;
        }

        headerHolder.headerTitle.setText(topName);
        headerHolder.headerTitle.setTextColor(mcol);

        // The more button reports this section and the header's adapter position.
        headerHolder.header_button.setOnClickListener(v ->
                clickListener.onHeaderMoreButtonClicked(lutSection.this, headerHolder.getAdapterPosition()));
    }

    public interface ClickListener {
        void onItemRootViewClicked(@NonNull final lutSection lutSection, final int itemAdapterPosition, String lutName);
        void onHeaderMoreButtonClicked(@NonNull final lutSection lutSection, final int itemAdapterPosition);
    }
}
