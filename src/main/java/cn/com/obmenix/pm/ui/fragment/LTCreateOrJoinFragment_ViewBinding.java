/*
 * Binds the two text fields and wires the two layouts' clicks to the fragment's join and create
 * methods. It keeps those layout views so unbind can detach their listeners.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class LTCreateOrJoinFragment_ViewBinding implements Unbinder {
  public LTCreateOrJoinFragment target;

  public View joinLayoutView;

  public View createLayoutView;

  public LTCreateOrJoinFragment_ViewBinding(final LTCreateOrJoinFragment target, View source) {
    this.target = target;

    View view;
    target.mJoinTv = Utils.findRequiredViewAsType(source, R.id.mJoinTv, "field 'mJoinTv'", TextView.class);
    target.mCreateTv = Utils.findRequiredViewAsType(source, R.id.mCreateTv, "field 'mCreateTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mJoinLayout, "method 'toJoinCompany'");
    joinLayoutView = view;
    // A debouncing listener drops rapid repeat taps, so one tap starts one navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toJoinCompany();
      }
    });
    view = Utils.findRequiredView(source, R.id.mCreateLayout, "method 'toCreateCompany'");
    createLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toCreateCompany();
      }
    });
  }

  @Override
  public void unbind() {
    LTCreateOrJoinFragment target = this.target;
    // Clearing target first makes a second unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mJoinTv = null;
    target.mCreateTv = null;

    // Clicks are detached so the released views no longer call back into the fragment.
    joinLayoutView.setOnClickListener(null);
    joinLayoutView = null;
    createLayoutView.setOnClickListener(null);
    createLayoutView = null;
  }
}
