/*
 * Binds FTSChatPictureActivity's recyclerView field to the R.id.recycler_view view in the given
 * root after the base binding runs; findRequiredViewAsType fails if the view is missing or has
 * another type.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import com.syrorix.pms.R;

public class FTSChatPictureActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public FTSChatPictureActivity target;

  public FTSChatPictureActivity_ViewBinding(FTSChatPictureActivity target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
}
