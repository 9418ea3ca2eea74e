/*
 * Binds the register-company screen's two labels, three edit fields and commit button to the
 * fragment, and routes taps on commit and back to commit and onBack. unbind nulls the fragment
 * reference first, then every bound field including commitBt, then detaches both listeners.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.google.android.material.button.MaterialButton;

/**
 * LTRegisterCompanyFragment的ViewBinding.
 *
 */
public class LTRegisterCompanyFragment_ViewBinding implements Unbinder {
  public LTRegisterCompanyFragment target;

  public View commitView;

  public View backView;

  public LTRegisterCompanyFragment_ViewBinding(final LTRegisterCompanyFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", AppCompatTextView.class);
    target.mAccountTv = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mAccountTv'", AppCompatTextView.class);
    target.mCompanyEditText = Utils.findRequiredViewAsType(source, R.id.view_company_edit, "field 'mCompanyEditText'", AppCompatEditText.class);
    target.mNameEditText = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameEditText'", AppCompatEditText.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailEditText'", AppCompatEditText.class);
    // The commit view serves both as the commitBt field and as the click source, so it is looked
    // up once and reused; the description names both uses for the missing-view error.
    view = Utils.findRequiredView(source, R.id.commit, "field 'commitBt' and method 'commit'");
    // castView checks that the found view is a MaterialButton before storing it, and fails with
    // the field name otherwise.
    target.commitBt = Utils.castView(view, R.id.commit, "field 'commitBt'", MaterialButton.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.commit();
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
  }

  @Override
  public void unbind() {
    LTRegisterCompanyFragment target = this.target;
    // A second unbind fails here, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mAccountTv = null;
    target.mCompanyEditText = null;
    target.mNameEditText = null;
    target.mEmailEditText = null;
    target.commitBt = null;

    commitView.setOnClickListener(null);
    commitView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
