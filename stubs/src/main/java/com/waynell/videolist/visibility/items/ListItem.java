/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.items;

import android.view.View;

/**
 * A list row told when it becomes active (the list came to rest with it in view) and when it
 * leaves the active set.
 */
public interface ListItem {
    void setActive(View view, int position);

    void deactivate(View view, int position);
}
