/*
 * Butter Knife binding for ListMySubsFragment. The constructor finds indexable_layout in the
 * source view and assigns it, failing if the view is missing or has the wrong type. unbind clears
 * it, and a second call throws IllegalStateException.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import me.yokeyword.indexablerv.IndexableLayout;

public class ListMySubsFragment_ViewBinding implements Unbinder {
  public ListMySubsFragment target;

  public ListMySubsFragment_ViewBinding(ListMySubsFragment target, View source) {
    this.target = target;

    target.indexableLayout = Utils.findRequiredViewAsType(source, R.id.indexable_layout, "field 'indexableLayout'", IndexableLayout.class);
  }

  @Override
  public void unbind() {
    ListMySubsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexableLayout = null;
  }
}
