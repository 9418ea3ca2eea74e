/*
 * Drives the download, pause, delete and opening of one group file for a detail view. Each
 * download action builds a fresh FileDownloader task from the file's URL, its local path and the
 * login request parameters sent as headers. The task's listener turns each download callback into
 * a state code for the view and, on completion, opens images or videos. downloadTaskId lets pause
 * and delete address the task later, and the activity reference is dropped when the view detaches.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.app.Activity;
import android.view.View;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.ui.mvpview.GroupFileDetailView;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.PMJumpUtils;

import com.common.util.MediaUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.Utils;
import com.michaelflisar.rxbus2.RxBus;

import java.util.Map;

public class GroupFileDetailPresenter extends BasePresenter<GroupFileDetailView> {

    public FileEntity fileEntity;
    public GroupFileManager groupFileManager;
    /**
     * Holds -1 until checkDownloadState, startDownload or resumeDownload sets it; pauseDownload
     * and deleteDownload use whatever value it holds.
     */
    public int downloadTaskId = -1;
    public Activity activity;

	public GroupFileDetailPresenter(Activity activity, FileEntity fileEntity) {
        this.fileEntity = fileEntity;
        this.groupFileManager = AppClient.getInstance().getGroupFileManager();
        this.activity = activity;
	}

    /**
     * After this, openMediaFile depends on its attached-view check before it touches the activity.
     */
    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        this.activity = null;
    }

    /**
     * Builds a task only to obtain its id, then asks FileDownloader for the status of that id and
     * path. An error status reaches the view as 0, the same code deleteDownload sends; any other
     * status is passed on unchanged.
     */
    public void checkDownloadState() {
        BaseDownloadTask downloadTask = createDownloadTask();
        downloadTaskId = downloadTask.getId();
        byte taskId = FileDownloader.getImpl().getStatus(downloadTaskId, GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()));

        if (taskId == FileDownloadStatus.error) {
            getView().onDownloadStateChange((byte) 0);
        } else {
            getView().onDownloadStateChange(taskId);
        }
    }

    /**
     * start() returns the id of the new task, which is kept for later pause or delete;
     * resumeDownload does exactly the same.
     */
    public void startDownload() {
        BaseDownloadTask downloadTask = createDownloadTask();
        downloadTaskId = downloadTask.start();
    }

    public void pauseDownload() {
        FileDownloader.getImpl().pause(downloadTaskId);
    }

    public void resumeDownload() {
        BaseDownloadTask downloadTask = createDownloadTask();
        downloadTaskId = downloadTask.start();
    }

    /**
     * Pauses first, then clears the task's stored data for the path, then resets the view to state
     * 0.
     */
    public void deleteDownload() {
        FileDownloader.getImpl().pause(downloadTaskId);
        FileDownloader.getImpl().clear(downloadTaskId, GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()));
        getView().onDownloadStateChange((byte) 0);
    }

    /**
     * Uses the activity passed in rather than the field, and shares the remote file URL rather
     * than the local path.
     */
    public void shareFile(Activity activity, View view) {
        PMJumpUtils.jumpWithView(activity, view, groupFileManager.buildFileUrl(fileEntity.getId()));
    }

    public void openFile(Activity activity) {
        FileOperation.openFile(GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()), activity);
    }

    /**
     * Returns without action when the view is detached or background data is restricted. Images
     * open through FileOperation, videos through PMJumpUtils, and other MIME types are ignored.
     */
    public final void openMediaFile() {
        if (!isViewAttached()) return;
        if (PmApp.getInstance().isBackgroundDataRestricted()) return;
        String mimeType = MediaUtils.getMimeType(fileEntity.getFileName());
        if (MediaUtils.isImageMime(mimeType)) {
            FileOperation.openFile(GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()), activity);
        } else if (MediaUtils.isVideoMime(mimeType)){
            PMJumpUtils.jumpWithContext(activity, GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()));
        }
    }

	/**
	 * Each call returns a new, unstarted task for the same URL and path; the false passed to
	 * setPath marks the path as a file, not a directory. Progress callbacks are requested up to
	 * 300 times, with speed updated at most every 400 ms.
	 */
	public final BaseDownloadTask createDownloadTask() {
		BaseDownloadTask baseDownloadTask = FileDownloader.getImpl()
                .create(groupFileManager.buildFileUrl(fileEntity.getId()))
                .setPath(GroupFileManager.buildFilePath(fileEntity.getId(), fileEntity.getFileName()), false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    public void completed(BaseDownloadTask task) {
                        super.completed(task);
                        // Only this callback and connected post the file id on the status bus.
                        RxBus.get().withKey("tag_group_file_download_status_change").send(fileEntity.getId());
                        // On completion, an attached view gets the new state and the file is
                        // opened if it is an image or video.
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) -3);
                            openMediaFile();
                        }
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        RxBus.get().withKey("tag_group_file_download_status_change").send(fileEntity.getId());
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) 2);
                        }
                    }

                    // Each remaining callback checks isViewAttached first, since callbacks can
                    // arrive after the view detaches, and maps to one fixed state code.
                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) -1);
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) -2);
                        }
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) 1);
                        }
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // Progress sends both the state code and a percentage computed by
                        // FileDownloader's Utils from the bytes so far and the total.
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) 3);
                            getView().onProgressUpdate(Utils.getProgressPercent(soFarBytes, totalBytes));
                        }
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        super.warn(task);
                        if (isViewAttached()) {
                            getView().onDownloadStateChange((byte) -4);
                        }
                    }
                });

        // Headers are added to every new task, so each start or status check carries the login
        // parameters current at that moment.
        Map<String, String> headers = LTLoginManager.getInstance().buildRequestParams();
        for (String key : headers.keySet()) {
            baseDownloadTask.addHeader(key, headers.get(key));
        }
        return baseDownloadTask;
	}
}
