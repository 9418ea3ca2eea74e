/*
 * Shows a shared group file's name, size and type icon, and drives its download through
 * GroupFileDetailPresenter. The file entity comes from the "extra_file_entity" extra in
 * injectDependencies and is handed to the presenter, so the view and the presenter work on the
 * same entity. Button clicks go to the presenter. The presenter reports back through
 * onDownloadStateChange and onProgressUpdate, which toggle the buttons, the progress bar and the
 * save-path text.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarMvpActivity;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.ui.mvpview.GroupFileDetailView;
import cn.com.obmenix.pm.ui.presenter.GroupFileDetailPresenter;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;

import com.common.util.MediaUtils;
import com.syrorix.im.component.conference.R;
import com.liulishuo.filedownloader.util.Utils;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.io.FileUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import timber.log.Timber;

public class GroupFileDetailActivity extends ToolbarMvpActivity<GroupFileDetailView, GroupFileDetailPresenter> implements GroupFileDetailView {


    /**
     * Null when the extra is missing, in which case onCreate finishes without touching the views.
     */
    public FileEntity fileEntity;

    @BindView(R.id.iconView)
    public ImageView iconView;
    @BindView(R.id.fileNameTv)
    public TextView fileNameTv;
    @BindView(R.id.sizeTv)
    public TextView sizeTv;
    @BindView(R.id.downloadBt)
    public FancyButton downloadBt;
    @BindView(R.id.openBt)
    public FancyButton openBt;
    @BindView(R.id.resumeBt)
    public FancyButton resumeBt;
    @BindView(R.id.pauseBt)
    public FancyButton pauseBt;
    @BindView(R.id.stopBt)
    public FancyButton stopBt;
    @BindView(R.id.progressBar)
    public NumberProgressBar progressBar;
    @BindView(R.id.preViewTv)
    public TextView preViewTv;
    @BindView(R.id.actionView)
    public View actionView;
    @BindView(R.id.saveTv)
    public TextView saveTv;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // Read here because createPresenter passes this entity to the presenter.
        fileEntity = (FileEntity) intent.getParcelableExtra("extra_file_entity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file_detail);
        setTitle(R.string.file_info);
        if (fileEntity == null) {
            finish();
        } else {
            fileNameTv.setText(fileEntity.getFileName());
            sizeTv.setText(Utils.formatFileSize(fileEntity.getFileSize()));
            // The icon is chosen from the file-name extension alone.
            int resId = FileOperation.getFileIconResId(FileUtils.getExtension(fileEntity.getFileName()));
            iconView.setImageResource(resId);
            // Asks the presenter for the current state so the buttons reflect any earlier download
            // as soon as the screen opens.
            presenter.checkDownloadState();
            // The braces mark the segment painted in the primary color; the rest uses the accent
            // color. The line keeps its layout visibility unless the MIME type guessed from the
            // file name is a video type.
            preViewTv.setText(ColorPhrase.from("该文件支持{在线预览}").withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.colorPrimary))
                    .outerColor(ResourcesUtil.getColor(R.color.colorAccent)).format());
            if (MediaUtils.isVideoMime(MediaUtils.getMimeType(fileEntity.getFileName()))) {
                preViewTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public GroupFileDetailPresenter createPresenter() {
        return new GroupFileDetailPresenter(this, fileEntity);
    }

    @OnClick(R.id.downloadBt)
    public void download() {
        presenter.startDownload();
    }

    // state values are the file downloader's status codes
    @Override
    public void onDownloadStateChange(byte state) {
        Timber.tag(GroupFileDetailActivity.class.getSimpleName()).d("state: %s", state);
        // States 0 and -2 show only the download button and hide the progress bar. State -1 does
        // the same, also hides the resume, pause and stop buttons, and shows a retry toast. Any
        // value not listed in this chain changes nothing.
        if (state == 0) {
            downloadBt.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            openBt.setVisibility(View.GONE);
        } else if (state == 6 || state == 2
            || state == 1 || state == 3) {
            // States 6, 2, 1 and 3 show the progress bar and the action row with only the stop
            // button.
            downloadBt.setVisibility(View.GONE);
            actionView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            openBt.setVisibility(View.GONE);
            resumeBt.setVisibility(View.GONE);
            pauseBt.setVisibility(View.GONE);
            stopBt.setVisibility(View.VISIBLE);
        } else if (state == -3) {
            // State -3 shows the open button and the save path, built from the file's id and name,
            // with its braced part highlighted.
            downloadBt.setVisibility(View.GONE);
            actionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            openBt.setVisibility(View.VISIBLE);
            resumeBt.setVisibility(View.GONE);
            pauseBt.setVisibility(View.GONE);
            stopBt.setVisibility(View.GONE);
            saveTv.setVisibility(View.VISIBLE);
            saveTv.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.downloadFileTo_ss,
                    GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()))).withSeparator("{}")
                    .innerColor(ResourcesUtil.getColor(R.color.text_highlight))
                    .outerColor(ResourcesUtil.getColor(R.color.hint)).format());
        } else if (state == -2) {
            downloadBt.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            openBt.setVisibility(View.GONE);
        } else if (state == -1) {
            downloadBt.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            openBt.setVisibility(View.GONE);
            resumeBt.setVisibility(View.GONE);
            pauseBt.setVisibility(View.GONE);
            stopBt.setVisibility(View.GONE);
            toastMessage(R.string.retry);
        }
    }

    @Override
    public void onProgressUpdate(float percent) {
        // The percentage is truncated, so 42.9 shows as 42.
        progressBar.setProgress((int) percent);
    }

    @OnClick(R.id.openBt)
    public void open() {
        presenter.openFile(this);
    }

    @OnClick(R.id.resumeBt)
    public void resume() {
        presenter.resumeDownload();
    }

    @OnClick(R.id.pauseBt)
    public void pause() {
        presenter.pauseDownload();
    }

    @OnClick(R.id.stopBt)
    public void stop() {
        presenter.deleteDownload();
    }

    @OnClick(R.id.preViewTv)
    public void preview(View view) {
        // The preview line passes the tapped view on to the presenter's shareFile.
        presenter.shareFile(this, view);
    }
}
