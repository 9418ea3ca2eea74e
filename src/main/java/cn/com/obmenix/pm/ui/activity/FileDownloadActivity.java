/*
 * Downloads one URL, handed over in an intent extra, into the app's external cache folder, and
 * shows its progress both on screen and in a status-bar notification. NotificationListener
 * receives the FileDownloader callbacks for the task. It lets the base listener update the
 * notification item first, then changes the activity's buttons, labels and progress bar through a
 * weak reference. NotificationItem builds that notification, and tapping it reopens the splash
 * screen with this activity on top for the same URL. isVisible is set on in onCreate and onResume
 * and off in onStop, and it decides whether a finished download keeps its notification. The
 * listener must exist before download() runs, because download() hands it to the task.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.common.notify.NotifyUtil;
import com.syrorix.pms.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.Utils;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.BitmapUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Holds the state shared with its nested listener: the URL, the task id, the saved file path, the
 * visibility flag and the bound views.
 */
public class FileDownloadActivity extends ToolbarActivity {

    /**
     * Notification for one download task id; the builder is kept and reused, so each show() call
     * rewrites the same notification id instead of posting a new one.
     */
    public static class NotificationItem extends BaseNotificationItem {
        public PendingIntent pendingIntent;
        public NotificationCompat.Builder builder;
        public WeakReference<FileDownloadActivity> activityRef;

