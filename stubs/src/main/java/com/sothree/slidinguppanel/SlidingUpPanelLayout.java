/* Stand-in for the library AndroidSlidingUpPanel (package com.sothree.slidinguppanel): the served 3.4.0 build is on the old
 * support library. Only the members this app calls. The first child is the main content; the second is the panel at the
 * bottom, showing a 68dp strip when collapsed, its whole height when expanded or anchored, and nothing when hidden. The
 * whole panel is its drag view, as the library's is when none is named: a tap on it (where no view inside takes the tap)
 * expands a collapsed panel and collapses an open one; a finger's vertical drag on it moves it (DRAGGING), and on the
 * finger's lift it opens if moved up, closes if moved down, and stays as it was if not moved. On an open panel a drag on a
 * list (a vertically scrollable view under the finger as it goes down) scrolls the list while it can scroll that way: the
 * panel follows a drag down only from the list's top. */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private PanelState state = PanelState.COLLAPSED;
    private final int collapsedHeight;
    private final int touchSlop;
    /** Where the finger went down, the panel's top then, and its top while dragged. */
    private float downX, downY;
    private int downTop, dragTop;
    private boolean onPanel;
    private PanelState downState;
    /** The vertically scrollable view under the finger as it went down on an open panel, if any. */
    private View scrollable;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68,
                context.getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = panel();
        if (panel != null) {
            panel.setOnClickListener(v -> setPanelState(state == PanelState.EXPANDED || state == PanelState.ANCHORED
                    ? PanelState.COLLAPSED : PanelState.EXPANDED));
        }
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING || state == this.state) {
            return;
        }
        this.state = state;
        requestLayout();
    }

    private View panel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View panel = panel();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                onPanel = panel != null && panel.getVisibility() == VISIBLE && state != PanelState.HIDDEN
                        && downY >= panel.getTop() && downY < Math.min(panel.getBottom(), getHeight());
                downTop = onPanel ? panel.getTop() : 0;
                downState = state;
                scrollable = onPanel && (state == PanelState.EXPANDED || state == PanelState.ANCHORED)
                        ? scrollableAt(panel, downX, downY) : null;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                return onPanel && dy > touchSlop && dy > Math.abs(ev.getX() - downX)   // a vertical drag: the panel's, not its rows'
                        && (scrollable == null || !scrollable.canScrollVertically(ev.getY() < downY ? 1 : -1));   // unless its list scrolls
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = panel();
        if (!onPanel || panel == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                state = PanelState.DRAGGING;
                dragTop = Math.max(getHeight() - panel.getMeasuredHeight(),
                        Math.min(getHeight() - Math.min(collapsedHeight, panel.getMeasuredHeight()), downTop + (int) (ev.getY() - downY)));
                panel.offsetTopAndBottom(dragTop - panel.getTop());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onPanel = false;
                if (state == PanelState.DRAGGING) {
                    state = dragTop < downTop ? PanelState.EXPANDED : dragTop > downTop ? PanelState.COLLAPSED : downState;
                    requestLayout();
                }
                return true;
            default:
                return true;
        }
    }

    /** The deepest vertically scrollable view under (x, y), given in v's parent's coordinates, within v. */
    private static View scrollableAt(View v, float x, float y) {
        if (v.getVisibility() != VISIBLE || x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y >= v.getBottom()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = scrollableAt(((ViewGroup) v).getChildAt(i), x - v.getLeft() + v.getScrollX(), y - v.getTop() + v.getScrollY());
                if (found != null) {
                    return found;
                }
            }
        }
        return v.canScrollVertically(1) || v.canScrollVertically(-1) ? v : null;
    }

    private int shownPanelHeight() {
        View panel = panel();
        if (panel == null || panel.getVisibility() == GONE) {
            return 0;
        }
        switch (state) {
            case HIDDEN:
                return 0;
            case COLLAPSED:
                return Math.min(collapsedHeight, panel.getMeasuredHeight());
            case DRAGGING:
                return getMeasuredHeight() - dragTop;
            default:
                return panel.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View panel = panel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        int mainHeight = Math.max(0, height - (state == PanelState.HIDDEN ? 0 : Math.min(collapsedHeight,
                panel == null ? 0 : panel.getMeasuredHeight())));
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mainHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, width, main.getMeasuredHeight());
        }
        View panel = panel();
        if (panel != null) {
            int top = height - shownPanelHeight();
            panel.layout(0, top, width, top + panel.getMeasuredHeight());
        }
    }
}
