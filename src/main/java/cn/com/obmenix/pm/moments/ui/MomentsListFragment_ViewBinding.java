/*
 * Looks up the fragment's three required views by id in the source view and assigns them to its
 * fields. unbind nulls those fields and drops the target, so a second unbind throws.
 */
package cn.com.obmenix.pm.moments.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.chanven.lib.cptr.PtrFrameLayout;

import sj.keyboard.SimpleEmoticonsKeyBoard;

public class MomentsListFragment_ViewBinding implements Unbinder {
  public MomentsListFragment target;

  public MomentsListFragment_ViewBinding(MomentsListFragment target, View source) {
    this.target = target;

    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.emoticonsKeyBoard = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'emoticonsKeyBoard'", SimpleEmoticonsKeyBoard.class);
  }

  @Override
  public void unbind() {
    MomentsListFragment target = this.target;
    // A null target means unbind already ran, and a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ptrFrameLayout = null;
    target.mRecycler = null;
    target.emoticonsKeyBoard = null;
  }
}
