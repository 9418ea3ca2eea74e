/* Stand-in for the unserved floating-window library (package com.dalimao.library): only the members this app calls. */
package com.dalimao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A floating window view that follows the finger when dragged (a short touch is a click). With
 * sticky on it moves to the nearer side of the screen when let go.
 */
public class DragView extends FrameLayout {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private int startX;
    private int startY;
    private boolean dragging;
    private boolean sticky;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    private WindowManager.LayoutParams params() {
        return getLayoutParams() instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) getLayoutParams() : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams lp = params();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (lp != null) {
                    startX = lp.x;
                    startY = lp.y;
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) dragging = true;
                if (dragging && lp != null) {
                    lp.x = startX + (int) dx;
                    lp.y = startY + (int) dy;
                    window().updateViewLayout(this, lp);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else if (sticky && lp != null) {
                    int screen = getResources().getDisplayMetrics().widthPixels;
                    lp.x = lp.x + getWidth() / 2 < screen / 2 ? 0 : screen - getWidth();
                    window().updateViewLayout(this, lp);
                }
                return true;
            default:
                return true;
        }
    }

    private WindowManager window() {
        return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
