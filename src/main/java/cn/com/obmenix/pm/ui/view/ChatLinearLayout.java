package cn.com.obmenix.pm.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Chat row. While events are disabled (multi-select), touches stop at the row itself: its
 * children get none, and the row's own click listener handles the tap.
 */
public class ChatLinearLayout extends LinearLayout {

    public boolean eventDisabled;

    public ChatLinearLayout(Context context) {
        super(context);
    }

    public ChatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventDisabled(boolean disabled) {
        this.eventDisabled = disabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return eventDisabled || super.onInterceptTouchEvent(ev);
    }
}
