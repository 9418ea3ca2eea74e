/*
 * Connects ForgetPwdPhoneCodeFragment's seven view fields to an inflated layout and routes two
 * clicks to its methods: the code label to getPhoneCode and the commit button to commit. The
 * clickable views are kept in their own fields so unbind can remove their listeners as well as
 * null the fragment's fields.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.im.component.conference.R;

public class ForgetPwdPhoneCodeFragment_ViewBinding implements Unbinder {
  public ForgetPwdPhoneCodeFragment target;

  public View sendCodeView;

  public View commitView;

  /**
   * Each lookup fails if the id is absent or the view has another type; the description strings
   * name the field and method, so a failure says which binding broke.
   */
  public ForgetPwdPhoneCodeFragment_ViewBinding(final ForgetPwdPhoneCodeFragment target,
      View source) {
    this.target = target;

    View view;
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEditText'", AppCompatEditText.class);
    target.mCodeEditText = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mCodeEditText'", AppCompatEditText.class);
    target.mPwdEditText = Utils.findRequiredViewAsType(source, R.id.pwd_et, "field 'mPwdEditText'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.get_phone_code_tv, "field 'sendCodeTv' and method 'getPhoneCode'");
    target.sendCodeTv = Utils.castView(view, R.id.get_phone_code_tv, "field 'sendCodeTv'", TextView.class);
    sendCodeView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap starts one code request
    // rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.getPhoneCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit_bt, "field 'commitBt' and method 'commit'");
    target.commitBt = Utils.castView(view, R.id.commit_bt, "field 'commitBt'", MaterialButton.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.commit();
      }
    });
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.mPwdEditConfirmText = Utils.findRequiredViewAsType(source, R.id.pwd_confirm_et, "field 'mPwdEditConfirmText'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    ForgetPwdPhoneCodeFragment target = this.target;
    // unbind may run only once; this.target is cleared first, so a second call throws here instead
    // of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEditText = null;
    target.mCodeEditText = null;
    target.mPwdEditText = null;
    target.sendCodeTv = null;
    target.commitBt = null;
    target.titleTv = null;
    target.mPwdEditConfirmText = null;

    // Clearing the listeners drops the click handlers' references to the fragment.
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}
