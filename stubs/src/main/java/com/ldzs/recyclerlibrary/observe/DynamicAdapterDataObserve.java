/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.observe;

import androidx.recyclerview.widget.RecyclerView;

import com.ldzs.recyclerlibrary.adapter.drag.DynamicAdapter;

/** Passes the changes of a wrapped adapter on to its DynamicAdapter, shifted past the headers. */
public class DynamicAdapterDataObserve extends RecyclerView.AdapterDataObserver {
    private final DynamicAdapter adapter;

    public DynamicAdapterDataObserve(DynamicAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeChanged(positionStart + adapter.getHeaderViewCount(), itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        adapter.notifyItemRangeChanged(positionStart + adapter.getHeaderViewCount(), itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart + adapter.getHeaderViewCount(), itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        adapter.notifyItemRangeRemoved(positionStart + adapter.getHeaderViewCount(), itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        int h = adapter.getHeaderViewCount();
        for (int i = 0; i < itemCount; i++) adapter.notifyItemMoved(fromPosition + h + i, toPosition + h + i);
    }
}
