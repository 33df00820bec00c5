/*
 * Caches the background, thumbnail and name views of one LUT item so that lutSection can bind them
 * without repeated lookups.
 */
package com.belvalix.redcontrol.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class lut_itemViewHolder extends RecyclerView.ViewHolder {

    final ConstraintLayout back;
    final ImageView lut_image;
    final TextView lut_name;

    lut_itemViewHolder(final View view) {
        super(view);
        // back is the touch target; lutSection sets its tag and touch listener on every bind.
        back = view.findViewById(R.id.lut_itemBack);
        lut_image = view.findViewById(R.id.lut_item_imageV);
        lut_name = view.findViewById(R.id.lut_item_name);
        lut_name.setTypeface(fool.fbold);
    }
}
