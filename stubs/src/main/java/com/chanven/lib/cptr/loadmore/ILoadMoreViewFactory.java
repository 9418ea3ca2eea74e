/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr.loadmore;

import android.view.View;

/** Makes the footer that shows the load-more states. */
public interface ILoadMoreViewFactory {
    /** Makes a new load-more view. */
    ILoadMoreView a();

    /** Adds the footer view to the list. */
    interface FootViewAdder {
        View addFootView(int layoutId);

        default View a(int layoutId) {
            return addFootView(layoutId);
        }
    }

    /** The footer's states; a = normal, b = init, c = no more, d = failed. */
    interface ILoadMoreView {
        void a();

        void b(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener);

        void c();

        void d(Exception e);

        void showLoading();

        default void init(FootViewAdder footViewAdder, View.OnClickListener onClickLoadMoreListener) {
            b(footViewAdder, onClickLoadMoreListener);
        }

        default void showNormal() {
            a();
        }

        default void showNomore() {
            c();
        }

        default void showFail(Exception e) {
            d(e);
        }
    }
}
