/*
 * A Miui10Calendar that opts out of nested-scroll handling and intercepts touches only once the
 * superclass has set both its month and week rectangles.
 */
package com.syrorix.pms.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.necer.calendar.Miui10Calendar;

public class PmsCalendar extends Miui10Calendar {

    @Override
    public int getNestedScrollAxes() {
        return -1;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Reports flings as not consumed. The two empty callbacks below likewise leave the
        // calendar unaffected by nested scrolls from its children.
        return false;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {

    }

    public PmsCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Until monthRect and weekRect are both set, touches are never intercepted and pass to the
        // children.
        if (monthRect!=null && weekRect!=null){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }
}
