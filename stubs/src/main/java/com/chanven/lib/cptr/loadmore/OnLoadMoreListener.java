/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.loadmore;

/** Asked to load the next page. */
public interface OnLoadMoreListener {
    void loadMore();
}
