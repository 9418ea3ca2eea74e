/*
 * Binds the layout's recycler_view into optionRecycler for the show fragment. Binding is
 * single-use: unbind clears the field and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class VoteDetailShowFragment_ViewBinding implements Unbinder {
  private VoteDetailShowFragment target;

  public VoteDetailShowFragment_ViewBinding(VoteDetailShowFragment target, View source) {
    this.target = target;

    target.optionRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'optionRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VoteDetailShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a later unbind call fails instead of clearing the field
    // again.
    this.target = null;

    target.optionRecycler = null;
  }
}
