package cn.com.obmenix.pm.webrtc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.im.component.conference.R;

/**
 * Binds views plus the accept and reject clicks for RTCAudioCallInFragment.
 */
public class RTCAudioCallInFragment_ViewBinding implements Unbinder {
  public RTCAudioCallInFragment target;

  /**
   * Kept only so unbind can detach their listeners.
   */
  public View rejectView;

  public View acceptView;

  public RTCAudioCallInFragment_ViewBinding(final RTCAudioCallInFragment target, View source) {
    this.target = target;

    target.mDraweeView = Utils.findRequiredViewAsType(source, R.id.view_portrait, "field 'mDraweeView'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.view_name, "field 'nameTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.view_status, "field 'statusTv'", TextView.class);
    target.blurBg = Utils.findRequiredViewAsType(source, R.id.view_blur_bg, "field 'blurBg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_disconnect_call, "method 'reject'");
    rejectView = view;
    // The listener is debounced, so a double tap does not send two rejects.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reject();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_accept_call, "method 'accept'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
  }

  @Override
  public void unbind() {
    RTCAudioCallInFragment target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDraweeView = null;
    target.nameTv = null;
    target.statusTv = null;
    target.blurBg = null;

    // Removing the listeners drops the views' references to the fragment.
    rejectView.setOnClickListener(null);
    rejectView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
  }
}
