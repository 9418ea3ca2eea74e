/*
 * Binds the join-company screen's phone label and three edit fields to the fragment, and routes
 * taps on the scan, back and commit views to onScan, onBack and commit. unbind drops the fragment
 * reference first, then clears the four fields and detaches each listener, so the fragment cannot
 * be called through these views afterwards.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

/**
 * LTJoinCompanyFragment的ViewBinding.
 *
 */
public class LTJoinCompanyFragment_ViewBinding implements Unbinder {
  public LTJoinCompanyFragment target;

  public View scanView;

  public View backView;

  public View commitView;

  public LTJoinCompanyFragment_ViewBinding(final LTJoinCompanyFragment target, View source) {
    this.target = target;

    View view;
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneTv'", TextView.class);
    // Each edit field is looked up by its own id, so the three fields end up holding three
    // different views.
    target.companyCodeEdit = Utils.findRequiredViewAsType(source, R.id.class_code, "field 'companyCodeEdit'", AppCompatEditText.class);
    target.invitationCodeEdit = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'invitationCodeEdit'", AppCompatEditText.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameEdit'", AppCompatEditText.class);
    // The listener captures the final target parameter, not the field, so it keeps calling the
    // fragment until unbind removes it.
    view = Utils.findRequiredView(source, R.id.scan, "method 'onScan'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.onScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.onBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit, "method 'commit'");
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind() {
    LTJoinCompanyFragment target = this.target;
    // A second unbind throws here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneTv = null;
    target.companyCodeEdit = null;
    target.invitationCodeEdit = null;
    target.nameEdit = null;

    scanView.setOnClickListener(null);
    scanView = null;
    backView.setOnClickListener(null);
    backView = null;
    commitView.setOnClickListener(null);
    commitView = null;
  }
}
