/* Stand-in for the unserved library BubbleView (package com.cpiz.android.bubbleview): only the members this app calls. */
package com.cpiz.android.bubbleview;

/**
 * Where a popup goes relative to its anchor. Horizontal: 0 centred, 1 to the left, 2 to the right,
 * 3 left edges aligned, 4 right edges aligned. Vertical: 0 centred, 1 above, 2 below, 3 top edges
 * aligned, 4 bottom edges aligned.
 */
public class RelativePos {
    public static final int CENTER_IN = 0;
    public static final int TO_LEFT = 1;
    public static final int TO_RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_BOTTOM = 4;

    final int horizontal;
    final int vertical;

    public RelativePos(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
