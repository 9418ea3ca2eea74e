/* Stand-in for the unserved library RecyclerLibrary (package com.ldzs.recyclerlibrary): only the members this app calls. */
package com.ldzs.recyclerlibrary.callback;

/** Says which rows of a DragRecyclerView may be dragged, and hears when one was moved. */
public interface OnDragItemEnableListener {
    boolean itemEnable(int position);

    void onItemMoved();
}
