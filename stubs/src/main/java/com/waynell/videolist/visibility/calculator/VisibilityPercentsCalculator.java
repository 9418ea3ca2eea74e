/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.calculator;

import android.graphics.Rect;
import android.view.View;

import com.waynell.videolist.visibility.items.ListItem;

/** getVisibilityPercents = how much of a row's height is on screen, in percent. */
public class VisibilityPercentsCalculator {
    public static int getVisibilityPercents(View view, ListItem item) {
        if (view == null || view.getHeight() <= 0) return 0;
        Rect rect = new Rect();
        if (!view.getLocalVisibleRect(rect)) return 0;
        return rect.height() * 100 / view.getHeight();
    }
}
