/* Stand-in for the unserved library VideoListPlayer visibility utils (package com.waynell.videolist): only the members this app calls. */
package com.waynell.videolist.visibility.items;

import android.view.View;

/**
 * A list row told when it becomes active (the list came to rest with it in view) and when it
 * leaves the active set. The app's rows implement these as onScrollIdle/onScrollFling or as a/b:
 * each name defaults to the other of its pair, so a row overrides one of them.
 */
public interface ListItem {
    default void onScrollIdle(View view, int position) {
        a(view, position);
    }

    default void onScrollFling(View view, int position) {
        b(view, position);
    }

    default void a(View view, int position) {
        onScrollIdle(view, position);
    }

    default void b(View view, int position) {
        onScrollFling(view, position);
    }
}
