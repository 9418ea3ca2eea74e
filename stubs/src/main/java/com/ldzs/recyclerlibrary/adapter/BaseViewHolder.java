/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Plain view holder for the group and child rows of an ExpandAdapter. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
