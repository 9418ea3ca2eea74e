package com.syrorix.base.view.swipeback;

/**
 * What an activity that can be closed by swiping from its left edge offers.
 */
public interface SwipeBackListener {

    SwipeBackLayout getSwipeBackLayout();

    /**
     * Slides the page out to the right and finishes the activity.
     */
    void scrollToFinishActivity();

    void setSwipeBackEnable(boolean enable);
}
