/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.loadmore;

/** Asked to load the next page. Implemented as loadMore() or a(): each defaults to the other. */
public interface OnLoadMoreListener {
    default void loadMore() {
        a();
    }

    default void a() {
        loadMore();
    }
}
