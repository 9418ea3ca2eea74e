/*
 * Connects ModifyPasswdActivity's three password fields and its submit button to views found under
 * a given root view, and undoes this on unbind. The constructor looks up each view by id, failing
 * if a view is missing or has the wrong type, and sends submit clicks through a debouncing
 * listener to commit. unbind clears the fields and the click listener and can succeed only once.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.pms.R;

public class ModifyPasswdActivity_ViewBinding implements Unbinder {

  public ModifyPasswdActivity target;

  public View submitView;

  public ModifyPasswdActivity_ViewBinding(final ModifyPasswdActivity target, View source) {
    this.target = target;

    View view;
    target.mPwdEdit = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPwdEdit'", TextInputEditText.class);
    target.mNewPwdEdit = Utils.findRequiredViewAsType(source, R.id.new_password_edit, "field 'mNewPwdEdit'", TextInputEditText.class);
    target.mConfirmPwdEdit = Utils.findRequiredViewAsType(source, R.id.confirm_password_edit, "field 'mConfirmPwdEdit'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "method 'commit'");
    submitView = view;
    // The debouncing listener filters rapid repeat clicks, so a burst of taps does not start
    // several password changes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyPasswdActivity target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPwdEdit = null;
    target.mNewPwdEdit = null;
    target.mConfirmPwdEdit = null;

    submitView.setOnClickListener(null);
    submitView = null;
  }
}
