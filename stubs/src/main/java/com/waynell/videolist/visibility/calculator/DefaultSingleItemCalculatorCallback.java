/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.calculator;

import android.view.View;

import com.waynell.videolist.visibility.items.ListItem;

/** Passes activation and deactivation on to the row itself. */
public class DefaultSingleItemCalculatorCallback implements SingleListViewItemActiveCalculator.Callback<ListItem> {
    @Override
    public void activateNewCurrentItem(ListItem item, View view, int position) {
        if (item != null) item.setActive(view, position);
    }

    @Override
    public void deactivateCurrentItem(ListItem item, View view, int position) {
        if (item != null) item.deactivate(view, position);
    }
}
