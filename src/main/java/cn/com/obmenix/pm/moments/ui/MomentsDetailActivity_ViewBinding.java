/*
 * Copies the detail activity's two required views from the source view into its fields, failing if
 * either view is missing or of the wrong type, and nulls those fields again on unbind.
 */
package cn.com.obmenix.pm.moments.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import sj.keyboard.SimpleEmoticonsKeyBoard;

public class MomentsDetailActivity_ViewBinding implements Unbinder {
  public MomentsDetailActivity target;

  public MomentsDetailActivity_ViewBinding(MomentsDetailActivity target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.mRecycler, "field 'mRecycler'", RecyclerView.class);
    target.emoticonsKeyBoard = Utils.findRequiredViewAsType(source, R.id.emoticons_keyboard, "field 'emoticonsKeyBoard'", SimpleEmoticonsKeyBoard.class);
  }

  @Override
  public void unbind() {
    MomentsDetailActivity target = this.target;
    // Unbinding twice throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.emoticonsKeyBoard = null;
  }
}
