// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters (sectioned RecyclerView adapter
// library, not served): the layout ids of a section's item rows and of its header row.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {
    final Integer itemResourceId, headerResourceId;

    private SectionParameters(Builder b) { itemResourceId = b.item; headerResourceId = b.header; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Integer item, header;
        public Builder itemResourceId(int id) { item = id; return this; }
        public Builder headerResourceId(int id) { header = id; return this; }
        public SectionParameters build() { return new SectionParameters(this); }
    }
}
