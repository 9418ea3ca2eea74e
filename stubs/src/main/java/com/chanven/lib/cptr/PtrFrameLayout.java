/* Stand-in for the unserved library cptr (package com.chanven.lib.cptr): only the members this app calls. */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: a header view sits above the content (the first child from the
 * layout) and is pulled down with it. Past the header's height the PtrHandler starts a refresh,
 * which refreshComplete() ends. With load-more enabled and a RecyclerAdapterWithHF on a
 * RecyclerView content, a footer from the factory is added and scrolling to the end loads more.
 */
public class PtrFrameLayout extends ViewGroup {
    /**
     * This pull resistance is fixed in the stub. The library lets setResistance change it, with
     * 1.7 as the default.
     */
    private static final float RESISTANCE = 1.7f;

    private View header;
    private View content;
    private PtrHandler handler;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private int offset;
    private int loadingMinTime = 500;
    private int durationToCloseHeader = 200;
    private boolean pullToRefresh;
    private boolean enabledNextPtrAtOnce;
    private boolean refreshing;
    private long refreshStart;
    private float downY;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;

    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private ILoadMoreViewFactory loadMoreViewFactory;
    private ILoadMoreViewFactory.ILoadMoreView loadMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView.OnScrollListener scrollListener;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library reads the header and content from its attributes or from its two children.
        // This stub takes the first child that is not the header as the content, and gets the
        // header only from setHeaderView.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && content == null) content = child;
        }
    }

    public View getContentView() {
        return content;
    }

    public View getHeaderView() {
        return header;
    }

    public void setHeaderView(View view) {
        if (header != null && header != view) removeView(header);
        header = view;
        if (view.getParent() != this) {
            if (view.getLayoutParams() == null) view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(view);
        }
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != header) {
                    content = getChildAt(i);
                    break;
                }
            }
        }
        requestLayout();
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler uiHandler) {
        if (!uiHandlers.contains(uiHandler)) uiHandlers.add(uiHandler);
    }

    public void setLoadingMinTime(int time) {
        this.loadingMinTime = time;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    /** true: the refresh starts as soon as the header is pulled out; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    /** true: a new pull may start while the header of the last refresh is still closing. */
    public void setEnabledNextPtrAtOnce(boolean enable) {
        this.enabledNextPtrAtOnce = enable;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct;
            if (child == header) {
                ct = top + lp.topMargin + offset - child.getMeasuredHeight();
            } else if (child == content) {
                ct = top + lp.topMargin + offset;
            } else {
                ct = top + lp.topMargin;
            }
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---- pulling ----

    private void moveTo(int newOffset) {
        newOffset = Math.max(0, newOffset);
        if (newOffset == offset) return;
        if (offset == 0 && newOffset > 0 && !refreshing) {
            for (PtrUIHandler ui : uiHandlers) ui.onUIRefreshPrepare(this);
        }
        int dy = newOffset - offset;
        offset = newOffset;
        if (header != null) header.offsetTopAndBottom(dy);
        if (content != null) content.offsetTopAndBottom(dy);
        for (PtrUIHandler ui : uiHandlers) ui.onUIPositionChange(this, offset, headerHeight());
        invalidate();
    }

    private final Runnable closeStep = new Runnable() {
        @Override
        public void run() {
            // The stub closes the header in equal steps every 16 ms, where the library scrolls it
            // with a Scroller. For example, a 120 px header with a 200 ms duration moves
            // 120*16/200 = 9 px per step.
            int step = Math.max(1, headerHeight() * 16 / Math.max(16, durationToCloseHeader));
            moveTo(Math.max(target, offset - step));
            if (offset > target) postDelayed(this, 16);
            else onSettled();
        }
    };
    private int target;

    private void scrollTo(int to) {
        target = to;
        removeCallbacks(closeStep);
        // An opening move, where the offset is at or below the target, jumps there at once in the
        // stub. The library animates both ways.
        if (offset <= to) {
            moveTo(to);
            onSettled();
        } else {
            post(closeStep);
        }
    }

    private void onSettled() {
        if (offset == 0 && !refreshing) {
            for (PtrUIHandler ui : uiHandlers) ui.onUIReset(this);
        }
    }

    private boolean canPull() {
        if (refreshing || handler == null || header == null) return false;
        if (!enabledNextPtrAtOnce && offset > 0 && target == 0 && !dragging) return false;
        return handler.checkCanDoRefresh(this, content, header);
    }

    private void startRefresh() {
        if (refreshing) return;
        refreshing = true;
        refreshStart = System.currentTimeMillis();
        for (PtrUIHandler ui : uiHandlers) ui.onUIRefreshBegin(this);
        if (handler != null) handler.onRefreshBegin(this);
    }

    /** Shows the header and starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        if (refreshing || header == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                for (PtrUIHandler ui : uiHandlers) ui.onUIRefreshPrepare(PtrFrameLayout.this);
                // Here the header appears at full height at once, where the library's autoRefresh
                // scrolls it open.
                moveTo(headerHeight());
                startRefresh();
            }
        });
    }

    /** Ends a refresh; the header closes once the loading minimum time has passed. */
    public void refreshComplete() {
        if (!refreshing) return;
        long left = loadingMinTime - (System.currentTimeMillis() - refreshStart);
        if (left > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            }, left);
        } else {
            finishRefresh();
        }
    }

    private void finishRefresh() {
        if (!refreshing) return;
        refreshing = false;
        // The stub starts closing the header right after onUIRefreshComplete. The library can hold
        // the close for a refresh-complete hook, which its MaterialHeader uses to play a shrink
        // animation first.
        for (PtrUIHandler ui : uiHandlers) ui.onUIRefreshComplete(this);
        scrollTo(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                if (!dragging) {
                    if (y - downY > touchSlop && canPull()) {
                        dragging = true;
                        removeCallbacks(closeStep);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    moveTo(offset + (int) (dy / RESISTANCE));
                    // In the stub a refresh starts once the offset reaches the header height. The
                    // library's default threshold is 1.2 times that height.
                    if (pullToRefresh && offset >= headerHeight() && headerHeight() > 0) startRefresh();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (!refreshing && headerHeight() > 0 && offset >= headerHeight()) startRefresh();
                    scrollTo(refreshing ? Math.min(offset, headerHeight()) : 0);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- load more ----

    public void setFooterView(ILoadMoreViewFactory factory) {
        this.loadMoreViewFactory = factory;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * The stub wires load-more only for a RecyclerView whose adapter is a RecyclerAdapterWithHF.
     * The library also handles list and grid views.
     */
    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        if (enable) {
            if (!installLoadMore()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        installLoadMore();
                    }
                });
            }
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Ends a load-more; hasMore says whether another page may follow. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        if (loadMoreView != null) {
            if (hasMore) loadMoreView.showNormal();
            else loadMoreView.showNomore();
        }
    }

    private void startLoadMore() {
        if (!loadMoreEnable || loadingMore || !hasMore || refreshing || onLoadMoreListener == null) return;
        loadingMore = true;
        if (loadMoreView != null) loadMoreView.showLoading();
        onLoadMoreListener.loadMore();
    }

    private boolean installLoadMore() {
        if (!(content instanceof RecyclerView)) return false;
        final RecyclerView recyclerView = (RecyclerView) content;
        if (!(recyclerView.getAdapter() instanceof RecyclerAdapterWithHF)) return false;
        final RecyclerAdapterWithHF adapter = (RecyclerAdapterWithHF) recyclerView.getAdapter();
        if (loadMoreView == null) {
            ILoadMoreViewFactory factory = loadMoreViewFactory != null ? loadMoreViewFactory : new DefaultLoadMoreViewFactory();
            loadMoreView = factory.madeLoadMoreView();
            loadMoreView.init(new ILoadMoreViewFactory.FootViewAdder() {
                @Override
                public View addFootView(int layoutId) {
                    View view = LayoutInflater.from(getContext()).inflate(layoutId, recyclerView, false);
                    adapter.addFooter(view);
                    return view;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    RecyclerView.LayoutManager lm = rv.getLayoutManager();
                    if (lm instanceof LinearLayoutManager && dy > 0) {
                        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        if (last >= lm.getItemCount() - 1) startLoadMore();
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
        return true;
    }

    /** Footer used when the app gives no factory: one line of text. */
    private class DefaultLoadMoreViewFactory implements ILoadMoreViewFactory {
        @Override
        public ILoadMoreView madeLoadMoreView() {
            return new ILoadMoreView() {
                private TextView text;
                private OnClickListener click;

                @Override
                public void init(FootViewAdder adder, OnClickListener listener) {
                    text = new TextView(getContext());
                    text.setPadding(0, 24, 0, 24);
                    text.setGravity(android.view.Gravity.CENTER);
                    text.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    click = listener;
                    ((RecyclerAdapterWithHF) ((RecyclerView) content).getAdapter()).addFooter(text);
                    showNormal();
                }

                @Override
                public void showNormal() {
                    text.setText("点击加载更多");
                    text.setOnClickListener(click);
                }

                @Override
                public void showNomore() {
                    text.setText("已经加载完毕");
                    text.setOnClickListener(null);
                }

                @Override
                public void showFail(Exception e) {
                    text.setText("加载失败，点击重新加载");
                    text.setOnClickListener(click);
                }

                @Override
                public void showLoading() {
                    text.setText("正在加载中...");
                    text.setOnClickListener(null);
                }
            };
        }
    }
}
