/*
 * Connects RTCAudioCallOutFragment's fields and click handlers to a root view and later undoes it.
 * The constructor looks up each required view, assigns the six fields, and attaches debouncing
 * listeners. Both reminder views call sendSmsRemind and hangup_btn calls hangup. unbind clears the
 * fields and listeners, and a second call throws.
 */
package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

public class RTCAudioCallOutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the "already cleared" marker checked in
   * unbind.
   */
  public RTCAudioCallOutFragment target;

  /**
   * Kept only so unbind can remove its listener; the hangup view has no fragment field, so
   * hangupView is its only reference here.
   */
  public View sendRemindView;

  public View sendSmsLayoutView;

  public View hangupView;

  public RTCAudioCallOutFragment_ViewBinding(final RTCAudioCallOutFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type, and the quoted text
    // names the field in that error.
    target.mDraweeView = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'mDraweeView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.blurBg = Utils.findRequiredViewAsType(source, R.id.view_blur_bg, "field 'blurBg'", ImageView.class);
    // The view is found once, cast for the field, and given the click listener.
    view = Utils.findRequiredView(source, R.id.tv_risk_tips_send_message, "field 'sendRemindTv' and method 'sendSmsRemind'");
    target.sendRemindTv = Utils.castView(view, R.id.tv_risk_tips_send_message, "field 'sendRemindTv'", TextView.class);
    sendRemindView = view;
    // A debouncing listener ignores a click that comes right after another, which reduces double
    // reminder requests from rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSmsRemind();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_send_sms, "field 'sendSmsLayout' and method 'sendSmsRemind'");
    // The layout field is a plain View, so no cast is needed.
    target.sendSmsLayout = view;
    sendSmsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendSmsRemind();
      }
    });
    view = Utils.findRequiredView(source, R.id.hangup_btn, "method 'hangup'");
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hangup();
      }
    });
  }

  @Override
  public void unbind() {
    RTCAudioCallOutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDraweeView = null;
    target.nameTv = null;
    target.statusTv = null;
    target.blurBg = null;
    target.sendRemindTv = null;
    target.sendSmsLayout = null;

    // Removing listeners drops the views' references to the fragment through the click callbacks.
    sendRemindView.setOnClickListener(null);
    sendRemindView = null;
    sendSmsLayoutView.setOnClickListener(null);
    sendSmsLayoutView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;
  }
}
