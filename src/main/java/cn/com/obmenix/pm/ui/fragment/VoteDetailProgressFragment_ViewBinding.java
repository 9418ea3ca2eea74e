/*
 * Binds the shared recycler_view from the inflated layout into the progress fragment's mRecycler
 * field. The binding is single-use: unbind clears the field and the stored target, so a second
 * unbind throws.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class VoteDetailProgressFragment_ViewBinding implements Unbinder {
  private VoteDetailProgressFragment target;

  public VoteDetailProgressFragment_ViewBinding(VoteDetailProgressFragment target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VoteDetailProgressFragment target = this.target;
    // The target is nulled before the field is cleared, so a repeated unbind fails fast instead of
    // clearing an already detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
