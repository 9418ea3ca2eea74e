/*
 * Holds the title TextView of a section header row; the sectioned adapter passes the same TextView
 * as both the row view and the title.
 */
package com.common.sectionedrecyclerview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A section header row: its title text.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView title;

    public HeaderViewHolder(View itemView, TextView title) {
        super(itemView);
        this.title = title;
    }

    public TextView getTitleView() {
        return title;
    }
}
