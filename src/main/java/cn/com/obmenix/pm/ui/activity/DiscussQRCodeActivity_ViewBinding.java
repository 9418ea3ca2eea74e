/*
 * Butter Knife binding for DiscussQRCodeActivity: the constructor looks up each bound view id
 * inside source and assigns it to the matching activity field, and findRequiredViewAsType throws
 * when a view is absent or of another type, naming the field in its message. unbind nulls every
 * field it set.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class DiscussQRCodeActivity_ViewBinding implements Unbinder {
  public DiscussQRCodeActivity target;

  public DiscussQRCodeActivity_ViewBinding(DiscussQRCodeActivity target, View source) {
    this.target = target;

    target.discussNameTv = Utils.findRequiredViewAsType(source, R.id.discuss_name, "field 'discussNameTv'", TextView.class);
    target.qrCodeView = Utils.findRequiredViewAsType(source, R.id.activity_discuss_qrcode_qr_code, "field 'qrCodeView'", ImageView.class);
    target.tipTv = Utils.findRequiredViewAsType(source, R.id.activity_discuss_qrcode_tip, "field 'tipTv'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.activity_discuss_qrcode_content, "field 'contentLayout'", LinearLayout.class);
    target.logoImageView = Utils.findRequiredViewAsType(source, R.id.activity_discuss_qrcode_logo, "field 'logoImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DiscussQRCodeActivity target = this.target;
    // A second unbind throws instead of clearing again, because the first call has already nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discussNameTv = null;
    target.qrCodeView = null;
    target.tipTv = null;
    target.contentLayout = null;
    target.logoImageView = null;
  }
}
