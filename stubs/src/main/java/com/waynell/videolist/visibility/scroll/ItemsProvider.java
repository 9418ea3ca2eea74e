/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

/** Gives the ListItem at an adapter position. */
public interface ItemsProvider {
    ListItem getListItem(int position);
}
