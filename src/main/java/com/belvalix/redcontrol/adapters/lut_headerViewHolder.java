/*
 * Looks up the title and more-button views of a LUT section header once per inflated header and
 * applies their fonts.
 */
package com.belvalix.redcontrol.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.redcontrol.R;
import com.belvalix.redcontrol.tools.fool;

public class lut_headerViewHolder extends RecyclerView.ViewHolder {

    final TextView headerTitle;
    final Button header_button;

    lut_headerViewHolder(final View view) {
        super(view);
        headerTitle = view.findViewById(R.id.lut_header_title);
        header_button = view.findViewById(R.id.lut_header_button);
        // The title gets the bold face directly; the button goes through fool.setFont.
        headerTitle.setTypeface(fool.fbold);
        fool.setFont(header_button);
    }
}
