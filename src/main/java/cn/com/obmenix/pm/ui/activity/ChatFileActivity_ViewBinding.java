/*
 * Binds ChatFileActivity's view fields to views found by id under the given source view, and wires
 * the download, open and stop buttons to the activity's download, openFile and stop methods. The
 * three clickable views are kept in fields so unbind can detach their listeners; unbind also nulls
 * every bound field on the activity.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChatFileActivity_ViewBinding implements Unbinder {
  public ChatFileActivity target;

  /**
   * These three are kept only so unbind can clear the click listeners set in the constructor.
   */
  public View downloadView;

  public View openView;

  public View stopView;

  /**
   * findRequiredView and findRequiredViewAsType throw when the id is missing from source or the
   * view has the wrong type; the quoted text names the field or method in that error.
   */
  public ChatFileActivity_ViewBinding(final ChatFileActivity target, View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.file_name_tv, "field 'fileNameTv'", TextView.class);
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'sizeTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.download_bt, "field 'downloadBt' and method 'download'");
    target.downloadBt = Utils.castView(view, R.id.download_bt, "field 'downloadBt'", FancyButton.class);
    downloadView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // calls download once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.download();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_bt, "field 'openBt' and method 'openFile'");
    target.openBt = Utils.castView(view, R.id.open_bt, "field 'openBt'", FancyButton.class);
    openView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFile();
      }
    });
    target.resumeBt = Utils.findRequiredViewAsType(source, R.id.resume_bt, "field 'resumeBt'", FancyButton.class);
    target.pauseBt = Utils.findRequiredViewAsType(source, R.id.pause_bt, "field 'pauseBt'", FancyButton.class);
    view = Utils.findRequiredView(source, R.id.stop_bt, "field 'stopBt' and method 'stop'");
    target.stopBt = Utils.castView(view, R.id.stop_bt, "field 'stopBt'", FancyButton.class);
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", NumberProgressBar.class);
    target.actionView = Utils.findRequiredView(source, R.id.action_view, "field 'actionView'");
    target.saveTv = Utils.findRequiredViewAsType(source, R.id.save_tv, "field 'saveTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ChatFileActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconView = null;
    target.fileNameTv = null;
    target.sizeTv = null;
    target.downloadBt = null;
    target.openBt = null;
    target.resumeBt = null;
    target.pauseBt = null;
    target.stopBt = null;
    target.progressBar = null;
    target.actionView = null;
    target.saveTv = null;

    // Removing the listeners means the views no longer hold the anonymous listeners that reference
    // the activity.
    downloadView.setOnClickListener(null);
    downloadView = null;
    openView.setOnClickListener(null);
    openView = null;
    stopView.setOnClickListener(null);
    stopView = null;
  }
}
