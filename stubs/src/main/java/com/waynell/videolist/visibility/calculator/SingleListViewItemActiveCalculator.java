/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.calculator;

import android.view.View;

import com.waynell.videolist.visibility.items.ListItem;

/** Holds the Callback type: activateNewCurrentItem = activate a row, deactivateCurrentItem = deactivate it. */
public class SingleListViewItemActiveCalculator {
    public interface Callback<T extends ListItem> {
        void activateNewCurrentItem(T item, View view, int position);

        void deactivateCurrentItem(T item, View view, int position);
    }
}
