/*
 * Fills a RecyclerView with one row per discovered camera in the shared list. Each row shows the
 * camera ID, pin, address with link type, type and version, an image, and firmware badges. Binding
 * reads shared state from fool: the connected camera that marks the active row, the firmware list
 * FWinfo, and the colors and fonts. The row touch listener writes selectedIDX, and
 * onBindViewHolder reads it to highlight or dim rows, so a selection only shows after the next
 * rebind. Both touch listeners find their camera through the position tag that binding stores on
 * the row, and the firmware button passes that camera to fool.fw_up.beginFWUpgrade.
 */
package com.belvalix.redcontrol.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.coms.discoCam;
import com.belvalix.redcontrol.coms.firmwareUp;
import com.belvalix.redcontrol.tools.fool;

import java.util.ArrayList;

public class connect_adapter extends RecyclerView.Adapter<connect_adapter.ViewHolder>{

    public ArrayList<discoCam> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * -1 means no row is selected. Any other value is a list position, taken from a row's tag when
     * the finger lifts.
     */
    public int selectedIDX = -1 ;

    // data is passed into the constructor
    public connect_adapter(Context context, ArrayList<discoCam> ds) {
        // Any exception here is logged and swallowed, which can leave mInflater or mData null.
        // Later calls would then throw.
        try {
            mInflater = LayoutInflater.from(context);
            this.mData = ds;
        } catch (Exception e){
            fool.l("ERROR CONNECT ADAPTER " + e.getMessage());
        }
    }


    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, or this throws.
        return mData.size();
    }


    public discoCam getItem(int pos){
        // There is no bounds check, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mData.get(pos);
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    // create a new view
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = mInflater.inflate(R.layout.item_connect_discocam, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    //bind data on view
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception while binding is caught and logged. A bad record therefore leaves the row
        // partly showing values from an earlier bind instead of crashing the list.
        try {
            holder.camTitleLabel.setText(mData.get(position).cameraID);
            holder.camLineSubTitle.setText(mData.get(position).pin);

            holder.camLine3Label.setText(mData.get(position).type + " " + mData.get(position).version);
            // The position tag is how both touch listeners learn which camera a recycled row
            // currently shows.
            holder.itemView.setTag(position);

            // The drawable name is recomputed before the lookup. getIdentifier returns 0 when no
            // drawable has that name.
            imgName(position);
            int resourceId = fool.context.getResources().getIdentifier(mData.get(position).imgName, "drawable", fool.context.getPackageName());
            holder.camImageView.setImageResource(resourceId );

            String src = "";
            if (mData.get(position).src.contains("rndis") || mData.get(position).src.contains("rmnet_data")) {
                if (mData.get(position).isKomodo()){
                    src = " [LINK]";
                } else {
                    src = " [USB]";
                }
            }
            if (mData.get(position).src.equals("net")) {
                src = " [NET]";
            }
            holder.camLine2Label.setText(mData.get(position).ipAddress + src);

            // A row is active only when its IP matches the connected camera and that camera is
            // both connected and ready.
            boolean activecam = false;
            if (mData.get(position).ipAddress.equals(fool.camUI.connectedCam.ipAddress) &&
                    fool.camUI.connectedCam.isConnected && fool.camUI.connectedCam.isReady){
                activecam = true;
            }
            // Holders are recycled, so the firmware views are hidden on every bind before the loop
            // below shows them again. Without this reset, a row could keep the previous camera's
            // badge.
            holder.fwavail.setVisibility(View.INVISIBLE);
            holder.fwbeta.setVisibility(View.GONE);
            holder.fwrelease.setVisibility(View.GONE);
            holder.fwbutton.setVisibility(View.INVISIBLE);

            holder.conIndic.setBackgroundColor(activecam?fool.cx.green:fool.cx.clear);


            // Baseline opacities, followed by three cases: the selected row is highlighted, other
            // rows are strongly dimmed when some row is selected, and rows are moderately dimmed
            // when nothing is selected.
            holder.camImageView.setAlpha(0.4f);
            holder.camLineSubTitle.setAlpha(1f);
            holder.camLine2Label.setAlpha(1f);
            holder.camLine3Label.setAlpha(0.3f);
            if (position == selectedIDX) {
                holder.camImageView.setAlpha(0.7f);
                holder.mainCamCon.setBackgroundColor(fool.cx.darkfool3p);
                holder.camTitleLabel.setTextColor(fool.cx.whit);
                holder.camLine3Label.setAlpha(1f);
            } else {
                if (selectedIDX != -1) {
                    holder.camImageView.setAlpha(0.3f);
                    holder.camTitleLabel.setTextColor(fool.cx.darkfool10p);
                    holder.mainCamCon.setBackgroundColor(fool.cx.darkfool5p);
                    holder.camLine2Label.setAlpha(0.15f);
                    holder.camLine3Label.setAlpha(0.15f);
                    holder.camLineSubTitle.setAlpha(0.15f);
                } else {
                    holder.camImageView.setAlpha(0.3f);
                    holder.mainCamCon.setBackgroundColor(fool.cx.darkfool5p);
                    holder.camTitleLabel.setTextColor(fool.cx.gray);
                    if (!activecam) {
                        holder.camImageView.setAlpha(0.3f);
                        holder.camLine2Label.setAlpha(0.6f);
                        holder.camTitleLabel.setTextColor(fool.cx.darkfool50p);
                        holder.camLine3Label.setAlpha(0.5f);
                        holder.camLineSubTitle.setAlpha(1f);
                    }
                }
            }
            // This block runs after the selection styling so that the active camera always ends up
            // fully opaque with a white title, even while another row is selected.
            if (activecam){
                holder.mainCamCon.setBackgroundColor(fool.cx.darkfoolGray004);
                holder.camTitleLabel.setTextColor(fool.cx.whit);
                holder.camImageView.setAlpha(1f);
                holder.camLineSubTitle.setAlpha(1f);
                holder.camLine2Label.setAlpha(1f);
                holder.camLine3Label.setAlpha(1f);
            }










            // Each firmware entry for the same model family that fool.FWvalid accepts for this
            // type is compared by name against the camera's version, case-insensitively. For
            // example, version "1.2.3" against an entry named "FW_1.3.0" is not contained, so the
            // badge is shown. Beta and release labels are separate views, so both can appear, and
            // a later entry of the same kind overwrites the text.
            for (firmwareUp.fwItem fi : fool.camUI.FWinfo){

                if ((mData.get(position).isKomodo() && fi.isKomodo) ||
                        (mData.get(position).isARaptor() && fi.isRaptor) ||
                        (mData.get(position).isKomodoX() && fi.isKomodoX)){

                    String cam_type = mData.get(position).type;

                    boolean camValidForFw = fool.FWvalid(cam_type, fi.shortn);

                    // firmware differs from the camera's current version
                    if (fi.name.toLowerCase().contains(mData.get(position).version.toLowerCase()) == false && camValidForFw){
                        {
                            if (fi.isBeta){
                                holder.fwbeta.setText(fi.shortn + " BETA");
                                holder.fwbeta.setVisibility(View.VISIBLE);
                            } else {
                                holder.fwrelease.setText(fi.shortn + " RELEASE");
                                holder.fwrelease.setVisibility(View.VISIBLE);
                            }
                            holder.fwavail.setVisibility(View.VISIBLE);
                            holder.fwbutton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        } catch (Exception e) {
            fool.l("CONNECT ADAPT ERR " + e.getMessage());
        }
    }



    /**
     * The drawable name is written into the camera object in the shared list, not into the row.
     */
    private void imgName(int position) {
        mData.get(position).imgName = fool.getimg(mData.get(position).type, mData.get(position).typeNum);
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder and reused for every bind.
         */
        ConstraintLayout mainCamCon;
        TextView camTitleLabel;
        TextView camLineSubTitle;
        TextView camLine2Label;
        TextView camLine3Label;
        TextView fwavail;
        TextView fwrelease;
        TextView fwbeta;
        Button fwbutton;
        ImageView camImageView;
        TextView komodolink;
        ConstraintLayout conIndic;
        ConstraintLayout statusIndic;

        ConstraintLayout masterSlaveIndic;


        ViewHolder(View itemView) {
            super(itemView);

            mainCamCon = (ConstraintLayout)itemView.findViewById(R.id.mainCamCon);
            camTitleLabel = itemView.findViewById(R.id.camTitleLabel);
            camLineSubTitle = itemView.findViewById(R.id.camLineSubTitle);
            camLine2Label = itemView.findViewById(R.id.camLine2Label);
            camLine3Label = itemView.findViewById(R.id.camLine3Label);
            fwavail = itemView.findViewById(R.id.fwavail);
            fwrelease = itemView.findViewById(R.id.fwrelease);
            fwbeta = itemView.findViewById(R.id.fwbeta);
            fwbutton = itemView.findViewById(R.id.fwbutton);

            // On finger-up, the tapped row's tag becomes the selection and the listener is
            // notified. Returning true for the other actions keeps the gesture delivered here.
            // This listener does not refresh the list itself.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            // The tag is an Integer set in onBindViewHolder, so a touch before the
                            // first bind would find no tag.
                            selectedIDX = (int) view.getTag();
                            if (mClickListener != null) {
                                mClickListener.onItemClick(view, selectedIDX);
                            }
                            return false;
                    }
                    return true;
                }
            });



            camImageView = itemView.findViewById(R.id.camImageView);

            conIndic = itemView.findViewById(R.id.conIndic);
            statusIndic = itemView.findViewById(R.id.statusIndic);
            masterSlaveIndic = itemView.findViewById(R.id.masterSlaveIndic);

            camTitleLabel.setTypeface(fool.fbold);
            camLineSubTitle.setTypeface(fool.fbold);
            camLine2Label.setTypeface(fool.fbold);
            camLine3Label.setTypeface(fool.fbold);
            fwavail.setTypeface(fool.fbold);
            fwrelease.setTypeface(fool.fbold);
            fwbeta.setTypeface(fool.fbold);
            // The button's bounds are captured on finger-down. On finger-up, the event's
            // view-relative point is shifted by left and top into the same parent coordinates. For
            // example, with the button at left 300 and top 40, an up at (10, 5) tests (310, 45),
            // which is inside the bounds, so the upgrade starts.
            fwbutton.setOnTouchListener(new View.OnTouchListener() {
                android.graphics.Rect rect;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
                                // The camera is found through the row's position tag. The listener
                                // is told first, then the upgrade begins for that camera, then
                                // fool.tick() runs.
                                int calcPos = (int) itemView.getTag();
                                if (calcPos != -1) {
                                    if (mClickListener != null) {
                                        mClickListener.onItemClick(view, calcPos);
                                    }
                                    fool.fw_up.beginFWUpgrade(mData.get(calcPos));
                                    fool.tick();
                                }
                            }
                            return true;
                        // Down, move and up are consumed so the button keeps the gesture. Any
                        // other action returns false.
                        case MotionEvent.ACTION_MOVE:
                            return true;
                    }
                    return false;
                }
            });


            // These are the starting states of a new holder. onBindViewHolder sets the firmware
            // views again on every bind.
            conIndic.setBackgroundColor(fool.cx.darkfoolGray010);
            statusIndic.setVisibility(View.INVISIBLE);
            masterSlaveIndic.setVisibility(View.INVISIBLE);

            fwavail.setVisibility(View.INVISIBLE);
            fwrelease.setVisibility(View.INVISIBLE);
            fwbeta.setVisibility(View.INVISIBLE);
            fwbutton.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Receives the touched view and the row position taken from its tag.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }



}
