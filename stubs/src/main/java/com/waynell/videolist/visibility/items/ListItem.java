/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.items;

import android.view.View;

/** A list row that can be made active (a) and inactive (b) as it scrolls into and out of view. */
public interface ListItem {
    void a(View view, int position);

    void b(View view, int position);
}
