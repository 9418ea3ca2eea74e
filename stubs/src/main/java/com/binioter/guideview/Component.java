/* Stand-in for the unserved library GuideView (package com.binioter.guideview): only the members this app calls. */
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

/** A view shown next to the highlighted target of a guide. */
public interface Component {
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    View getView(LayoutInflater inflater);

    /** Side of the target the view goes to (ANCHOR_*). */
    int getAnchor();

    /** Alignment along that side (FIT_*). */
    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
