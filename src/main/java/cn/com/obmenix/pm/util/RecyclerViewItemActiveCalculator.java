/*
 * Tracks which rows of a scrolling list count as active, based on how much of each visible row is
 * on screen. On every idle or touch-scroll pass it deactivates previously active rows that left
 * the visible range. It then measures each visible row and activates, through the callback, those
 * more than 70 percent shown. activeItems carries the active rows from one pass to the next, and
 * itemsByPosition is a per-pass lookup of those still in range.
 */
package cn.com.obmenix.pm.util;

import android.util.SparseArray;
import android.view.View;

import com.waynell.videolist.visibility.calculator.BaseItemsVisibilityCalculator;
import com.waynell.videolist.visibility.calculator.DefaultSingleItemCalculatorCallback;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.calculator.VisibilityPercentsCalculator;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.items.ListItemData;
import com.waynell.videolist.visibility.scroll.ItemsPositionGetter;
import com.waynell.videolist.visibility.scroll.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewItemActiveCalculator extends BaseItemsVisibilityCalculator {
    public final SingleListViewItemActiveCalculator.Callback<ListItem> activeCallback;
    public final ItemsProvider itemsProvider;
    /**
     * Rebuilt on each pass, so it holds only the rows activated in the latest pass.
     */
    public List<ListItemData> activeItems = new ArrayList<ListItemData>();
    public SparseArray<ListItemData> itemsByPosition = new SparseArray<ListItemData>();

    public RecyclerViewItemActiveCalculator(ItemsProvider itemsProvider, ItemsPositionGetter positionGetter) {
        // Uses the library's default callback.
        this(new DefaultSingleItemCalculatorCallback(), itemsProvider, positionGetter);
    }

    public RecyclerViewItemActiveCalculator(SingleListViewItemActiveCalculator.Callback<ListItem> activeCallback, ItemsProvider itemsProvider, ItemsPositionGetter positionGetter) {
        super(positionGetter);
        this.activeCallback = activeCallback;
        this.itemsProvider = itemsProvider;
    }

    @Override
    public void onStateTouchScroll(ItemsPositionGetter itemsPositionGetter) {
        // A touch scroll is handled the same as coming to rest, so activation keeps up while the
        // finger moves the list.
        this.onStateIdle();
    }

    @Override
    public void onStateIdle() {
        int firstVisibleItemPosition = this.mPositionGetter.getFirstVisiblePosition();
        int lastVisibleItemPosition = this.mPositionGetter.getLastVisiblePosition();
        // Negative positions mean no rows are laid out; the pass is skipped and activeItems is
        // left as it was.
        if (firstVisibleItemPosition >= 0 && lastVisibleItemPosition >= 0) {
            itemsByPosition.clear();
            for (ListItemData active : activeItems) {
                if (active.getIndex() < firstVisibleItemPosition || active.getIndex() > lastVisibleItemPosition) {
                    activeCallback.deactivateCurrentItem(active.getListItem(), active.getView(), active.getIndex());
                } else {
                    itemsByPosition.put(active.getIndex(), active);
                }
            }
            activeItems.clear();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                // Maps an adapter position to a child view, taking the last children to be the
                // visible rows in order. With first 10, last 14 and 5 children, position 10 maps
                // to child 0 and 14 to child 4; with 6 children they shift to 1 and 5.
                int childIndex = this.mPositionGetter.getChildCount() - (lastVisibleItemPosition - i + 1);
                // When there are fewer children than visible positions, the positions with no
                // matching child are skipped; with 3 children, position 10 gives -2.
                if (childIndex >= 0 && childIndex < this.mPositionGetter.getChildCount()) {
                    final ListItem itemAtPosition = itemsProvider.getListItem(i);
                    final View itemView = this.mPositionGetter.getChildAt(childIndex);
                    final int areaVisibility = VisibilityPercentsCalculator.getVisibilityPercents(itemView, itemAtPosition);
                    final ListItemData previous = itemsByPosition.get(i);
                    // an item becomes active once more than 70 percent of it is visible; one still active is
                    // activated again on each pass (the chat rows re-read their receipt state then)
                    if (areaVisibility > 70) {
                        activeItems.add(new ListItemData().fillWithData(i, itemView, itemAtPosition));
                        activeCallback.activateNewCurrentItem(itemAtPosition, itemView, i);
                    } else if (previous != null) {
                        activeCallback.deactivateCurrentItem(previous.getListItem(), previous.getView(), previous.getIndex());
                    }
                }
            }
        }
    }

}
