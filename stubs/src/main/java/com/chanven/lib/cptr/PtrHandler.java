/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr;

import android.view.View;

/**
 * Decides whether a pull may start and starts the refresh. The app implements it under either
 * name pair (checkCanDoRefresh/onRefreshBegin or b/a): each pair defaults to the other, so an
 * implementation overrides one of them.
 */
public interface PtrHandler {
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return b(frame, content, header);
    }

    default void onRefreshBegin(PtrFrameLayout frame) {
        a(frame);
    }

    default boolean b(PtrFrameLayout frame, View content, View header) {
        return checkCanDoRefresh(frame, content, header);
    }

    default void a(PtrFrameLayout frame) {
        onRefreshBegin(frame);
    }
}
