/*
 * Binds a SearchSubscriptionActivity's views by id and attaches debounced click listeners, which
 * call clearSearch for the clear view and onNewSearch for the search button. The two clickable
 * views are kept so unbind can detach their listeners. unbind nulls the target's fields and may
 * run only once, because a second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.weavey.loading.lib.LoadingLayout;

public class SearchSubscriptionActivity_ViewBinding implements Unbinder {
  public SearchSubscriptionActivity target;

  public View clearSearchView;

  public View searchButtonView;

  public SearchSubscriptionActivity_ViewBinding(final SearchSubscriptionActivity target,
      View source) {
    this.target = target;

    View view;
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'mLoadingLayout'", LoadingLayout.class);
    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_frame_layout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.search_edt, "field 'mEditText'", EditText.class);
    // The clear view serves as both the mSearchClearView field and the clearSearch click target,
    // so it is stored in two places.
    view = Utils.findRequiredView(source, R.id.clear_search, "field 'mSearchClearView' and method 'clearSearch'");
    target.mSearchClearView = view;
    clearSearchView = view;
    // DebouncingOnClickListener filters rapid repeat taps before calling the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    // The search button is not a field on the activity. It is looked up only to wire onNewSearch.
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onNewSearch'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewSearch();
      }
    });
  }

  @Override
  public void unbind() {
    SearchSubscriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingLayout = null;
    target.ptrFrameLayout = null;
    target.mRecyclerView = null;
    target.mEditText = null;
    target.mSearchClearView = null;

    // Listeners are detached so the views no longer call into the unbound activity.
    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
  }
}
