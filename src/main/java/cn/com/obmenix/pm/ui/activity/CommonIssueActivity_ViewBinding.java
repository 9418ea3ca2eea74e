/*
 * Connects CommonIssueActivity's manage_invoke view to openInvokeMananger through a debouncing
 * click listener; unbind clears the listener and both references.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class CommonIssueActivity_ViewBinding implements Unbinder {
  public CommonIssueActivity target;

  public View viewManageInvoke;

  public CommonIssueActivity_ViewBinding(final CommonIssueActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.manage_invoke, "method 'openInvokeMananger'");
    viewManageInvoke = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openInvokeMananger();
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewManageInvoke.setOnClickListener(null);
    viewManageInvoke = null;
  }
}
