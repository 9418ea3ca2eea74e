/*
 * Binds the activity's views: after the base class binding runs, it looks up recycler_view in the
 * source view and assigns it to mRecyclerView, failing if it is missing.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.syrorix.pms.R;

public class FTSSearchActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public FTSSearchActivity target;

  public FTSSearchActivity_ViewBinding(FTSSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }
}
