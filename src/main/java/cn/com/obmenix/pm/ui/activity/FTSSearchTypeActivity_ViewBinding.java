/*
 * Butter Knife binding: the base binding sets up the inherited views, then mRecyclerView is looked
 * up by recycler_view and cast. The lookup fails if that view is missing or is not a RecyclerView.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.syrorix.pms.R;

public class FTSSearchTypeActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public FTSSearchTypeActivity target;

  public FTSSearchTypeActivity_ViewBinding(FTSSearchTypeActivity target, View source) {
    super(target, source);
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }
}
