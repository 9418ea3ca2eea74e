/*
 * Connects RTCControllerFragment's checkbox and text fields and its four click handlers to a view
 * tree. The constructor finds each view by id, casts the ones the fragment keeps as fields, and
 * installs click listeners that call the fragment's handlers. unbind nulls the fragment's fields
 * and detaches every listener. A missing id or a view of the wrong type makes the lookup fail
 * during construction.
 */
package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

public class RTCControllerFragment_ViewBinding implements Unbinder {
  public RTCControllerFragment target;

  /**
   * These references let unbind detach listeners after the fragment's fields are cleared.
   */
  public View muteView;

  public View videoView;

  public View hangUpView;

  public View videoSwitchView;

  public RTCControllerFragment_ViewBinding(final RTCControllerFragment target, View source) {
    this.target = target;

    View view;
    // The mute checkbox is both a field and a click target. Its click calls onMuteToggleClick,
    // which does not set the checked state itself.
    view = Utils.findRequiredView(source, R.id.cb_mute, "field 'muteCk' and method 'onMuteToggleClick'");
    target.muteCk = Utils.castView(view, R.id.cb_mute, "field 'muteCk'", CheckBox.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMuteToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_video, "field 'videoCk' and method 'onVideoToggleClick'");
    target.videoCk = Utils.castView(view, R.id.cb_video, "field 'videoCk'", CheckBox.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVideoToggleClick();
      }
    });
    // talkTimeTv is display only, so it gets no listener and unbind just nulls the field.
    target.talkTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_talk_time, "field 'talkTimeTv'", TextView.class);
    // The hang-up and camera-switch views are click targets with no fragment field. Only this
    // binding holds them.
    view = Utils.findRequiredView(source, R.id.btn_hang_up, "method 'onHangUpClick'");
    hangUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHangUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_video_switch, "method 'onVideoSwitchClick'");
    videoSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onVideoSwitchClick();
      }
    });
  }

  @Override
  public void unbind() {
    RTCControllerFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.muteCk = null;
    target.videoCk = null;
    target.talkTimeTv = null;

    // Listeners are cleared so the views stop calling into the fragment after unbind.
    muteView.setOnClickListener(null);
    muteView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    videoSwitchView.setOnClickListener(null);
    videoSwitchView = null;
  }
}
