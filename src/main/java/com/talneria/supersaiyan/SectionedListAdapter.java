package com.talneria.supersaiyan;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the items of any list adapter grouped into titled sections. Each section starts with a
 * title row, made by a {@link SectionTitleAdapter}, followed by its items, whose rows the wrapped
 * adapter makes. Positions count the title rows: {@link #getItem(int)} gives the section title
 * (a String) on a title row and the wrapped adapter's item on any other row. Title rows are not
 * enabled, so they cannot be clicked.
 *
 * The sections are worked out again whenever the wrapped adapter reports a change and on
 * {@link #notifyDataSetChanged()}. Build one with {@link Builder}.
 */
public class SectionedListAdapter<A extends ListAdapter> extends BaseAdapter {

    private final A adapter;
    private final Sectionizer<Object> sectionizer;
    private final SectionTitleAdapter titleAdapter;
    private final boolean sortKeys;
    private final Comparator<Object> valueComparator;
    /**
     * Whether a list view that draws a section overlay while scrolling should draw it; the
     * adapter itself draws none.
     */
    private final boolean showSectionOverlays;

    /**
     * The section titles (keys), in display order; also handed to the title adapter.
     */
    private final List<String> sectionTitles = new ArrayList<>();
    /**
     * One entry per row: the section index for a title row, else -1.
     */
    private final List<Integer> rowSections = new ArrayList<>();
    /**
     * One entry per row: the wrapped adapter's position for an item row, else -1.
     */
    private final List<Integer> rowPositions = new ArrayList<>();

    private SectionedListAdapter(A adapter, Sectionizer<Object> sectionizer, SectionTitleAdapter titleAdapter,
                                 boolean sortKeys, Comparator<Object> valueComparator, boolean showSectionOverlays) {
        this.adapter = adapter;
        this.sectionizer = sectionizer;
        this.titleAdapter = titleAdapter;
        this.sortKeys = sortKeys;
        this.valueComparator = valueComparator;
        this.showSectionOverlays = showSectionOverlays;

        buildSections();

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildSections();
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Groups the wrapped adapter's positions by section key. Without sortKeys the sections keep
     * the order in which their first item appears; with it they follow the key strings' order,
     * e.g. "-1" before "001" before "002". Within a section the items keep the wrapped adapter's
     * order unless a value comparator is set.
     */
    private void buildSections() {
        Map<String, List<Integer>> sections = sortKeys
                ? new TreeMap<String, List<Integer>>()
                : new LinkedHashMap<String, List<Integer>>();

        for (int position = 0; position < adapter.getCount(); position++) {
            String key = String.valueOf(sectionizer.toSection(adapter.getItem(position)));
            List<Integer> positions = sections.get(key);
            if (positions == null) {
                positions = new ArrayList<>();
                sections.put(key, positions);
            }
            positions.add(position);
        }

        sectionTitles.clear();
        rowSections.clear();
        rowPositions.clear();

        int sectionIndex = 0;
        for (Map.Entry<String, List<Integer>> section : sections.entrySet()) {
            List<Integer> positions = section.getValue();
            if (valueComparator != null) {
                Collections.sort(positions, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        return valueComparator.compare(adapter.getItem(lhs), adapter.getItem(rhs));
                    }
                });
            }

            sectionTitles.add(section.getKey());
            rowSections.add(sectionIndex);
            rowPositions.add(-1);

            for (Integer position : positions) {
                rowSections.add(-1);
                rowPositions.add(position);
            }
            sectionIndex++;
        }

        titleAdapter.setNotifyOnChange(false);
        titleAdapter.clear();
        titleAdapter.addAll(sectionTitles);
    }

    private boolean isTitle(int position) {
        return rowSections.get(position) != -1;
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rowSections.size();
    }

    @Override
    public Object getItem(int position) {
        if (isTitle(position)) {
            return sectionTitles.get(rowSections.get(position));
        }
        return adapter.getItem(rowPositions.get(position));
    }

    @Override
    public long getItemId(int position) {
        if (isTitle(position)) {
            return titleAdapter.getItemId(rowSections.get(position));
        }
        return adapter.getItemId(rowPositions.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isTitle(position)) {
            return titleAdapter.getView(rowSections.get(position), convertView, parent);
        }
        return adapter.getView(rowPositions.get(position), convertView, parent);
    }

    /**
     * The wrapped adapter's view types come first, then the title adapter's, so a recycled view
     * is only handed back to a row of its own kind.
     */
    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + titleAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isTitle(position)) {
            return adapter.getViewTypeCount() + titleAdapter.getItemViewType(rowSections.get(position));
        }
        return adapter.getItemViewType(rowPositions.get(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isTitle(position)) {
            return false;
        }
        return adapter.isEnabled(rowPositions.get(position));
    }

    /**
     * Builds a {@link SectionedListAdapter}: {@code create(context, adapter)}, a sectionizer, then
     * optionally the title adapter or title layout, key and value sorting, and {@code build()}.
     */
    public static final class Builder<A extends ListAdapter> {

        private final Context context;
        private final A adapter;
        private Sectionizer<Object> sectionizer;
        private SectionTitleAdapter titleAdapter;
        private int titleLayoutResId = R.layout.list_header;
        private boolean sortKeys = false;
        private Comparator<Object> valueComparator;
        private boolean showSectionOverlays = true;

        private Builder(Context context, A adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public static <A extends ListAdapter> Builder<A> create(Context context, A adapter) {
            return new Builder<A>(context, adapter);
        }

        /**
         * Sets what gives each item its section key. The sectionizer must accept the wrapped
         * adapter's items.
         */
        @SuppressWarnings("unchecked")
        public Builder<A> setSectionizer(Sectionizer<?> sectionizer) {
            this.sectionizer = (Sectionizer<Object>) sectionizer;
            return this;
        }

        /**
         * Title rows come from this adapter; it replaces any title layout.
         */
        public Builder<A> setSectionTitleAdapter(SectionTitleAdapter titleAdapter) {
            this.titleAdapter = titleAdapter;
            return this;
        }

        /**
         * Title rows are this layout, with the title in its {@code list_header_title} TextView
         * (or its root, when that is a TextView). Used when no title adapter is set; the default
         * is {@code R.layout.list_header}.
         */
        public Builder<A> setSectionTitleLayout(int layoutResId) {
            this.titleLayoutResId = layoutResId;
            return this;
        }

        /**
         * Orders the sections by their key strings instead of by first appearance.
         */
        public Builder<A> sortKeys() {
            this.sortKeys = true;
            return this;
        }

        /**
         * Orders the items within each section. The comparator must accept the wrapped adapter's
         * items.
         */
        @SuppressWarnings("unchecked")
        public Builder<A> sortValues(Comparator<?> comparator) {
            this.valueComparator = (Comparator<Object>) comparator;
            return this;
        }

        public Builder<A> hideSectionOverlays() {
            this.showSectionOverlays = false;
            return this;
        }

        public SectionedListAdapter<A> build() {
            SectionTitleAdapter titles = (titleAdapter != null)
                    ? titleAdapter
                    : new SectionTitleAdapter(context, titleLayoutResId);
            return new SectionedListAdapter<A>(adapter, sectionizer, titles, sortKeys, valueComparator, showSectionOverlays);
        }
    }
}
