/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.items;

import android.view.View;

/** A row's position, view and item. fillWithData = fill, getIndex = position, getListItem = item, getView = view. */
public class ListItemData {
    private int position = -1;
    private View view;
    private ListItem item;

    public ListItemData fillWithData(int position, View view, ListItem item) {
        this.position = position;
        this.view = view;
        this.item = item;
        return this;
    }

    public int getIndex() {
        return position;
    }

    public ListItem getListItem() {
        return item;
    }

    public View getView() {
        return view;
    }
}