        /**
         * Title and description both start as the app name; the listener's create() overwrites
         * them with the file name.
         */
        private NotificationItem(int id, String url, WeakReference<FileDownloadActivity> activityRef) {
            super(id, ResourcesUtil.getString(R.string.app_name), ResourcesUtil.getString(R.string.app_name));
            this.activityRef = activityRef;

            ArrayList<Intent> intentList = new ArrayList<>();
            // The array holds the splash main intent first and the download activity second, so
            // getActivities opens the download screen with the splash screen under it. Request
            // code 0 and FLAG_UPDATE_CURRENT make a later item replace the extras of an existing
            // matching PendingIntent.
            Intent launchIntent = Intent.makeMainActivity(new ComponentName(AppUtils.getAppContext(), PmSplashActivity.class));
            Intent downloadActivityIntent = new Intent(AppUtils.getAppContext(), FileDownloadActivity.class);
            downloadActivityIntent.putExtra(FileDownloadActivity.EXTRA_URL, url);
            intentList.add(launchIntent);
            intentList.add(downloadActivityIntent);

            pendingIntent = PendingIntent.getActivities(AppUtils.getAppContext(), 0, intentList.toArray(new Intent[0]), PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing, so the user cannot swipe it away. Minimum priority keeps it low in the
            // shade.
            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), "CHANNEL_BACK_RUNNING")
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(getDesc())
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(R.drawable.default_file_item_background)))
                    .setSmallIcon(R.drawable.ic_notification_small);
        }

        /**
         * Appends a status label to the description, then posts the notification. A completed task
         * is cancelled instead of posted when the activity is on screen.
         */
        @Override
        public void show(final boolean ticker, final int status, final boolean isRepeated) {
            String statusString = getDesc();
            switch (status) {
                case FileDownloadStatus.pending:
                    statusString += " 准备中";
                    break;
                case FileDownloadStatus.error:
                    statusString += " 下载失败";
                    break;
                case FileDownloadStatus.paused:
                    statusString += " 已暂停";
                    break;
                case FileDownloadStatus.warn:
                    statusString += " 警告";
                    break;
                case FileDownloadStatus.retry:
                    statusString += " 重试中";
                    break;
                case FileDownloadStatus.completed:
                    statusString += " 已完成";
                    // When the user can already see the finished download, the notification is
                    // removed and nothing further is built.
                    if (activityRef.get() != null && activityRef.get().isVisible) {
                        getManager().cancel(getId());
                        return;
                    }
                    break;
                case FileDownloadStatus.progress:
                    statusString += " 正在下载";
                    break;
                case FileDownloadStatus.started:
                    statusString += " 开始下载";
                    break;
                default:
                    break;
            }
            builder.setContentTitle(getTitle())
                    .setContentText(statusString);
            if (ticker) {
                builder.setTicker(statusString);
            }
            // The third argument is indeterminate = !isRepeated, so the first show for a status
            // draws a spinner-style bar. Repeated updates draw a real fraction; for example total
            // 2000 and sofar 500 gives a quarter-filled bar.
            builder.setProgress(getTotal(), getSofar(),
                    !isRepeated);
            getManager().notify(getId(), builder.build());
        }
    }

    /**
     * Bridges download callbacks to the notification helper and to the activity's views. Each
     * callback calls super first, so the notification is updated even after the activity is gone,
     * and then returns early if the weak reference is cleared.
     */
    public static class NotificationListener extends FileDownloadNotificationListener {
        public WeakReference<FileDownloadActivity> activityRef;
        public BaseNotificationItem notificationItem;
        public String fileName;

        /**
         * The referent is dereferenced here, so this must be built while the activity is alive.
         * onCreate builds it after the helper field exists.
         */
        public NotificationListener(WeakReference<FileDownloadActivity> activityRef) {
            super(activityRef.get().notificationHelper);
            this.activityRef = activityRef;
        }

        /**
         * Keeps the created item so completed() can cancel it by id.
         */
        @Override
        public BaseNotificationItem create(BaseDownloadTask task) {
            // fileName stays null until started has run, so an item created earlier gets a null title.
            notificationItem = new NotificationItem(task.getId(), activityRef.get() != null ? activityRef.get().downloadUrl : null, activityRef);
            notificationItem.setTitle(fileName);
            notificationItem.setDesc(fileName);
            return notificationItem;
        }

        @Override
        public boolean disableNotification(BaseDownloadTask task) {
            return task.getStatus() == FileDownloadStatus.completed && activityRef.get() != null && activityRef.get().isVisible;    // true if task is completed and activity is in foreground.
        }

        /**
         * Returning true tells the base listener not to cancel the item on its own when the task
         * ends. Removal then happens in show() on completion or in onDestroy.
         */
        @Override
        public boolean interceptCancel(final BaseDownloadTask task,
                         final BaseNotificationItem baseNotificationItem) {
            return true;
        }

        /**
         * Switches the screen to the finished state: hides the download controls, shows the open
         * button, and records the final path that open() uses.
         */
        @Override
        public void completed(final BaseDownloadTask task) {
            super.completed(task);
            if (activityRef.get() == null) return;
            activityRef.get().progressBar.setProgress(task.getTotalBytes());
            activityRef.get().progressBar.setVisibility(View.GONE);
            activityRef.get().downloadBt.setVisibility(View.GONE);
            activityRef.get().actionView.setVisibility(View.GONE);
            activityRef.get().progressBar.setVisibility(View.GONE);
            activityRef.get().openBt.setVisibility(View.VISIBLE);
            activityRef.get().fileNameTv.setText(task.getFilename());
            activityRef.get().resumeBt.setVisibility(View.GONE);
            activityRef.get().pauseBt.setVisibility(View.GONE);
            activityRef.get().stopBt.setVisibility(View.GONE);
            activityRef.get().sizeTv.setText(com.liulishuo.filedownloader.util.Utils.formatFileSize(task.getTotalBytes()));
            activityRef.get().filePath = task.getTargetFilePath();
            activityRef.get().iconView.setImageResource(FileOperation.getFileIconResId(FileUtils.getExtension(task.getFilename())));
            activityRef.get().saveTv.setVisibility(View.VISIBLE);
            // ColorPhrase splits the formatted string on the {} separators: the text inside the
            // braces is drawn green and the rest white.
            activityRef.get().saveTv.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.status_file_saved, task.getTargetFilePath()))
                    .withSeparator("{}")
                    .innerColor(ResourcesUtil.getColor(R.color.colorGreen))
                    .outerColor(ResourcesUtil.getColor(R.color.colorWhite))
                    .format());
            // A second cancel of the same id, through NotifyUtil, while the activity is visible.
            if (activityRef.get().isVisible && notificationItem != null) {
                NotifyUtil.cancel(notificationItem.getId());
            }
        }

        /**
         * Brings back the download button so the user can retry. download() then creates a fresh
         * task.
         */
        @Override
        public void error(final BaseDownloadTask task, final Throwable e) {
            super.error(task, e);
            if (activityRef.get() == null) return;
            activityRef.get().downloadBt.setVisibility(View.VISIBLE);
            activityRef.get().actionView.setVisibility(View.GONE);
            activityRef.get().progressBar.setVisibility(View.GONE);
            activityRef.get().openBt.setVisibility(View.GONE);
            activityRef.get().resumeBt.setVisibility(View.GONE);
            activityRef.get().pauseBt.setVisibility(View.GONE);
            activityRef.get().stopBt.setVisibility(View.GONE);
            ToastUtil.showShortResource(AppUtils.getAppContext(), R.string.status_file_download_fail);
        }

        @Override
        public void destroyNotification(final BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        /**
         * While waiting, only stop is offered among the resume, pause and stop buttons.
         */
        @Override
        public void pending(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (activityRef.get() == null) return;
            activityRef.get().progressBar.setVisibility(View.VISIBLE);
            activityRef.get().downloadBt.setVisibility(View.GONE);
            activityRef.get().actionView.setVisibility(View.VISIBLE);
            activityRef.get().progressBar.setVisibility(View.VISIBLE);
            activityRef.get().openBt.setVisibility(View.GONE);
            activityRef.get().resumeBt.setVisibility(View.GONE);
            activityRef.get().pauseBt.setVisibility(View.GONE);
            activityRef.get().stopBt.setVisibility(View.VISIBLE);
        }

        /**
         * The maximum is reset on every callback, so the bar follows the latest total reported by
         * the task.
         */
        @Override
        public void progress(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (activityRef.get() == null) return;
            activityRef.get().progressBar.setMax(totalBytes);
            activityRef.get().progressBar.setProgress(soFarBytes);
        }

        /**
         * Fills in the name, icon, size and path once the task knows them. It also saves the file
         * name that create() uses for the notification title.
         */
        @Override
        public void started(final BaseDownloadTask task) {
            super.started(task);
            if (activityRef.get() == null) return;
            activityRef.get().fileNameTv.setText(task.getFilename());
            activityRef.get().iconView.setImageResource(FileOperation.getFileIconResId(FileUtils.getExtension(task.getFilename())));
            activityRef.get().filePath = task.getTargetFilePath();
            activityRef.get().sizeTv.setText(Utils.formatFileSize(task.getTotalBytes()));
            fileName = task.getFilename();
        }

        @Override
        public void addNotificationItem(final BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        /**
         * Used by stop() to bring back the download button. The resume, pause and stop buttons are
         * not touched here.
         */
        public void resetButtons() {
            if (activityRef.get() == null) return;
            activityRef.get().downloadBt.setVisibility(View.VISIBLE);
            activityRef.get().actionView.setVisibility(View.GONE);
            activityRef.get().progressBar.setVisibility(View.GONE);
            activityRef.get().openBt.setVisibility(View.GONE);
        }
    }

    /**
     * 0 means no task has been started yet; onDestroy pauses only when this is non-zero.
     */
    public int downloadId = 0;

    public String downloadUrl;
    public String filePath;
    /**
     * True from onCreate or onResume until onStop. The notification code reads it to drop the
     * completion notification while the screen is shown.
     */
    public boolean isVisible;
    /**
     * Same key that NotificationItem puts on its intent, so a tap on the notification reopens this
     * screen for the same URL.
     */
    private static final String EXTRA_URL = "extra_url";
    public NotificationListener notificationListener;
    /**
     * Holds the notification items by task id. It is set at construction, so it already exists
     * when NotificationListener's constructor reads it.
     */
    public final FileDownloadNotificationHelper<NotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();

    @BindView(R.id.icon_view)
    public ImageView iconView;
    @BindView(R.id.file_name_tv)
    public TextView fileNameTv;
    @BindView(R.id.size_tv)
    public TextView sizeTv;
    @BindView(R.id.download_bt)
    public FancyButton downloadBt;
    @BindView(R.id.open_bt)
    public FancyButton openBt;
    @BindView(R.id.resume_bt)
    public FancyButton resumeBt;
    @BindView(R.id.pause_bt)
    public FancyButton pauseBt;
    @BindView(R.id.stop_bt)
    public FancyButton stopBt;
    @BindView(R.id.progress_bar)
    public NumberProgressBar progressBar;
    @BindView(R.id.action_view)
    public View actionView;
    @BindView(R.id.save_tv)
    public TextView saveTv;

    /**
     * A missing or empty URL shows a toast and finishes the activity. onCreate checks the same
     * field and then starts no download.
     */
    @Override
    public void injectDependencies(final Intent intent) {
        super.injectDependencies(intent);

        downloadUrl = intent.getStringExtra(EXTRA_URL);

        if (StringUtils.isEmpty(downloadUrl)) {
            toastMessage("下载地址为空");
            finish();
        }
    }

    /**
     * The listener is created before download() because download() passes it to setListener.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download);
        setTitle("文件下载");

        notificationListener = new NotificationListener(new WeakReference<>(this));
        isVisible = true;

        if (!StringUtils.isEmpty(downloadUrl)) {
            download();
        }
    }

    /**
     * Pauses any started task so it does not keep running without its screen, then clears the
     * helper's items and every notification posted through NotifyUtil.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.downloadId != 0) {
            FileDownloader.getImpl().pause(downloadId);
        }
        notificationHelper.clear();
        NotifyUtil.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Creates a new task on each call. setPath with true treats the cache folder as a directory
     * and lets the library pick the file name.
     */
    @OnClick(R.id.download_bt)
    public void download() {
        BaseDownloadTask downloadTask = FileDownloader.getImpl().create(downloadUrl)
                .setPath(getExternalCacheDir().getAbsolutePath(), true)
                .setListener(notificationListener);
        // Forwards the web session's cookies for this URL, followed by the login manager's auth
        // headers for a file of the app's own server, so protected files can be fetched.
        String cookies = CookieManager.getInstance().getCookie(downloadUrl);
        if (cookies != null) {
            downloadTask.addHeader("cookie", cookies);
        }
        Map<String, String> authMap = LTLoginManager.getInstance().buildRequestParams();
        // Auth headers are added only for URLs that begin with the server URL plus a slash. With
        // server S, the URL S + "/doc" gets them, while S + "x/doc" does not.
        if (downloadUrl.startsWith(PmApp.getInstance().getServerUrl() + "/")) {
            for (String key : authMap.keySet()) {
                downloadTask.addHeader(key, authMap.get(key));
            }
        }
        // The returned id is what pause(), stop() and onDestroy act on.
        downloadId = downloadTask.start();
    }

    /**
     * Pauses the task, then clears its stored progress and the files at filePath when a path is
     * known. Before started() has run, filePath is empty and only the pause happens.
     */
    @OnClick(R.id.stop_bt)
    public void stop() {
        FileDownloader.getImpl().pause(downloadId);
        if (!StringUtils.isEmpty(filePath)) {
            FileDownloader.getImpl().clear(downloadId, filePath);
        }
        notificationListener.resetButtons();
    }

    /**
     * Starts a new task for the same URL and folder. After a pause without a stop, the library can
     * continue from the saved progress.
     */
    @OnClick(R.id.resume_bt)
    public void resume() {
        download();
    }

    @OnClick(R.id.pause_bt)
    public void pause() {
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * filePath is set by started() and completed(); before either runs it is null.
     */
    @OnClick(R.id.open_bt)
    public void open() {
        FileOperation.openFile(filePath, this);
    }
}
