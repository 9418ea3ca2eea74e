/*
 * Fetches update information for one version, shows its release notes and a QR code of the
 * download URL, and runs the update APK download from a single action button. onCreate takes the
 * version from the "ver" intent extra or else the pm_version config value, and initViews then
 * starts loadUpdateInfo. A successful load stores updateInfo and builds the QR code on a
 * background executor. onAction branches on state: NONE, PAUSE and ERROR start a new task,
 * DOWNLOADING pauses it, and COMPLETED opens the file. UpdateNotificationListener receives
 * download callbacks, updates state and widgets through a weak reference, and creates
 * NotificationItem objects for the progress notification, which is dropped when the download
 * completes while the screen is resumed.
 */
package cn.com.obmenix.pm.ui.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.UpdateHelper;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.UpdateInfoEntity;
import cn.com.obmenix.pm.util.FileOperation;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.notify.NotifyUtil;
import com.common.qrcode.QRCodeEncoder;
import com.common.util.CommonExecutor;
import com.syrorix.pms.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.Utils;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

import mehdi.sakout.fancybuttons.FancyButton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewUpdateActivity extends ToolbarActivity {

    /**
     * Progress notification for one download id. The constructor prepares a builder once, and
     * show() rewrites its text and progress bar on every status change reported for the task.
     */
    public static class NotificationItem extends BaseNotificationItem {
        private PendingIntent pendingIntent;
        private NotificationCompat.Builder builder;
        /**
         * Kept weak so a notification that outlives the screen does not hold the activity; show()
         * reads it only to decide whether to cancel on completion.
         */
        private WeakReference<NewUpdateActivity> activityRef;

        private NotificationItem(int id, WeakReference<NewUpdateActivity> activityRef) {
            super(id, ResourcesUtil.getString(R.string.app_name), ResourcesUtil.getString(R.string.app_name));
            this.activityRef = activityRef;

            // getActivities shows the last intent and places the earlier ones beneath it, so
            // tapping opens this screen with the splash activity behind it on the back stack.
            Intent[] updateIntent = {Intent.makeMainActivity(new ComponentName(AppUtils.getAppContext(), PmSplashActivity.class)), new Intent(AppUtils.getAppContext(), NewUpdateActivity.class)};

            // Request code 0 with FLAG_UPDATE_CURRENT makes every item resolve to the same
            // PendingIntent, which is updated in place rather than duplicated.
            pendingIntent = PendingIntent.getActivities(AppUtils.getAppContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing and minimum priority keep the notification pinned and quiet. Title and
            // description here are still the app name from the super call; create() replaces them
            // right after construction, and show() reapplies them.
            builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(), "CHANNEL_BACK_RUNNING")
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getTitle())
                    .setContentText(getDesc())
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapUtils.drawableToBitmap(ResourcesUtil.getDrawable(2131230848)))
                    .setSmallIcon(2131230849);

        }

        @Override
        public void show(boolean updateProgress, int status, boolean done) {

            // The status label is appended to the description. For example, status 3 with
            // description "X版本更新" gives "X版本更新 正在下载". A status not listed below, such as 2 or 4,
            // leaves the bare description.
            String title = getDesc();

            // 下载状态码
            switch (status) {
                case 1:
                    title += " 准备中";
                    break;
                case 6:
                    title += " 开始下载";
                    break;
                case 3:
                    title += " 正在下载";
                    break;

                case 5:
                    title += " 重试中";
                    break;

                case -2:
                    title += " 已暂停";
                    break;
                case -3:
                    title += " 已完成";
                    // On completion while the screen is resumed, the notification is cancelled and
                    // not re-posted, because the activity shows the result itself.
                    if(activityRef.get() != null && activityRef.get().resumed){
                        //前台
                        getManager().cancel(getId());
                        return;
                    }
                    break;
                case -4:
                    title += " 警告";
                    break;
                case -1:
                    title += " 下载失败";
                    break;
            }

            // The title stays the item title, and the status-tagged string goes into the content
            // text line.
            builder.setContentTitle(getTitle())
                    .setContentText(title)
            ;

            if (updateProgress) {
                builder.setTicker(title);
            }

            // The third argument is the indeterminate flag. The bar is indeterminate until done is
            // true, and after that it is drawn at sofar of total.
            builder.setProgress(getTotal(), getSofar(), !done);
            // Notifying with the same id replaces the earlier notification instead of adding
            // another.
            getManager().notify(getId(), builder.build());
        }
    }

    /**
     * One helper per activity, passed to the listener's super constructor. It holds the
     * NotificationItem for each task id.
     */
    private final FileDownloadNotificationHelper<NotificationItem> notificationHelper = new FileDownloadNotificationHelper<>();

    public enum NewUpdateState {
        NONE,
        DOWNLOADING,
        PAUSE,
        COMPLETED,
        ERROR,
    }

    /**
     * Selects the branch taken in onAction. Only the listener callbacks change it after it starts
     * at NONE.
     */
    private NewUpdateState state = NewUpdateState.NONE;

    /**
     * Static flag set in onCreate and cleared in onDestroy, so other classes can check whether
     * this screen is open.
     */
    public static boolean isShowing = false;

    /**
     * Starts true so callbacks arriving before the first onResume count as foreground.
     * NotificationItem.show, completed and disableNotification all read it.
     */
    private boolean resumed = true;

    private UpdateNotificationListener notificationListener;

    @BindView(R.id.action)
    FancyButton actionBt;

    @BindView(R.id.version_info)
    TextView updateInfoTv;


    @BindView(R.id.downloadInfoTv)
    TextView downloadInfoTv;


    @BindView(R.id.progressbar)
    ProgressBar mProgressBar;

    @BindView(R.id.download_layout)
    View downloadLayout;

    @BindView(R.id.download_qrcode)
    ImageView downLoadQrcodeImageView;

    /**
     * Stays 0 until a task is created. onBackPressed pauses and cancels with whatever value is
     * stored.
     */
    private int downloadId = 0;

    private String versionName;

    private String downloadPath;

    /**
     * Null until loadUpdateInfo succeeds. createDownloadTask, loadQrcode and onQRCode all read its
     * URL.
     */
    private UpdateInfoEntity updateInfo;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492981);
        this.versionName = getIntent().getStringExtra("ver");
        if(this.versionName == null){
            this.versionName = PmApp.getInstance().getConfigValue("pm_version");
        }
        isShowing = true;
        // The listener is created once and reused by every task from createDownloadTask. Its super
        // call reads notificationHelper, which the field initializer has already set.
        notificationListener = new UpdateNotificationListener(new WeakReference<>(this));
        initViews();
    }

    @OnClick(R.id.action)
    public void onAction() {
        // A paused or failed download is resumed by creating and starting a fresh task object, so
        // downloadId is replaced with that task's id each time.
        if (state == NewUpdateState.NONE || state == NewUpdateState.PAUSE || state == NewUpdateState.ERROR) {
            BaseDownloadTask task = createDownloadTask();
            downloadId = task.getId();
            task.start();

        } else if (state == NewUpdateState.DOWNLOADING) {
            // Pausing triggers the paused callback, which moves state to PAUSE and relabels the
            // button.
            FileDownloader.getImpl().pause(downloadId);
        } else if (state == NewUpdateState.COMPLETED) {
            FileOperation.openFile(downloadPath, this);
        }
    }

    private BaseDownloadTask createDownloadTask() {
        // For example, version 2.3.1 gives downloadDir + "PM_2.3.1.apk". The same version always
        // maps to the same file.
        downloadPath = PmApp.downloadDir + "PM_" + this.versionName + ".apk";
        // setPath with false treats the path as a file, not a directory. Progress is reported at
        // most 100 times, and speed is recomputed no more often than every 800 ms.
        BaseDownloadTask task = FileDownloader.getImpl().create(updateInfo.getUrl()).setPath(downloadPath, false).setCallbackProgressTimes(100).setMinIntervalUpdateSpeed(800).setListener(notificationListener);

        Map<String, String> extraParams = LTLoginManager.getInstance().buildRequestParams();
        // Each login request parameter is sent as an HTTP header with the same name and value.
        for (String key : extraParams.keySet()) {
            task.addHeader(key, extraParams.get(key));
        }

        return task;
    }

    private String formatUpdateMessage(String updateMessage) {
        if (updateMessage == null) {
            return updateMessage;
        }
        // For example, "a - b" becomes "新版功能:\n    a\n    b\n". A leading '-' produces an empty
        // first piece, which shows as a blank indented line. A null message is returned as null
        // above.
        String[] contents = updateMessage.split("-");
        StringBuilder sb = new StringBuilder("新版功能:");
        sb.append("\n");
        for (int i = 0, len = contents.length; i < len; i++) {
            String content = contents[i];
            sb.append("    ").append(content.trim()).append("\n");
        }
        return sb.toString();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        setTitle(R.string.update_version);
        updateInfoTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        updateInfoTv.setOnTouchListener((view, motionEvent) -> {
            // Parents stop intercepting from the first touch, so a scroll container cannot steal
            // the drag meant for the scrolling text.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            //请求所有父类的view不拦截本view的触摸事件
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            //触摸松开时，允许父类的view重新拦截触摸事件
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // Returning false lets the ScrollingMovementMethod still handle the event.
            return false;
        });

        // The reload action on the error view simply repeats the query.
        loadingLayout.setOnReloadListener(v -> loadUpdateInfo());

        loadUpdateInfo();
    }

    private void loadUpdateInfo() {
        // Queries platform "android" for versionName and is bound to DESTROY, so a response
        // arriving after destruction is dropped. onStart shows loading, and onError shows the
        // reload message.
        PmApp.getInstance().getRetrofit().create(PmApi.class).queryUpdateInfo("android", versionName).compose(Transformers.sTransformer()).compose(bindUntilEvent(ActivityEvent.DESTROY)).compose(Transformers.switchSchedulers()).subscribe(new RxHttpSubscriber<UpdateInfoEntity>(){
            @Override
            public void onNext(UpdateInfoEntity updateInfoEntity) {
                super.onNext(updateInfoEntity);
                // A null entity is treated the same as a failed request.
                if(updateInfoEntity == null){
                    NewUpdateActivity.this.showError(R.string.update_load_info_failed_reload);
                    return;
                }
                NewUpdateActivity.this.updateInfo = updateInfoEntity;
                NewUpdateActivity.this.updateInfoTv.setText(formatUpdateMessage(updateInfoEntity.getMessage()));
                NewUpdateActivity.this.showContent();
                // Must come after updateInfo is assigned, because the QR callable reads its URL.
                loadQrcode();
            }

            @Override
            public void onStart() {
                super.onStart();
                NewUpdateActivity.this.showLoading();
            }

            @Override
            public void onError(Throwable e) {
                NewUpdateActivity.this.showError(R.string.update_load_info_failed_reload);
            }

            @Override
            public boolean toastError() {
                return true;
            }
        });
    }

    private void loadQrcode(){
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // The code is generated off the main thread on CommonExecutor.executor at 200 dp
                // converted to pixels. The bitmap is set on the main thread unless the activity
                // was destroyed first.
                return QRCodeEncoder.createQRCode(NewUpdateActivity.this.updateInfo.getUrl(), DimenUtils.dpToPx(200.0F));
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor)).compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                super.onNext(bitmap);
                downLoadQrcodeImageView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen pauses the download and removes its notification before either exit
        // path.
        FileDownloader.getImpl().pause(downloadId);
        NotifyUtil.cancel(downloadId);

        // When UpdateHelper.isMajorMinorMismatch() holds, the whole app exits instead of skipping
        // the update.
        if(UpdateHelper.isMajorMinorMismatch()){
            PmApp.getInstance().exitApp(this);
            finish();
            return;
        }
        // Otherwise Boolean.TRUE is posted under key "tag_skip_update" for subscribers, and only
        // this screen closes.
        RxBus.get().withKey("tag_skip_update").send(Boolean.TRUE);
        finish();
    }

    @OnLongClick(R.id.download_qrcode)
    public boolean onQRCode(){
        // The positive button opens the download URL with a VIEW intent in the BROWSABLE category.
        new MaterialDialog.Builder(this).title(R.string.tip_title).content("识别二维码").positiveText("识别").negativeText("取消").negativeColor(ResourcesUtil.getColor(R.color.grey)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setData(Uri.parse(updateInfo.getUrl()));
                    // NEW_TASK is required because the intent is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.getAppContext().startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        }).show();
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read by the notification logic to tell whether the user is watching this screen.
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
    }

    public static class UpdateNotificationListener extends FileDownloadNotificationListener {

        private WeakReference<NewUpdateActivity> activityRef;
        private BaseNotificationItem notificationItem;

        public UpdateNotificationListener(WeakReference<NewUpdateActivity> activityRef) {
            // Dereferences the reference immediately, so it must be built from a live activity, as
            // onCreate does.
            super(activityRef.get().notificationHelper);
            this.activityRef = activityRef;

        }

        @Override
        public void completed(BaseDownloadTask task) {
            super.completed(task);

            if (activityRef.get() != null) {
                activityRef.get().mProgressBar.setProgress(task.getTotalBytes());
                activityRef.get().state = NewUpdateState.COMPLETED;
                activityRef.get().actionBt.setText(ResourcesUtil.getString(R.string.click_open));
                activityRef.get().actionBt.setBackgroundColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color.colorPrimary));
                activityRef.get().actionBt.setFocusBackgroundColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color.colorPrimaryDark));
                // Both sides use the total, for example "5.2 MB/5.2 MB", because the download is
                // complete.
                activityRef.get().downloadInfoTv.setText(String.format("%s/%s", Utils.formatFileSize(task.getTotalBytes()), Utils.formatFileSize(task.getTotalBytes())));
                // Opens the downloaded file as soon as it finishes, without waiting for a tap.
                FileOperation.openFile(activityRef.get().downloadPath, activityRef.get());

                //用户在前台时取消通知
                if(activityRef.get().resumed && notificationItem != null){
                    NotifyUtil.cancel(notificationItem.getId());
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            if (activityRef.get() != null) {
                // ERROR makes the next tap on the button start a new task.
                activityRef.get().state = NewUpdateState.ERROR;
                activityRef.get().actionBt.setText(ResourcesUtil.getString(R.string.download_failed));
                activityRef.get().actionBt.setBackgroundColor(ResourcesUtil.getColor(R.color.fab));
                activityRef.get().actionBt.setFocusBackgroundColor(ResourcesUtil.getColor(R.color.fab_pressed));
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            if (activityRef.get() != null) {
                // PAUSE makes the next tap start a new task to resume the download.
                activityRef.get().state = NewUpdateState.PAUSE;
                activityRef.get().actionBt.setText(ResourcesUtil.getString(R.string.click_resume));
                activityRef.get().actionBt.setBackgroundColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color.colorPrimary));
                activityRef.get().actionBt.setFocusBackgroundColor(ResourcesUtil.getColor(com.syrorix.im.component.conference.R.color.colorPrimaryDark));
            }
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            if (activityRef.get() != null) {
                // State becomes DOWNLOADING already while pending, so a tap during this phase
                // pauses rather than starting a second task.
                activityRef.get().state = NewUpdateState.DOWNLOADING;
                activityRef.get().downloadInfoTv.setText(String.format("%s/%s", Utils.formatFileSize(task.getSoFarBytes()), Utils.formatFileSize(task.getTotalBytes())));
                activityRef.get().downloadLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            if (activityRef.get() != null) {
                activityRef.get().downloadInfoTv.setText(String.format("%s/%s", Utils.formatFileSize(task.getSoFarBytes()), Utils.formatFileSize(task.getTotalBytes())));
                // The maximum is reset on each call because totalBytes may only become known after
                // the connection is made. Both values are int byte counts.
                activityRef.get().mProgressBar.setMax(totalBytes);
                activityRef.get().mProgressBar.setProgress(soFarBytes);
            }
        }

        @Override
        public void started(BaseDownloadTask task) {
            super.started(task);
            if (activityRef.get() != null) {
                activityRef.get().state = NewUpdateState.DOWNLOADING;
                activityRef.get().downloadInfoTv.setText(String.format("%s/%s", Utils.formatFileSize(task.getSoFarBytes()), Utils.formatFileSize(task.getTotalBytes())));
                activityRef.get().actionBt.setText(ResourcesUtil.getString(R.string.click_pause));
                activityRef.get().actionBt.setBackgroundColor(ResourcesUtil.getColor(R.color.fbutton_color_turquoise));
                activityRef.get().actionBt.setFocusBackgroundColor(ResourcesUtil.getColor(R.color.fbutton_color_green_sea));
                activityRef.get().downloadLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public BaseNotificationItem create(BaseDownloadTask task) {
            // The base listener calls this to build the item for a task. The last item is kept in
            // the field so completed() can cancel it.
            notificationItem = new NotificationItem(task.getId(), activityRef);
            notificationItem.setTitle(ResourcesUtil.getString(R.string.pm_app_name) + "版本更新");
            notificationItem.setDesc(ResourcesUtil.getString(R.string.pm_app_name) + "版本更新");
            return notificationItem;
        }

        @Override
        public void addNotificationItem(BaseDownloadTask task) {
            super.addNotificationItem(task);
        }

        @Override
        public void destroyNotification(BaseDownloadTask task) {
            super.destroyNotification(task);
        }

        @Override
        public boolean disableNotification(BaseDownloadTask task) {
            // Suppresses the notification only for a completed task while the activity exists and
            // is resumed, so the user does not see a duplicate of the on-screen result.
            return task.getStatus() == FileDownloadStatus.completed && activityRef.get() != null && activityRef.get().resumed;
        }

        @Override
        public boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem current) {
            // Returning true keeps the base listener from cancelling the item when the task ends,
            // so the final status text stays visible.
            return true;
        }
    }
}
