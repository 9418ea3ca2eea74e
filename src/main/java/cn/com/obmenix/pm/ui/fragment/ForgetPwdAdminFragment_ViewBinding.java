/*
 * Binds ForgetPwdAdminFragment's two text views from an inflated layout and clears them again. The
 * constructor looks up each view by id and fails if it is absent or of another type. unbind nulls
 * the fields and may run only once; a second call throws.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;
import com.luseen.autolinklibrary.AutoLinkTextView;

public class ForgetPwdAdminFragment_ViewBinding implements Unbinder {
  public ForgetPwdAdminFragment target;

  public ForgetPwdAdminFragment_ViewBinding(ForgetPwdAdminFragment target, View source) {
    this.target = target;

    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", AppCompatTextView.class);
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phoneTv'", AutoLinkTextView.class);
  }

  @Override
  public void unbind() {
    ForgetPwdAdminFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTv = null;
    target.phoneTv = null;
  }
}
