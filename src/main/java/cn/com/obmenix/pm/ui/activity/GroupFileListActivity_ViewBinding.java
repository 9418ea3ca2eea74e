/*
 * Binds the activity's pull-to-refresh frame and list view from the layout after the inherited
 * bindings. Both views are required, so a missing id or wrong view type fails while binding.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;

public class GroupFileListActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public GroupFileListActivity target;

  public GroupFileListActivity_ViewBinding(GroupFileListActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }
}
