/*
 * Fills CompanyQrCodeActivity's five view fields by id from the source tree.
 * findRequiredViewAsType fails with an error naming the quoted field when an id is missing or the
 * view has another class, so the layout and field types must agree.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class CompanyQrCodeActivity_ViewBinding implements Unbinder {
  public CompanyQrCodeActivity target;

  public CompanyQrCodeActivity_ViewBinding(CompanyQrCodeActivity target, View source) {
    this.target = target;

    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvEnterpriseCode = Utils.findRequiredViewAsType(source, R.id.tv_enterprise_code, "field 'tvEnterpriseCode'", TextView.class);
    target.tvInvitationCode = Utils.findRequiredViewAsType(source, R.id.tv_invitation_code, "field 'tvInvitationCode'", TextView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);
    target.viewInvitationInfoContainer = Utils.findRequiredViewAsType(source, R.id.view_invitation_info_container, "field 'viewInvitationInfoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // target is copied to a local and the field cleared first, so a second unbind throws. The
    // activity's view fields are then nulled, so it no longer holds the views.
    CompanyQrCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCompanyName = null;
    target.tvEnterpriseCode = null;
    target.tvInvitationCode = null;
    target.ivQrCode = null;
    target.viewInvitationInfoContainer = null;
  }
}
