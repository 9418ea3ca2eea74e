/* Stand-in for the library AndroidSlidingUpPanel (package com.sothree.slidinguppanel): the served 3.4.0 build is on the old
 * support library. Only the members this app calls. The first child is the main content; the second is the panel at the
 * bottom, showing a 68dp strip when collapsed, its whole height when expanded or anchored, and nothing when hidden. No
 * dragging: the state changes through setPanelState. */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    private PanelState state = PanelState.COLLAPSED;
    private final int collapsedHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68,
                context.getResources().getDisplayMetrics());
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
