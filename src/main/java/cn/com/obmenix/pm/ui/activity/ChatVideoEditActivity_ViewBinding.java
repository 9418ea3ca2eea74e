/*
 * Binds an activity's views and click handlers from a given root view, and releases them again.
 * The constructor looks up each view by resource id and stores it in a field of the target. It
 * attaches debouncing click listeners to five views, each calling one method on the target. It
 * keeps those five views in its own fields so that unbind can detach their listeners later. unbind
 * nulls the target's view fields and removes the listeners, and a second call throws.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;
import com.common.view.SimpleGSYVideoPlayer;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ChatVideoEditActivity_ViewBinding implements Unbinder {
  /**
   * The constructor sets this and unbind clears it, so null here means the bindings are already
   * released.
   */
  public ChatVideoEditActivity target;

  /**
   * Each view with a click handler is kept here because unbind needs it to remove the listener.
   * The play, cancel and confirm views are never stored on the target.
   */
  public View compressItemView;

  public View muteItemView;

  public View playView;

  public View cancelCompressionView;

  public View confirmCompressionView;

  public ChatVideoEditActivity_ViewBinding(final ChatVideoEditActivity target, View source) {
    this.target = target;

    target.playerView = Utils.findRequiredViewAsType(source, R.id.view_video_player, "field 'playerView'", SimpleGSYVideoPlayer.class);
    // This one view both fills a target field and carries a click handler, so it is looked up once
    // and reused. The description string appears in the exception thrown when the id is missing
    // from source.
    View view = Utils.findRequiredView(source, R.id.view_compress, "field 'compressItem' and method 'changeCompression'");
    target.compressItem = Utils.castView(view, R.id.view_compress, "field 'compressItem'", ImageView.class);
    compressItemView = view;
    // The debouncing listener filters rapid repeated taps, so they do not all reach
    // changeCompression.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeCompression();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_mute, "field 'muteItem' and method 'muteVideo'");
    target.muteItem = Utils.castView(view, R.id.view_mute, "field 'muteItem'", ImageView.class);
    muteItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.muteVideo();
      }
    });
    target.videoFrameLayout = Utils.findRequiredViewAsType(source, R.id.view_frame_video_layout, "field 'videoFrameLayout'", FrameLayout.class);
    target.qualityView = Utils.findRequiredView(source, R.id.view_bottom_quality_layout, "field 'qualityView'");
    target.actionView = Utils.findRequiredViewAsType(source, R.id.view_bottom_action_layout, "field 'actionView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.view_video_progress, "field 'progressBar'", MaterialProgressBar.class);
    target.qualityFrame = Utils.findRequiredViewAsType(source, R.id.view_frame_quality_layout, "field 'qualityFrame'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.view_video_toolbar, "field 'mToolbar'", Toolbar.class);
    // Only the click is bound here, so tapping the player frame calls playVideo.
    view = Utils.findRequiredView(source, R.id.view_player_frame, "method 'playVideo'");
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_quality_cancel, "method 'cancelChangeCompression'");
    cancelCompressionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelChangeCompression();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_quality_confirm, "method 'confirmChangeCompression'");
    confirmCompressionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmChangeCompression();
      }
    });
  }

  @Override
  public void unbind() {
    ChatVideoEditActivity target = this.target;
    // After a first unbind the listener fields are null, so a repeated call would fail on them.
    // This guard throws first with a clear message.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerView = null;
    target.compressItem = null;
    target.muteItem = null;
    target.videoFrameLayout = null;
    target.qualityView = null;
    target.actionView = null;
    target.progressBar = null;
    target.qualityFrame = null;
    target.mToolbar = null;

    // Clearing each listener drops the anonymous listener, which captures the target activity.
    compressItemView.setOnClickListener(null);
    compressItemView = null;
    muteItemView.setOnClickListener(null);
    muteItemView = null;
    playView.setOnClickListener(null);
    playView = null;
    cancelCompressionView.setOnClickListener(null);
    cancelCompressionView = null;
    confirmCompressionView.setOnClickListener(null);
    confirmCompressionView = null;
  }
}
