/*
 * Binds the upload screen's seven views and routes the upload and stop buttons to upload() and
 * stop(). unbind clears every field and listener and may be called only once.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.ui.view.NumberProgressBar;

import com.syrorix.pms.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class GroupFileUploadActivity_ViewBinding implements Unbinder {
  public GroupFileUploadActivity target;

  public View uploadView;

  public View stopView;

  public GroupFileUploadActivity_ViewBinding(final GroupFileUploadActivity target, View source) {
    this.target = target;

    View view;
    target.iconView = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'iconView'", ImageView.class);
    target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'fileNameTv'", TextView.class);
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'sizeTv'", TextView.class);
    // A view that is both a field and a click target is found first, then cast to the field's
    // type, and kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.bt_upload, "field 'uploadBt' and method 'upload'");
    target.uploadBt = Utils.castView(view, R.id.bt_upload, "field 'uploadBt'", FancyButton.class);
    uploadView = view;
    // Butterknife's debouncing listener ignores a click that arrives right after another one, so a
    // quick double tap does not start two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.upload();
      }
    });
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.tv_progress_status, "field 'statusTv'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'progressBar'", NumberProgressBar.class);
    view = Utils.findRequiredView(source, R.id.bt_stop, "field 'stopBt' and method 'stop'");
    target.stopBt = Utils.castView(view, R.id.bt_stop, "field 'stopBt'", FancyButton.class);
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop();
      }
    });
  }

  @Override
  public void unbind() {
    GroupFileUploadActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.fileNameTv = null;
    target.sizeTv = null;
    target.uploadBt = null;
    target.statusTv = null;
    target.progressBar = null;
    target.stopBt = null;

    // Removing the listeners stops the buttons from calling into an activity whose fields are now
    // null.
    uploadView.setOnClickListener(null);
    uploadView = null;
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
