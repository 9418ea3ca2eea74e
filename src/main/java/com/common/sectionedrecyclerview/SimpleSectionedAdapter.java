package com.common.sectionedrecyclerview;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list in sections: each section is a title row followed by its items. Subclasses give
 * getSectionCount() the section count, getItemCountForSection(section) the item count of a section,
 * getSectionHeaderTitle(section) its title, onCreateItemViewHolder(parent, viewType) a new item holder
 * and onBindItemViewHolder(holder, section, index) binds an item.
 */
public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1;

    public abstract int getSectionCount();

    public abstract int getItemCountForSection(int section);

    public abstract String getSectionHeaderTitle(int section);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int section, int index);

    /** Shows the section's title. */
    public void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        holder.getTitleView().setText(getSectionHeaderTitle(section));
    }

    /** Whether the adapter position is a section title row. */
    public boolean isHeader(int position) {
        return locate(position)[1] < 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0, n = getSectionCount(); i < n; i++) {
            count += 1 + getItemCountForSection(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            TextView title = new TextView(parent.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    parent.getResources().getDisplayMetrics());
            title.setPadding(padding, padding, padding, padding);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new HeaderViewHolder(title, title);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) {
            onBindSectionHeaderViewHolder((HeaderViewHolder) holder, place[0]);
        } else {
            onBindItemViewHolder((VH) holder, place[0], place[1]);
        }
    }

    /** {section, index in section}; index -1 for the title row. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0, n = getSectionCount(); i < n; i++) {
            int size = 1 + getItemCountForSection(i);
            if (position < start + size) {
                return new int[]{i, position - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }
}
