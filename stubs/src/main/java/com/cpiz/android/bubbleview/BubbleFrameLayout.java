/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout drawn as a bubble. */
public class BubbleFrameLayout extends FrameLayout implements BubbleStyle {
    private final BubbleDrawable bubble;

    public BubbleFrameLayout(Context context) {
        this(context, null);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = BubbleDrawable.install(this);
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        bubble.setDirection(this, direction);
    }

    @Override
    public void setFillColor(int color) {
        bubble.setColor(color);
    }
}
