// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.Section (sectioned RecyclerView adapter library,
// not served): one block of rows in a SectionedRecyclerViewAdapter, with an optional header row.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {
    final Integer itemResourceId, headerResourceId;

    public Section(SectionParameters p) { itemResourceId = p.itemResourceId; headerResourceId = p.headerResourceId; }

    boolean hasHeader() { return headerResourceId != null; }

    /** Rows of this section, header included. */
    int getSectionItemsTotal() { return getContentItemsTotal() + (hasHeader() ? 1 : 0); }

    public abstract int getContentItemsTotal();
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);
    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
