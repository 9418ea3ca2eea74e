/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView drawn as a bubble. */
public class BubbleTextView extends TextView implements BubbleStyle {
    private final BubbleDrawable bubble;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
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
