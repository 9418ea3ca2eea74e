/*
 * Controls its own height through its layout params. The height is 0 when folded, WRAP_CONTENT
 * when open, and an exact pixel height while animating. toggleExpand measures the open height up
 * front, then animates from the current height to the target. When opening ends, control returns
 * to WRAP_CONTENT so later content changes still resize the layout.
 */
package com.common.view.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical group that folds away to zero height and opens to its full height, animating
 * between the two.
 */
public class ExpandLayout extends LinearLayout {

    private boolean expanded = true;
    private long duration = 300;
    private OnToggleExpandListener listener;
    private ValueAnimator animator;

    public ExpandLayout(Context context) {
        this(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Sets the state at once (no animation) and the animation time in ms for later toggles. */
    public void initExpand(boolean expand, int animationDuration) {
        this.expanded = expand;
        this.duration = Math.max(0, animationDuration);
        // No animation runs here; the height in the layout params is overwritten directly.
        setViewHeight(expand ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    /** Opens a folded layout or folds an open one, and tells the listener the new state. */
    public void toggleExpand() {
        expanded = !expanded;
        // A running animation is cancelled before the new one starts; from is the last laid-out
        // height.
        if (animator != null) animator.cancel();
        int from = getHeight();
        int to = 0;
        if (expanded) {
            int width = getWidth();
            // Before the first layout the width is 0, so the parent's width is used to measure
            // content that depends on width. If that is also 0, the width is left unbounded.
            if (width == 0 && getParent() instanceof View) width = ((View) getParent()).getWidth();
            measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            to = getMeasuredHeight();
        }
        // Captured so the end listener acts on the direction this animation started with, not on
        // later toggles.
        final boolean opening = expanded;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setViewHeight((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only opening restores WRAP_CONTENT; folding ends at 0 and stays there.
                if (opening) setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.start();
        // The listener fires when the animation starts, not when it ends.
        if (listener != null) listener.onToggleExpand(expanded);
    }

    public void setOnToggleExpandListener(OnToggleExpandListener listener) {
        this.listener = listener;
    }

    private void setViewHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            // Without params yet, new ones are made with MATCH_PARENT width.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        setLayoutParams(params);
    }

    public interface OnToggleExpandListener {
        void onToggleExpand(boolean isExpand);
    }
}
