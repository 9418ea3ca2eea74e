/*
 * Binds RosterSelectFragment's recycler view field after the base LCE bindings run; ButterKnife's
 * findRequiredViewAsType throws if the layout lacks recycler_view.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.BaseLceFragment_ViewBinding;

import com.syrorix.pms.R;

public class RosterSelectFragment_ViewBinding extends BaseLceFragment_ViewBinding {
  public RosterSelectFragment target;

  public RosterSelectFragment_ViewBinding(RosterSelectFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
  }
}
