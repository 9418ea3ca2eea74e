/*
 * Supplies the footer for a load-more list. madeLoadMoreView returns a helper whose init adds the
 * footer view, keeps its text, progress bar and load-more listener, and starts in the ready state.
 * Its show methods switch between the ready, loading, failed and finished looks. Taps reach the
 * load-more listener only in the ready and failed states, because loading and finished remove the
 * footer's click listener.
 */
package cn.com.obmenix.pm.ui.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;

/**
 * Description: loadmore 脚标
 */

public class PmLoadMoreViewFooter implements ILoadMoreViewFactory {
    @Override
    public ILoadMoreView madeLoadMoreView() {
        return new PmLoadMoreHelper();
    }

    public class PmLoadMoreHelper implements ILoadMoreView {

        public View footView;
        public TextView tipView;
        public ProgressBar progressBar;
        public View.OnClickListener clickListener;

        /**
         * Private, so instances come only from madeLoadMoreView in the enclosing factory.
         */
        private PmLoadMoreHelper() {}

        @Override
        public void showNormal() {
            tipView.setText(R.string.common_click_load_more);
            progressBar.setVisibility(View.GONE);
            footView.setOnClickListener(clickListener);
        }

        @Override
        public void init(FootViewAdder footViewHolder, View.OnClickListener onClickLoadMoreListener) {
            // init must run first, because the other methods use the views and the listener it
            // stores.
            footView = footViewHolder.addFootView(2131493306);
            tipView = (TextView) footView.findViewById(R.id.loadmore_default_footer_tv);
            progressBar = (ProgressBar) footView.findViewById(R.id.loadmore_default_footer_progressbar);
            clickListener = onClickLoadMoreListener;
            showNormal();
        }

        /**
         * 显示 结束的View
         */
        @Override
        public void showNomore() {
            tipView.setText(R.string.common_load_with_complete);
            progressBar.setVisibility(View.GONE);
            footView.setOnClickListener(null);
        }

        /**
         * The exception is ignored; every failure shows the same retry text and makes the footer
         * clickable again.
         */
        @Override
        public void showFail(Exception e) {
            tipView.setText(R.string.common_load_failed_click_retry);
            progressBar.setVisibility(View.GONE);
            footView.setOnClickListener(clickListener);
        }

        /**
         * Removing the click listener while loading keeps taps from starting another load.
         */
        @Override
        public void showLoading() {
            tipView.setText(R.string.common_loading_more_ing);
            progressBar.setVisibility(View.VISIBLE);
            footView.setOnClickListener(null);
        }
    }
}
