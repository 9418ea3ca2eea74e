/*
 * Looks up the download screen's views into the activity's public fields and wires five buttons to
 * the activity's download, open, resume, pause and stop methods. unbind undoes all of this once.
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

/**
 * target is null after unbind, which marks the bindings as cleared.
 */
public class FileDownloadActivity_ViewBinding implements Unbinder {
  public FileDownloadActivity target;

  public View downloadBtView;

  public View openBtView;

  public View resumeBtView;

  public View pauseBtView;

  public View stopBtView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type, and puts the
   * quoted description in the message. The clickable views are also kept in their own fields so
   * unbind can detach their listeners.
   */
  public FileDownloadActivity_ViewBinding(final FileDownloadActivity target, final View source) {
    this.target = target;

    target.iconView = Utils.findRequiredViewAsType(source, R.id.icon_view, "field 'iconView'", ImageView.class);
    target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.file_name_tv, "field 'fileNameTv'", TextView.class);
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'sizeTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.download_bt, "field 'downloadBt' and method 'download'");
    target.downloadBt = Utils.castView(view, R.id.download_bt, "field 'downloadBt'", FancyButton.class);
    downloadBtView = view;
    // The debouncing listener collapses taps that arrive before the next main-loop pass into one
    // call, so a double tap does not start two downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.download();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_bt, "field 'openBt' and method 'open'");
    target.openBt = Utils.castView(view, R.id.open_bt, "field 'openBt'", FancyButton.class);
    openBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.open();
      }
    });
    view = Utils.findRequiredView(source, R.id.resume_bt, "field 'resumeBt' and method 'resume'");
    target.resumeBt = Utils.castView(view, R.id.resume_bt, "field 'resumeBt'", FancyButton.class);
    resumeBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.resume();
      }
    });
    view = Utils.findRequiredView(source, R.id.pause_bt, "field 'pauseBt' and method 'pause'");
    target.pauseBt = Utils.castView(view, R.id.pause_bt, "field 'pauseBt'", FancyButton.class);
    pauseBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.pause();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_bt, "field 'stopBt' and method 'stop'");
    target.stopBt = Utils.castView(view, R.id.stop_bt, "field 'stopBt'", FancyButton.class);
    stopBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.stop();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", NumberProgressBar.class);
    target.actionView = Utils.findRequiredView(source, R.id.action_view, "field 'actionView'");
    target.saveTv = Utils.findRequiredViewAsType(source, R.id.save_tv, "field 'saveTv'", TextView.class);
  }

  /**
   * A second call throws IllegalStateException. The first call nulls every view field and click
   * listener so the activity no longer holds the views.
   */
  @Override
  public void unbind() {
    FileDownloadActivity target = this.target;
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

    downloadBtView.setOnClickListener(null);
    downloadBtView = null;
    openBtView.setOnClickListener(null);
    openBtView = null;
    resumeBtView.setOnClickListener(null);
    resumeBtView = null;
    pauseBtView.setOnClickListener(null);
    pauseBtView = null;
    stopBtView.setOnClickListener(null);
    stopBtView = null;
  }
}
