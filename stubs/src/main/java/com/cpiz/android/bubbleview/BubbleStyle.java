/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

/** A view drawn as a bubble: a filled rounded box with an arrow on one side. */
public interface BubbleStyle {
    enum ArrowDirection {
        None, Left, Up, Right, Down
    }

    void setArrowDirection(ArrowDirection direction);

    void setFillColor(int color);
}
