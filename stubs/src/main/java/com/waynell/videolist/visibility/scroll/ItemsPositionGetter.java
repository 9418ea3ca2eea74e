/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.scroll;

import android.view.View;

/** The shown rows of a list. */
public interface ItemsPositionGetter {
    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    int getChildCount();

    View getChildAt(int index);
}
