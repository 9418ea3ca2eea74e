/*
 * Crash screen opened with the crash library's intent extras. onCreate reads the restart activity,
 * event listener and error details from the intent, then saves the details on a background thread
 * to a timestamped file on shared storage. report uploads that file, together with version,
 * platform, time and device fields, in one multipart request to the selected server, and a second
 * tap after a successful upload is refused. closeApp and restartApp hand control back to
 * CustomActivityOnCrash.
 */
package cn.com.obmenix.pm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.protocol.api.PmApi;
import com.syrorix.pms.core.api.HttpLogInterceptor;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.CustomActivityOnCrash;
import com.yuyh.library.utils.DeviceUtils;
import com.yuyh.library.utils.PackageUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.converter.gson.NobodyConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 崩溃信息搜集页面 */
public class PmCrashActivity extends ToolbarActivity {

    /**
     * Null when the crash intent names no restart activity, in which case restartApp closes the
     * app instead.
     */
    public Class<? extends Activity> restartActivityClass;
    public CustomActivityOnCrash.EventListener eventListener;
    public String crashLogContent;
    public HashMap<String, String> deviceSignature;
    /**
     * Stays null until the save task passes the permission check, so report does nothing before
     * then.
     */
    public String logFilePath;
    /**
     * Set only after a successful upload; a failed upload leaves it false so the user can retry.
     */
    public boolean logSubmitted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.init(getApplication());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_crash);
        ButterKnife.bind(this);
        restartActivityClass = CustomActivityOnCrash.getRestartActivityClass(getIntent());
        eventListener = CustomActivityOnCrash.getEventListener(getIntent());
        crashLogContent = CustomActivityOnCrash.getErrorDetails(this, getIntent());
        // Read from the intent's "signature" extra and cast to HashMap.
        deviceSignature = (HashMap<String, String>) getIntent().getSerializableExtra("signature");

        // Saving starts at once, so the file can exist before the user taps report.
        saveCrashLogToFile();
    }

    @OnClick
    public void closeApp() {
        CustomActivityOnCrash.closeApplication(this, eventListener);
    }

    @OnClick
    public void report() {
        // Returns silently when there is nothing to send or no file was written, for example
        // without storage permission.
        if (StringUtils.isEmpty(crashLogContent) || logFilePath == null) {
            return;
        }

        if (logSubmitted) {
            toastMessage("你已提交过日志");
            return;
        }

        // A separate client with only the logging interceptor and 30-second timeouts; unlike
        // PmApp's shared client, it adds no login headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 添加日志
        HttpLogInterceptor loggingInterceptor = new HttpLogInterceptor();
        builder.addInterceptor(loggingInterceptor);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        ServerProfile profile = ServerProfileManager.getInstance().getSelectedProfile();
        OkHttpClient client = builder.build();

        // The base URL is built from the selected profile, as in PmApp.getServerUrl, with a
        // default Gson converter.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://" + profile.address + "/lingtalk/")
                .addConverterFactory(NobodyConverterFactory.create()).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).client(client).build();

        File upFile = new File(logFilePath);
        RequestBody versionName = RequestBody.create(MediaType.parse("multipart/form-data"),
                PackageUtils.getVersionName(PmCrashActivity.this));
        RequestBody platform = RequestBody.create(MediaType.parse("multipart/form-data"),
                "android");
        RequestBody timestamp = RequestBody.create(MediaType.parse("multipart/form-data"),
                String.valueOf(System.currentTimeMillis()));
        RequestBody deviceInfo = RequestBody.create(MediaType.parse("multipart/form-data"),
                DeviceUtils.getManufacturer() + ' ' + DeviceUtils.getModel());
        RequestBody deviceId = RequestBody.create(MediaType.parse("multipart/form-data"),
                "无");
        // The file part is named "file" and keeps the log's file name; the other fields go as
        // separate form-data text parts.
        RequestBody file = RequestBody.create(MediaType.parse("multipart/form-data"), upFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", upFile.getName(), file);

        // bindUntilEvent(DESTROY) drops the result once the screen is gone; onStart shows the wait
        // dialog, and both outcomes hide it.
        retrofit.create(PmApi.class)
                .uploadDeviceLog(versionName, platform, timestamp, deviceInfo, deviceId, body)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onNext(NoBodyEntity entity) {
                        super.onNext(entity);
                        PmCrashActivity.this.hideWaitDialog();
                        PmCrashActivity.this.toastMessage(R.string.upload_ssuc);
                        setLogSubmitted(PmCrashActivity.this, true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        PmCrashActivity.this.hideWaitDialog();
                        PmCrashActivity.this.toastMessage("提交失败");
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        PmCrashActivity.this.showWaitDialog(R.string.waiting_sending_tip);
                    }
                });
    }

    @OnClick
    public void restartApp() {
        if (restartActivityClass != null) {
            CustomActivityOnCrash.restartApplication(this, new Intent(this, restartActivityClass),
                    eventListener);
        } else {
            CustomActivityOnCrash.closeApplication(this, eventListener);
        }
    }

    @Override
    public boolean isShowNavigation() {
        return false;
    }

    public final void saveCrashLogToFile() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String fileTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-sss", Locale.getDefault())
                        .format(new Date());

                String fileName = "crash-" + fileTime + ".log";
                // Without WRITE_EXTERNAL_STORAGE nothing is written, false is emitted and
                // logFilePath stays null.
                if (EasyPermissions.hasPermissions(PmCrashActivity.this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    String path = Environment.getExternalStorageDirectory().getPath()
                            + "/obmenix/pm/log/";
                    File fileDir = new File(path);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    // The path is recorded before writing, so report sees it as soon as this step
                    // has run.
                    setLogFilePath(PmCrashActivity.this, path + fileName);
                    FileOutputStream fos = new FileOutputStream(getLogFilePath(PmCrashActivity.this));
                    try {
                        // Written in the platform's default charset; the stream is closed even if
                        // write throws, and the exception then reaches onError.
                        fos.write(crashLogContent.getBytes());
                    } finally {
                        fos.close();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideWaitDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean success) {
                    }

                    @Override
                    public void onStart() {
                        // The wait dialog covers the save; onCompleted or onError hides it, and
                        // the Boolean result is not used.
                        showWaitDialog(R.string.pm_save_crash_log_tip);
                    }
                });
    }

    /**
     * These static helpers set a field and return the value set; the anonymous classes above call
     * them.
     */
    public static String setLogFilePath(PmCrashActivity context, String logFilePath) {
        context.logFilePath = logFilePath;
        return logFilePath;
    }

    public static boolean setLogSubmitted(PmCrashActivity context, boolean value) {
        context.logSubmitted = value;
        return value;
    }

    public static String getLogFilePath(PmCrashActivity context) {
        return context.logFilePath;
    }

}
