/*
 * Connects RTCCallOutFragment's view fields and click handlers to a view tree. The constructor
 * looks up each view by id, assigns it to the fragment's public fields and installs click
 * listeners that call the fragment's handlers. unbind reverses this by nulling the fields and
 * detaching the listeners. The findRequired lookups fail when an id is missing or has the wrong
 * type, so the layout must contain every listed view.
 */
package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

public class RTCCallOutFragment_ViewBinding implements Unbinder {
  public RTCCallOutFragment target;

  /**
   * The clickable views are held here as well, so unbind can still detach their listeners after
   * the fragment's fields are nulled.
   */
  public View sendRemindView;

  public View sendSmsLayoutView;

  public View hangupView;

  public RTCCallOutFragment_ViewBinding(final RTCCallOutFragment target, View source) {
    this.target = target;

    View view;
    target.mDraweeView = Utils.findRequiredViewAsType(source, R.id.draweeView, "field 'mDraweeView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'nameTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'statusTv'", TextView.class);
    target.blurBg = Utils.findRequiredViewAsType(source, R.id.view_blur_bg, "field 'blurBg'", ImageView.class);
    // One lookup serves both the sendRemindTv field and the sendSmsRemind click, so the view is
    // found once and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.btn_send_remind, "field 'sendRemindTv' and method 'sendSmsRemind'");
    target.sendRemindTv = Utils.castView(view, R.id.btn_send_remind, "field 'sendRemindTv'", TextView.class);
    sendRemindView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks, so one double tap does not send
    // two reminders.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendSmsRemind();
      }
    });
    // The layout is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.layout_send_sms, "field 'sendSmsLayout' and method 'sendSmsRemind'");
    target.sendSmsLayout = view;
    sendSmsLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendSmsRemind();
      }
    });
    // The hang-up button has a listener but no field on the fragment. hangupView is its only
    // reference.
    view = Utils.findRequiredView(source, R.id.btn_hangup, "method 'hangup'");
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hangup();
      }
    });
  }

  @Override
  public void unbind() {
    RTCCallOutFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDraweeView = null;
    target.nameTv = null;
    target.statusTv = null;
    target.blurBg = null;
    target.sendRemindTv = null;
    target.sendSmsLayout = null;

    // The listeners are removed so that views outliving this binding no longer call into the
    // fragment.
    sendRemindView.setOnClickListener(null);
    sendRemindView = null;
    sendSmsLayoutView.setOnClickListener(null);
    sendSmsLayoutView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;
  }
}
