/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.scroll;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** ItemsPositionGetter over a RecyclerView with a LinearLayoutManager. */
public class RecyclerViewItemPositionGetter implements ItemsPositionGetter {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView recyclerView;

    public RecyclerViewItemPositionGetter(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }
}
