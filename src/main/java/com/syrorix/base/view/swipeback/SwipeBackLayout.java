/*
 * Lets an activity's content be dragged rightwards from a strip along the left edge, and finishes
 * the activity once the content leaves. attachToActivity moves the decor's first child into this
 * layout. Touch events reach ViewDragHelper only while the gesture is enabled and content is
 * attached, and a capture needs the down event inside edgeSize. DragCallback records the content's
 * offset, which onLayout reapplies, and on release picks settling out or back. computeScroll
 * drives that settle frame by frame. The activity finishes when the content reaches the full width
 * while finishing is set.
 */
package com.syrorix.base.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds the page of an activity and lets it be dragged to the right from the left edge. Released
 * past a third of the width, or flung to the right, the page slides out and the activity
 * finishes; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
    /**
     * Fraction of the width past which a release slides out. With a 1080 px width, a left above
     * 324 px finishes.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * Last left offset reported by the drag helper. onLayout reapplies it so a relayout mid-drag
     * does not snap the content back to 0.
     */
    private int contentLeft;
    /**
     * Set when a settle towards the right edge is chosen and cleared when one back to 0 is chosen.
     * Reaching the width finishes the activity only while it is true.
     */
    private boolean finishing;
    /**
     * Starts at ViewDragHelper's default edge size until setEdgeSize changes it.
     */
    private int edgeSize;
    /**
     * Recomputed on each ACTION_DOWN in both touch methods and cleared on release, so
     * tryCaptureView only accepts drags that began in the strip.
     */
    private boolean downInEdge;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        edgeSize = dragHelper.getEdgeSize();
        float density = context.getResources().getDisplayMetrics().density;
        // ViewDragHelper reports slower release velocities as 0. A positive xvel in onViewReleased
        // therefore means a rightward fling of at least 400 dp/s.
        dragHelper.setMinVelocity(400 * density);
    }

    /**
     * Moves the activity's decor content into this layout, which takes its place.
     */
    void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // Returns when the decor is empty or already holds this layout, so a second call does not
        // nest the layout in itself.
        if (decorChild == null || decorChild == this) {
            return;
        }
        decor.removeView(decorChild);
        // The window behind is made see-through, so content with no background gets white;
        // otherwise the pages beneath would show through it.
        if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = decorChild;
        // This layout takes the moved child's place as the decor's content.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Width in px of the strip along the left edge where a drag may start.
     */
    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void scrollToFinishActivity() {
        // With no content attached there is nothing to slide, so the activity finishes at once.
        if (contentView == null) {
            finishActivity();
            return;
        }
        finishing = true;
        // smoothSlideViewTo returns false when the content is already at the target. No position
        // change then follows to trigger the finish, so it happens here.
        if (dragHelper.smoothSlideViewTo(contentView, getWidth(), 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // Passing 0 twice drops the exit animation, since the page has already slid away.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return super.onInterceptTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downInEdge = event.getX() <= edgeSize;
        }
        try {
            // If the drag helper throws on this event, it is not intercepted and goes on to the
            // children.
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downInEdge = event.getX() <= edgeSize;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null && contentLeft != 0) {
            // super.onLayout puts the content back at its laid-out left, and this shifts it by the
            // difference. With contentLeft 200 and getLeft 0, it moves 200 px right.
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by one frame and keeps requesting frames until it stops.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && enableGesture && downInEdge;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper treat horizontal moves on the content as a drag.
            return child == contentView ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and the full width, so it can't be dragged left of its
            // place.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Fires on the frame the outward settle reaches the right edge.
            if (finishing && left >= getWidth()) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            downInEdge = false;
            int width = getWidth();
            // Any rightward fling finishes, even near the start. Otherwise position decides: with
            // width 1080 and xvel 0, left 300 slides back and left 400 slides out.
            boolean out = xvel > 0 || releasedChild.getLeft() > width * FINISH_THRESHOLD;
            finishing = out;
            // The settle continues through computeScroll, which this invalidation starts.
            dragHelper.settleCapturedViewAt(out ? width : 0, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }
    }
}
