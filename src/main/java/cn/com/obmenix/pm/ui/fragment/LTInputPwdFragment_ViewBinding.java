/*
 * Looks up the password screen's views in a root view, stores them in the fragment's fields, and
 * wires four clickable views to the fragment's switchAccount, toSetPwd and doNext methods; unbind
 * reverses all of it. The constructor must run once the layout exists, because every lookup is a
 * required one and fails when an id is missing from the tree. After unbind the fragment's view
 * fields are null, so the fragment must not touch them until a new binding is made.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.google.android.material.textfield.TextInputEditText;
import com.luseen.autolinklibrary.AutoLinkTextView;

/**
 * LTInputPwdFragment的ViewBinding.
 *
 */
public class LTInputPwdFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also uses it as the marker that the binding is already cleared.
   */
  public LTInputPwdFragment target;

  /**
   * spacerMiddle and button are kept in separate fields because both call switchAccount and each
   * needs its own listener removed in unbind.
   */
  public View switchAccountView;

  public View switchAccountButton;

  public View setPwdView;

  public View nextView;

  public LTInputPwdFragment_ViewBinding(final LTInputPwdFragment target, View source) {
    this.target = target;

    View view;
    target.mPwdEdit = Utils.findRequiredViewAsType(source, R.id.view_login_pwd_edit, "field 'mPwdEdit'", TextInputEditText.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.phone_textView, "field 'mPhoneTv'", TextView.class);
    target.termCk = Utils.findRequiredViewAsType(source, R.id.term_checkbox, "field 'termCk'", AppCompatCheckBox.class);
    target.termTv = Utils.findRequiredViewAsType(source, R.id.term_textview, "field 'termTv'", AutoLinkTextView.class);
    // DebouncingOnClickListener filters closely repeated taps before doClick runs, so each of
    // these views forwards a single tap to the fragment.
    view = Utils.findRequiredView(source, R.id.spacerMiddle, "method 'switchAccount'");
    switchAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.switchAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.button, "method 'switchAccount'");
    switchAccountButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.switchAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_action, "method 'toSetPwd'");
    setPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedview) {
        target.toSetPwd();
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
    LTInputPwdFragment target = this.target;
    // Clearing target before anything else makes a second unbind throw here, instead of failing on
    // the view fields, which are null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPwdEdit = null;
    target.mPhoneTv = null;
    target.termCk = null;
    target.termTv = null;

    // Each listener is removed before its field is dropped, since the anonymous listener captures
    // the fragment and a view that outlives the binding would otherwise keep it reachable.
    switchAccountView.setOnClickListener(null);
    switchAccountView = null;
    switchAccountButton.setOnClickListener(null);
    switchAccountButton = null;
    setPwdView.setOnClickListener(null);
    setPwdView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
