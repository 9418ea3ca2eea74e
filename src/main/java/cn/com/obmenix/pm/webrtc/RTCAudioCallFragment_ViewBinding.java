package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

/**
 * Binds views and click handlers for RTCAudioCallFragment. One instance belongs to one view and is
 * released once by unbind.
 */
public class RTCAudioCallFragment_ViewBinding implements Unbinder {
  public RTCAudioCallFragment target;

  /**
   * Clickable views are kept so that unbind can remove their listeners.
   */
  public View muteView;

  public View speakerView;

  public View rejectView;

  public RTCAudioCallFragment_ViewBinding(final RTCAudioCallFragment target, View source) {
    this.target = target;

    target.mDraweeView = Utils.findRequiredViewAsType(source, R.id.view_portrait, "field 'mDraweeView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.view_name, "field 'nameTv'", TextView.class);
    target.talkTimeTv = Utils.findRequiredViewAsType(source, R.id.view_talking, "field 'talkTimeTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ck_mic, "field 'muteCk' and method 'mute'");
    target.muteCk = Utils.castView(view, R.id.ck_mic, "field 'muteCk'", CheckBox.class);
    muteView = view;
    // The listener is debounced, so rapid repeat taps do not toggle the mic twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mute();
      }
    });
    view = Utils.findRequiredView(source, R.id.ck_speaker, "field 'speakerCk' and method 'onSpeaker'");
    target.speakerCk = Utils.castView(view, R.id.ck_speaker, "field 'speakerCk'", CheckBox.class);
    speakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeaker();
      }
    });
    target.blurBg = Utils.findRequiredViewAsType(source, R.id.view_blur_bg, "field 'blurBg'", ImageView.class);
    // Only a method is bound here, so the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.ll_disconnect_call, "method 'reject'");
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reject();
      }
    });
  }

  @Override
  public void unbind() {
    RTCAudioCallFragment target = this.target;
    // A second unbind is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding no longer refers to the fragment.
    this.target = null;

    target.mDraweeView = null;
    target.nameTv = null;
    target.talkTimeTv = null;
    target.muteCk = null;
    target.speakerCk = null;
    target.blurBg = null;

    muteView.setOnClickListener(null);
    muteView = null;
    speakerView.setOnClickListener(null);
    speakerView = null;
    rejectView.setOnClickListener(null);
    rejectView = null;
  }
}
