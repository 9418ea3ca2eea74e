/*
 * Binds the search activity's two views after the base class has made its own bindings.
 * findRequiredViewAsType throws if either view is missing or has the wrong type.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.syrorix.pms.R;

public class GroupFileSearchActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public GroupFileSearchActivity target;

  public GroupFileSearchActivity_ViewBinding(GroupFileSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ptrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptr_container, "field 'ptrFrameLayout'", PtrFrameLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }
}
