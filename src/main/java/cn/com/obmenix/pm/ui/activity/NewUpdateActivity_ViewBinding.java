/*
 * Binds NewUpdateActivity's view fields from the inflated source view. It wires the action
 * button's click to onAction and the QR image's long click to onQRCode, and unbind() undoes all of
 * it. Each lookup is required, so a missing id or a wrong view type fails at once with a message
 * naming the field.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class NewUpdateActivity_ViewBinding implements Unbinder {
  private NewUpdateActivity target;

  /**
   * Views that have listeners attached are kept so unbind can detach them.
   */
  private View actionView;

  private View qrcodeView;

  public NewUpdateActivity_ViewBinding(final NewUpdateActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.action, "field 'actionBt' and method 'onAction'");
    target.actionBt = Utils.castView(view, R.id.action, "field 'actionBt'", FancyButton.class);
    actionView = view;
    // The debouncing listener drops a second click arriving in quick succession, so onAction
    // cannot start and pause in one burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAction();
      }
    });
    target.updateInfoTv = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'updateInfoTv'", TextView.class);
    target.downloadInfoTv = Utils.findRequiredViewAsType(source, R.id.downloadInfoTv, "field 'downloadInfoTv'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.downloadLayout = Utils.findRequiredView(source, R.id.download_layout, "field 'downloadLayout'");
    view = Utils.findRequiredView(source, R.id.download_qrcode, "field 'downLoadQrcodeImageView' and method 'onQRCode'");
    target.downLoadQrcodeImageView = Utils.castView(view, R.id.download_qrcode, "field 'downLoadQrcodeImageView'", ImageView.class);
    qrcodeView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onQRCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewUpdateActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionBt = null;
    target.updateInfoTv = null;
    target.downloadInfoTv = null;
    target.mProgressBar = null;
    target.downloadLayout = null;
    target.downLoadQrcodeImageView = null;

    // Detaching the listeners stops the views from holding this binding, and through it the
    // activity.
    actionView.setOnClickListener(null);
    actionView = null;
    qrcodeView.setOnLongClickListener(null);
    qrcodeView = null;
  }
}
