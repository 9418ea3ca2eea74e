/*
 * Registers itself as the default uncaught exception handler, turns each crash into a CrashInfo
 * record, writes it to a private ".cr" file and uploads every pending file through a Retrofit
 * service. init must run first: it stores the Context that all other methods use and keeps the
 * previous handler so the crash still reaches it afterwards. handleException fills the shared
 * crashInfo field step by step, saves it, then uploads all report files, including ones left from
 * earlier runs. A report file is deleted only when the server answers with ret 200 or when it
 * cannot be deserialized.
 */
package com.syrorix.base.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syrorix.base.api.CrashReporterService;
import com.syrorix.base.model.CrashInfo;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.TelephoneUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Captures uncaught exceptions of the app, saves them to report files and uploads them to the
 * server.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashReporter.class.getSimpleName();
    public static CrashReporter instance;

    /**
     * Replaced with a new record on each handled exception; the collect methods write into it, so
     * they rely on handleException having created it first.
     */
    public CrashInfo crashInfo = null;

    public Context context;

    /**
     * The handler installed before init, so the platform's own crash handling still runs after the
     * report is saved.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashReporter getInstance() {
        if (instance == null)
            instance = new CrashReporter();
        return instance;
    }

    /**
     * If the exception had not handled ,it will call this function ,you can write the exception
     * stack to file,send to server and so on.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable thr) {
        // handling system exception
        handleException(thr);
        // Chaining keeps the earlier handler's behaviour; with none recorded the process is killed
        // directly so it ends rather than continuing after the uncaught exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, thr);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    public final void collectPackageInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                crashInfo.setPackageName(pi.packageName);
                // A missing versionName is stored as "not set" instead of null.
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                crashInfo.setVersionName(versionName);
                crashInfo.setVersionCode(String.valueOf(pi.versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error while collect package info", e);
        }

    }

    public final void uploadReport(final File file) {
        if (file == null || !file.exists()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            CrashInfo info;
            try {
                // Reads back the single CrashInfo object that saveReportToFile wrote with
                // ObjectOutputStream.
                ObjectInputStream ois = new ObjectInputStream(fis);
                info = (CrashInfo) ois.readObject();
                ois.close();
            } catch (Exception e) {
                // An unreadable report can never be uploaded, so it is dropped.
                file.delete();
                // Rethrown to the outer catch, which only prints it, so nothing is uploaded for
                // this file.
                throw e;
            } finally {
                fis.close();
            }
            // A fresh random id is set on every attempt, so a file retried on a later pass is sent
            // with a different id.
            info.setId(UUID.randomUUID().toString());

            // The request runs on the io scheduler and its result is handled on the main thread;
            // this method returns before the upload finishes.
            RetrofitClient.getInstance().create(CrashReporterService.class).reportCrash(info)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).safeSubscribe(new Observer<Result>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Result result) {
                    // Only a ret of 200 removes the file; errors and other codes keep it for the
                    // next uploadPendingReports pass.
                    if (result != null && result.getRet() == 200) {
                        file.delete();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void collectCrashInfo(Throwable thr) {
        String stacktrace = null;
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        thr.printStackTrace();
        // Written once to stderr and once into the writer; the loop then appends each nested
        // cause's trace, following getCause until it returns null.
        thr.printStackTrace(printWriter);
        Throwable cause = thr.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        stacktrace = result.toString();
        printWriter.close();
        crashInfo.setStackTrace(stacktrace);
    }


    public void collectDeviceInfo() {
        crashInfo.setDeviceModel(Build.MODEL);
        crashInfo.setRomVersion(Build.DISPLAY);
        try {
            crashInfo.setImei(TelephoneUtils.getImei(context));
        } catch (Exception e) {
            // IMEI is optional; ignore failures
        }
        crashInfo.setSdkInt(new BigDecimal(Build.VERSION.SDK_INT));
    }

    /**
     * 处理捕获的异常
     */
    public final boolean handleException(Throwable ex) {
        try {
            if (ex == null) {
                Log.w(TAG, "handleException --- ex==null");
                // Returns true for a null exception without writing a report.
                return true;
            }

            ex.printStackTrace();
            // A new record per crash; it must exist before the collectors below, each of which
            // writes into it.
            crashInfo = new CrashInfo();
            crashInfo.setCrashTime(new Date());
            attachUserId();
            collectPackageInfo(context);
            collectDeviceInfo();
            collectCrashInfo(ex);
            // 保存错误到本地文件中,并接着上报
            saveReportToFile();
            // Called after saving so the new report is among the listed files; if its upload does
            // not complete before the process ends, the file stays on disk for
            // sendPreviousReportsToServer.
            uploadPendingReports(context);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while handling exception...", e);
        }

        return false;
    }

    public final void saveReportToFile() {
        try {
            // Random UUID names keep reports from overwriting each other; openFileOutput puts them
            // in getFilesDir(), which is where listReportFiles looks.
            FileOutputStream trace = context.openFileOutput("" + UUID.randomUUID() + ".cr",
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(trace);
                oos.writeObject(crashInfo);
                oos.flush();
                oos.close();
            } finally {
                trace.close();
            }
        } catch (Exception ioe) {
            Log.e(TAG, "an error occured while writing report file...", ioe);
        }
    }

    public final String[] listReportFiles(Context context) {
        File targetDir = context.getFilesDir();

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".cr");
            }
        };
        // File.list returns null if the directory cannot be read, which uploadPendingReports
        // checks for.
        return targetDir.list(filter);
    }

    public final void uploadPendingReports(Context context) {
        String[] reportFiles = listReportFiles(context);
        if (reportFiles != null && reportFiles.length > 0) {
            // The TreeSet orders names alphabetically; with UUID names this order is unrelated to
            // crash time.
            TreeSet<String> sortedFiles = new TreeSet<String>();
            sortedFiles.addAll(Arrays.asList(reportFiles));
            Iterator<String> orderedFiles = sortedFiles.iterator();
            while (orderedFiles.hasNext()) {
                String reportFileName = orderedFiles.next();
                File reportFile = new File(context.getFilesDir(), reportFileName);
                uploadReport(reportFile);
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        // Kept before replacing it so uncaughtException can pass each crash on.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 设置用户ID标识
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // Null or empty IDs are ignored, leaving any stored ID in place; attachUserId reads it
            // back for each report.
            SharedPreferenceUtils.put(context, "user_id", userId);
        }
    }

    /**
     * 将用户ID标识挂接
     */
    public final void attachUserId() {
        // Falls back to an empty string when no ID was ever stored.
        String userId = SharedPreferenceUtils.get(context, "user_id", "");
        crashInfo.setCreateBy(userId);
    }

    /**
     * 将以前未上传的错误报告上传给服务器
     */
    public void sendPreviousReportsToServer() {
        uploadPendingReports(context);
    }

}
