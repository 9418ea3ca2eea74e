/*
 * ListView that asks a listener for the next page when it is scrolled to its end. A LoadingView
 * footer is added at construction. The internal scroll listener forwards every event to the one
 * set through setOnScrollListener, then fires onLoadMoreItems once and sets loadingItems. That
 * flag blocks further requests until setIsLoading(false) is called. setHasMoreItems(false) stops
 * requests and removes the footer.
 */
package cn.com.obmenix.pm.ui.view.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PagingListView extends ListView
{
  public boolean hasMoreItems;
  public LoadingView loadingFooter;
  public boolean loadingItems;
  public Pagingable pagingableListener;
  public AbsListView.OnScrollListener refineOnScrollListener;

  public PagingListView(Context context)
  {
    super(context);
    initView();
  }

  public PagingListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView();
  }

  public PagingListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initView();
  }

  public final void initView()
  {
    this.loadingItems = false;
    this.loadingFooter = new LoadingView(getContext());
    addFooterView(this.loadingFooter);
    // Calls super directly because the override below only stores the listener instead of
    // installing it.
    super.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        if (PagingListView.this.refineOnScrollListener != null)
          PagingListView.this.refineOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Request the next page once the last item becomes visible
        if ((totalItemCount > 0) && (!PagingListView.this.loadingItems) && (PagingListView.this.hasMoreItems) && (firstVisibleItem + visibleItemCount == totalItemCount) && (PagingListView.this.pagingableListener != null))
        {
          // Set before the callback so repeated onScroll calls while the page loads do not request
          // it again. The footer counts in totalItemCount: with 20 rows plus the footer the total
          // is 21, reached when the first visible item is 15 and 6 items are visible.
          PagingListView.this.loadingItems = true;
          PagingListView.this.pagingableListener.onLoadMoreItems();
        }
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
        if (PagingListView.this.refineOnScrollListener != null)
          PagingListView.this.refineOnScrollListener.onScrollStateChanged(view, scrollState);
      }
    });
  }

  public void setHasMoreItems(boolean hasMoreItems)
  {
    this.hasMoreItems = hasMoreItems;
    if (!hasMoreItems)
      removeFooterView(this.loadingFooter);
  }

  public void setIsLoading(boolean loadingItems)
  {
    this.loadingItems = loadingItems;
  }

  @Override
  public void setOnScrollListener(AbsListView.OnScrollListener listener)
  {
    // Keeps the caller's listener for forwarding rather than replacing the paging listener.
    this.refineOnScrollListener = listener;
  }

  public void setPagingableListener(Pagingable listener)
  {
    this.pagingableListener = listener;
  }

  public static abstract interface Pagingable
  {
    public abstract void onLoadMoreItems();
  }
}
