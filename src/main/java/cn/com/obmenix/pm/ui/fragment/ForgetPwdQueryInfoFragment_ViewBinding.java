/*
 * Binds ForgetPwdQueryInfoFragment's info text view and routes the cancel and OK buttons to
 * onCancel and onConfirm through debouncing click listeners. The button views are kept only so
 * unbind can remove their listeners. unbind also nulls infoTv and throws if called a second time.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

public class ForgetPwdQueryInfoFragment_ViewBinding implements Unbinder {
  public ForgetPwdQueryInfoFragment target;

  public View cancelView;

  public View confirmView;

  public ForgetPwdQueryInfoFragment_ViewBinding(final ForgetPwdQueryInfoFragment target,
      View source) {
    this.target = target;

    View view;
    target.infoTv = Utils.findRequiredViewAsType(source, R.id.info_tv, "field 'infoTv'", TextView.class);
    // The buttons have no field in the fragment, so the lookup is by id only, and the view is kept
    // here for unbind.
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_bt, "method 'onConfirm'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPwdQueryInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.infoTv = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
