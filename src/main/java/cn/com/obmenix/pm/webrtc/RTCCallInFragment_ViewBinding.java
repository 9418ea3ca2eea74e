/*
 * Connects RTCCallInFragment's four display fields and two buttons to a root view and later undoes
 * it. hangup_btn calls reject and call_answer_in calls accept, both through debouncing listeners.
 * unbind nulls the fields and removes the listeners; calling it twice throws.
 */
package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

public class RTCCallInFragment_ViewBinding implements Unbinder {
  public RTCCallInFragment target;

  /**
   * Neither button has a fragment field, so these references exist only so unbind can remove the
   * listeners.
   */
  public View rejectView;

  public View acceptView;

  public RTCCallInFragment_ViewBinding(final RTCCallInFragment target, View source) {
    this.target = target;

    View view;
    target.mDraweeView = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'mDraweeView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    target.blurBg = Utils.findRequiredViewAsType(source, R.id.view_blur_bg, "field 'blurBg'", ImageView.class);
    // findRequiredView throws if the id is missing; the view is used without a cast since no field
    // takes it.
    view = Utils.findRequiredView(source, R.id.hangup_btn, "method 'reject'");
    rejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reject();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_answer_in, "method 'accept'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.accept();
      }
    });
  }

  @Override
  public void unbind() {
    RTCCallInFragment target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDraweeView = null;
    target.nameTv = null;
    target.statusTv = null;
    target.blurBg = null;

    // Removing the listeners drops the buttons' references to the fragment.
    rejectView.setOnClickListener(null);
    rejectView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
  }
}
