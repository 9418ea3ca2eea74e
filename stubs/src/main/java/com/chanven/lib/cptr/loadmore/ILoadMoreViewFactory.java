/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.loadmore;

import android.view.View;

/** Makes the footer that shows the load-more states. */
public interface ILoadMoreViewFactory {
    /** Makes a new load-more view. */
    ILoadMoreView madeLoadMoreView();

    /** Adds the footer view to the list. */
    interface FootViewAdder {
        View addFootView(int layoutId);
    }

    /** The footer's states: normal, loading, no more, failed. */
    interface ILoadMoreView {
        void showLoading();

        void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener);

        void showNormal();

        void showNomore();

        void showFail(Exception e);
    }
}
