// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (sectioned RecyclerView
// adapter library, not served): a RecyclerView.Adapter that lays its sections one after another, each as a header
// row (section item view type 0) followed by its item rows (type 1).
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Section> sections = new ArrayList<>();

    public void addSection(Section section) { sections.add(section); }
    public void removeAllSections() { sections.clear(); }
    public int getSectionCount() { return sections.size(); }
    public Section getSection(int index) { return sections.get(index); }

    public Section getSectionForPosition(int position) { return sections.get(locate(position)[0]); }

    /** Position of an item row inside its section; throws for a header row. */
    public int getPositionInSection(int position) {
        int[] at = locate(position);
        if (at[1] < 0) throw new IllegalArgumentException("position " + position + " is a header");
        return at[1];
    }

    /** 0 for a header row, 1 for an item row. */
    public int getSectionItemViewType(int position) { return locate(position)[1] < 0 ? 0 : 1; }

    public SectionAdapter getAdapterForSection(Section section) { return new SectionAdapter(section); }

    public static class SectionAdapter {
        public final Section section;
        SectionAdapter(Section section) { this.section = section; }
    }

    /** {section index, position in section (-1 for the header)} of an adapter position. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section s = sections.get(i);
            int total = s.getSectionItemsTotal();
            if (position >= start && position < start + total) {
                return new int[]{i, position - start - (s.hasHeader() ? 1 : 0)};
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemCount() {
        int n = 0;
        for (Section s : sections) n += s.getSectionItemsTotal();
        return n;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        return at[0] * 2 + (at[1] < 0 ? 0 : 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section s = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(header ? s.headerResourceId : s.itemResourceId, parent, false);
        return header ? s.getHeaderViewHolder(v) : s.getItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Section s = sections.get(at[0]);
        if (at[1] < 0) s.onBindHeaderViewHolder(holder); else s.onBindItemViewHolder(holder, at[1]);
    }
}
