/*
 * Binds the phone entry field to the fragment and routes taps on the migration action and the next
 * button to toMsgMigration and doNext. unbind clears the field and both listeners, and a second
 * call throws because the fragment reference is already gone.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

/**
 * LTLoginPhoneFragment的ViewBinding.
 */
public class LTLoginPhoneFragment_ViewBinding implements Unbinder {
  public LTLoginPhoneFragment target;

  public View migrationView;

  public View nextView;

  public LTLoginPhoneFragment_ViewBinding(final LTLoginPhoneFragment target, View source) {
    this.target = target;

    View view;
    target.mPhoneEdit = Utils.findRequiredViewAsType(source, R.id.phone_editText, "field 'mPhoneEdit'", AppCompatEditText.class);
    // The description string names the target method and appears in the error raised when the id
    // is absent from the layout.
    view = Utils.findRequiredView(source, R.id.migration_action, "method 'toMsgMigration'");
    migrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.toMsgMigration();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_textview, "method 'doNext'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.doNext();
      }
    });
  }

  @Override
  public void unbind() {
    LTLoginPhoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoneEdit = null;

    migrationView.setOnClickListener(null);
    migrationView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
