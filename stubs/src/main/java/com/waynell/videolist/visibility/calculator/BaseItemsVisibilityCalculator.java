/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.calculator;

import androidx.recyclerview.widget.RecyclerView;

import com.waynell.videolist.visibility.scroll.ItemsPositionGetter;

/**
 * Recomputes the active rows from the list's scroll events: while the list moves onStateTouchScroll(getter) runs,
 * when it comes to rest onStateIdle() runs.
 */
public abstract class BaseItemsVisibilityCalculator {
    protected final ItemsPositionGetter mPositionGetter;

    public BaseItemsVisibilityCalculator(ItemsPositionGetter positionGetter) {
        this.mPositionGetter = positionGetter;
    }

    public abstract void onStateIdle();

    public abstract void onStateTouchScroll(ItemsPositionGetter positionGetter);

    public void onScrolled(int scrollState) {
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) onStateTouchScroll(mPositionGetter);
    }

    public void onScrollStateIdle() {
        onStateIdle();
    }
}
