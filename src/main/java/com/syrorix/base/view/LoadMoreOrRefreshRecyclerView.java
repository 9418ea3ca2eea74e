/*
 * Wraps a RecyclerView, inflated from a layout, inside the swipe-to-refresh container this class
 * extends, and turns scrolling into refresh and load-more requests for one listener. Each scroll
 * event finds the first and last fully visible positions from whichever layout manager is set. It
 * enables the swipe gesture only at the top, and starts a load-more when the last item is fully
 * shown during a forward scroll. The isRefresh and isLoadMore flags mark a request in flight and
 * block repeats until the owner calls onCompleted, which also removes the footer that loadMore
 * added.
 */
package com.syrorix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorix.base.R;
import com.syrorix.base.adapter.CommonRVAdapter;

public class LoadMoreOrRefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * onLoadMore is called from a runnable posted to the list; onRefresh is called directly from
     * refresh().
     */
    public interface OnLoadMoreOrRefreshListener {
        void onLoadMore();
        void onRefresh();
    }

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Used by loadMore and onCompleted to add and remove the footer; it stays null until
     * setAdapter gets a non-null adapter, and footer calls are skipped while it is null.
     */
    private CommonRVAdapter adapter;


    /**
     * hasMore starts true so the first reach of the bottom can load; isRefresh and isLoadMore are
     * true only from the start of a request until onCompleted. pullRefreshEnable gates the swipe
     * gesture, pushRefreshEnable the bottom load-more.
     */
    private boolean hasMore = true, isRefresh = false,
            isLoadMore = false, pullRefreshEnable = true, pushRefreshEnable = true;
    private OnLoadMoreOrRefreshListener onLoadMoreOrRefreshListener;

    public LoadMoreOrRefreshRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor, int index) {
        recyclerView.addItemDecoration(decor, index);
    }

    public LoadMoreOrRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean getSwipeRefreshEnable() {
        // Reflects the View enabled state, which onScrolled toggles as the list leaves or returns
        // to its top, so it can differ from getPullRefreshEnable.
        return this.isEnabled();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Does nothing without a listener or when hasMore is false. The footer is added in a posted
     * runnable, after the current scroll callback, because RecyclerView rejects adapter changes
     * during one. The listener is called from the same runnable, after the footer is added.
     */
    public void loadMore() {
        if (null != onLoadMoreOrRefreshListener && hasMore) {
            final OnLoadMoreOrRefreshListener listener = onLoadMoreOrRefreshListener;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != adapter) {
                        adapter.addFooter();
                    }
                    listener.onLoadMore();
                }
            });
        }
    }

    /**
     * Runs from each constructor, and most methods rely on the recyclerView set here; inflating
     * with attachToRoot true makes the layout a child of this view, so the list is found inside
     * it.
     */
    private void initView(Context context) {
        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.base_rv_loadmore_refresh, this, true);

        setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops a second gesture from starting another refresh before onCompleted; setting
                // the flag first also makes the touch listener swallow list touches and blocks
                // load-more.
                if (!isRefresh()) {
                    setIsRefresh(true);
                    refresh();
                }
            }
        });

        recyclerView = ((RecyclerView) layout.findViewById(R.id.recycler_view));
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                int lastCompletelyVisibleItemPosition;
                // With an empty adapter this is -1.
                int lastItemPosition = layoutManager.getItemCount() - 1;
                int firstCompletelyVisibleItemPosition;

                if (layoutManager instanceof GridLayoutManager) {
                    lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    // -1 means no item is fully visible, for example one item taller than the
                    // list, so the last partly visible item is used instead.
                    if (lastCompletelyVisibleItemPosition == -1) {
                        lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    firstCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).
                            findFirstCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisibleItemPosition == -1) {
                        lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).
                            findFirstCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // One slot per span; findMax takes the furthest fully visible position across
                    // spans, so spans ending at 7 and 9 give 9.
                    int[] lastCompletelyVisibleItem = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                    ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(lastCompletelyVisibleItem);
                    lastCompletelyVisibleItemPosition = findMax(lastCompletelyVisibleItem);
                    // The same array is refilled with each span's first visible position, and span
                    // 0's value is used.
                    firstCompletelyVisibleItemPosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(lastCompletelyVisibleItem)[0];
                } else {
                    // Any other layout manager reports 0 for both, so the swipe stays allowed and
                    // load-more can fire only when the list holds exactly one item.
                    lastCompletelyVisibleItemPosition = 0;
                    firstCompletelyVisibleItemPosition = 0;
                }

                // Pull-to-refresh is only allowed while the list is at its top
                if (firstCompletelyVisibleItemPosition == 0 || firstCompletelyVisibleItemPosition == -1) {
                    // A position of -1 covers an empty list or no fully visible item; when pull
                    // refresh is turned off the gesture stays disabled here.
                    if (getPullRefreshEnable()) {
                        setSwipeRefreshEnable(true);
                    }
                } else {
                    setSwipeRefreshEnable(false);
                }

                // All checks must hold: no refresh or load-more running, more data expected, and
                // the last item fully shown. With 20 items, position 19 must be fully visible.
                if (getPushRefreshEnable()
                        && !isRefresh()
                        && isHasMore()
                        && lastCompletelyVisibleItemPosition == lastItemPosition
                        && !isLoadMore()) {
                    // Only a forward scroll triggers, so scrolling back while the end is still
                    // visible requests nothing; isLoadMore is set before loadMore so later scroll
                    // events are ignored until onCompleted.
                    if (dx > 0 || dy > 0) {
                        setIsLoadMore(true);
                        loadMore();
                    }
                }
            }
        });

        // Swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the list can't be scrolled or tapped while
                // isRefresh is set.
                return isRefresh;
            }
        });
    }

    /**
     * Expects at least one element; getSpanCount gives one slot per span.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value: lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * The owner calls this once a refresh or load-more finishes; it hides the spinner, clears
     * isRefresh, and removes the footer only when a load-more was running, so a plain refresh
     * leaves the adapter untouched.
     */
    public void onCompleted() {
        isRefresh = false;
        setRefreshing(false);
        if (isLoadMore) {
            if (null != adapter) {
                adapter.removeFooter();
            }
            isLoadMore = false;
        }
    }

    /**
     * Calls the listener without setting isRefresh or showing the spinner; only the swipe gesture
     * sets the flag before calling this.
     */
    public void refresh() {
        if (null != onLoadMoreOrRefreshListener) {
            onLoadMoreOrRefreshListener.onRefresh();
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Null is ignored and the previous adapter stays in place.
     */
    public void setAdapter(CommonRVAdapter adapter) {
        if(null != adapter) {
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * One of the layout setters must be called before the list scrolls, as onScrolled reads the
     * manager's item count.
     */
    public void setGridLayout(int spanCount) {
        GridLayoutManager manager = new GridLayoutManager(context, spanCount);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Setting false stops further load-more requests from both the scroll listener and loadMore.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void setLinearLayout() {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    public void setOnLoadMoreOrRefreshListener(OnLoadMoreOrRefreshListener onLoadMoreOrRefreshListener) {
        this.onLoadMoreOrRefreshListener = onLoadMoreOrRefreshListener;
    }

    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        this.pullRefreshEnable = pullRefreshEnable;
        // Applied at once; afterwards onScrolled re-enables the gesture at the top only while this
        // flag is true.
        setSwipeRefreshEnable(pullRefreshEnable);
    }

    public void setPushRefreshEnable(boolean pushRefreshEnable) {
        // Read only by the scroll listener; a direct loadMore call does not check it.
        this.pushRefreshEnable = pushRefreshEnable;
    }

    /**
     * Disabling this view turns off the swipe gesture itself.
     */
    public void setSwipeRefreshEnable(boolean enabled) {
        this.setEnabled(enabled);
    }

    public void setStaggeredGridLayout(int spanCount) {
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }
}
