/*
 * Binds the invitation screen's name, member count, tip, button and logo views to the activity's
 * fields. It relies on the base binding for the views the base screen needs.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity_ViewBinding;

import mehdi.sakout.fancybuttons.FancyButton;

public class DiscussInvitActivity_ViewBinding extends ToolbarMvpLceActivity_ViewBinding {
  public DiscussInvitActivity target;

  public DiscussInvitActivity_ViewBinding(DiscussInvitActivity target, View source) {
    // The superclass binds the base screen's views before this class binds its own.
    super(target, source);
    this.target = target;

    target.nameTv = Utils.findRequiredViewAsType(source, R.id.nameTv, "field 'nameTv'", TextView.class);
    // The sizeTv field is bound to the memberSizeTv view id.
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.memberSizeTv, "field 'sizeTv'", TextView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.tipTv, "field 'tipTv'", TextView.class);
    target.fancyButton = Utils.findRequiredViewAsType(source, R.id.fancyButton, "field 'fancyButton'", FancyButton.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logoView, "field 'logoView'", ImageView.class);
  }
}
