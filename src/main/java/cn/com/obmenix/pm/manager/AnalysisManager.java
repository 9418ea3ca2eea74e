/*
 * Collects usage-analytics records for events and page stays, matches them against configs fetched
 * from the analytics server, and uploads them in batches. The shared instance from getInstance
 * keeps a pending batch, a deferred list and a config map, all guarded by one reentrant lock.
 * Until configs load, report2 holds records with id 0 in the deferred list and starts
 * fetchConfigs; a successful fetch moves matching deferred records into the batch and flushes
 * them. After loading, report2 resolves tag keys to ids and flushes once five records wait. flush
 * hands a snapshot to ReportAnalysisTask, whose failure callback puts the records back.
 */
package cn.com.obmenix.pm.manager;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.protocol.api.AnalysisApi;
import cn.com.obmenix.pm.protocol.bean.Analysis;
import cn.com.obmenix.pm.protocol.bean.AnalysisConfig;
import cn.com.obmenix.pm.ui.activity.NewUpdateActivity;
import cn.com.obmenix.pm.ui.activity.PmLoginActivity;
import cn.com.obmenix.pm.ui.activity.PmSplashActivity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.grandlynn.function.worker.task.DispatchRunnable;
import com.common.grandlynn.function.worker.task.Task;
import com.common.http.BaseModel;
import com.common.http.OkCode;
import com.common.setting.RomUtil;
import com.common.util.CommonExecutor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrorix.im.component.conference.util.DeviceUtil;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

import timber.log.Timber;

/**
 * 自定义统计管理器
 */
public class AnalysisManager {
    /**
     * Records waiting for upload, accessed only under the lock; flush empties it and failed
     * uploads are appended back.
     */
    public final List<Analysis> batch = new LinkedList<>();
    /**
     * Records reported before configs loaded; a successful config fetch drains and clears them.
     */
    public final List<Analysis> deferredAnalyses = new LinkedList<>();
    /**
     * Each config sits under its analysis id. A type 1 config is also stored under its android
     * key's hashCode, and a type 2 config under its code's hashCode; a later put on the same key
     * replaces the earlier one.
     */
    public SparseArray<AnalysisConfig> configs = new SparseArray<>();
    /**
     * Reentrant because report2 calls flush while holding it and flush locks again.
     */
    public final ReentrantLock lock = new ReentrantLock();

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully published instance.
     */
    public static volatile AnalysisManager instance;

    /**
     * Read without the lock as a fast path, then rechecked under it in report2; set true inside
     * the lock together with the config map.
     */
    public volatile boolean configLoaded;

    /**
     * Non-null while a config request is pending; report2 starts a new fetch only when it is null.
     */
    public Call<BaseModel<List<AnalysisConfig>>> configCall;

    public static AnalysisManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (AnalysisManager.class) {
            if (instance == null) {
                instance = new AnalysisManager();
            }
        }
        return instance;
    }

    /**
     * 立即上报缓存的数据
     */
    public void flush() {
        // The batch is copied and cleared under the lock so later records start a new batch; an
        // empty batch still yields a task with a zero-length array.
        Analysis[] analyses;
        try {
            lock.lock();
            analyses = new Analysis[batch.size()];
            for (int i = 0; i < batch.size(); i++) {
                analyses[i] = batch.get(i);
            }
            batch.clear();
        } finally {
            lock.unlock();
        }

        Task task = new ReportAnalysisTask(analyses, new IAnalysisReport() {
            @Override
            public void onReportSucceeded() {
            }

            @Override
            public void onReportFailed(Analysis[] analyses) {
                try {
                    lock.lock();
                    // Failed records are appended after any newer ones and go out with a later
                    // flush.
                    batch.addAll(Arrays.asList(analyses));
                } finally {
                    lock.unlock();
                }
            }
        });

        task.getExecutor().execute(new DispatchRunnable(task));
    }

    public List<AnalysisConfig> configList = new ArrayList<>();

    /**
     * Without a server URL nothing is requested and configCall stays null, so each later deferred
     * report2 calls this again.
     */
    public final void fetchConfigs() {
        String url = PmApp.getInstance().getConfigValue("analysis_server_url");
        if (url == null) {
            Timber.tag("AnalysisManager").e("未获取到埋点上报的服务器地址");
            return;
        }
        configCall = PmApp.getInstance().getRetrofit()
                .create(AnalysisApi.class)
                .getAnalysisList(url + "/system/analysis/list", "android");
        configCall.enqueue(new Callback<BaseModel<List<AnalysisConfig>>>() {
            @Override
            public void onResponse(Call<BaseModel<List<AnalysisConfig>>> call, Response<BaseModel<List<AnalysisConfig>>> response) {
                boolean success = false;
                if (response.isSuccessful()) {
                    BaseModel<List<AnalysisConfig>> results = response.body();
                    // Counts as success only for an HTTP success with a body whose ret equals the
                    // default OK code.
                    success = results != null && results.getRet() == OkCode.DEFAULT.getCode();
                    if (success) {
                        configList = results.getResponseData();
                        try {
                            lock.lock();
                            for (AnalysisConfig config : configList) {
                                configs.put(config.getAnalysisId(), config);
                                // Example: a type 1 config with id 7 is found both by 7 and by its
                                // android key's hashCode, which is how tag keys and event keys
                                // resolve.
                                if (config.getType() == 1 && config.getAndroidKey() != null) {
                                    configs.put(config.getAndroidKey().hashCode(), config);
                                } else if (config.getType() == 2 && config.getCode() != null) {
                                    configs.put(config.getCode().hashCode(), config);
                                }
                            }
                            // Set inside the same lock as the map fill, so report2's locked
                            // recheck never sees a half-filled map as loaded.
                            configLoaded = true;
                        } finally {
                            lock.unlock();
                        }

                        // 补上报延迟的analysis
                        if (!CheckUtils.isEmpty(deferredAnalyses)) {
                            try {
                                lock.lock();
                                for (Analysis analysis : deferredAnalyses) {
                                    // A deferred record is kept if its id is not -1 and is a
                                    // registered key. It is also kept if its tag key hash finds a
                                    // config, and then it takes that config's id; any other record
                                    // is dropped.
                                    if (analysis.getAnalysisId() != -1 && configs.indexOfKey(analysis.getAnalysisId()) >= 0) {
                                        batch.add(analysis);
                                    } else if (analysis.getTagKey() != null && configs.indexOfKey(analysis.getTagKey().hashCode()) >= 0) {
                                        analysis.setAnalysisId(configs.get(analysis.getTagKey().hashCode()).getAnalysisId());
                                        batch.add(analysis);
                                    }
                                }
                                // Cleared so the same records cannot be queued again by a later
                                // fetch.
                                deferredAnalyses.clear();
                            } finally {
                                lock.unlock();
                            }
                            // Flushes at once even when fewer than five records were recovered.
                            flush();
                        }
                    }
                }
                // Cleared on every response, even an unsuccessful one; configLoaded then stays
                // false, so the next report2 fetches again.
                configCall = null;
            }

            @Override
            public void onFailure(Call<BaseModel<List<AnalysisConfig>>> call, Throwable t) {
                configCall = null;
                // A network failure also leaves the next report2 free to refetch.
                configLoaded = false;
            }
        });
    }

    public void report2(Analysis newAnalysis) {
        Timber.tag("AnalysisManager").d("report: " + newAnalysis.toString());
        if (!configLoaded) {
            boolean deferred = false;
            try {
                lock.lock();
                // Rechecked under the lock because fetchConfigs may have finished since the
                // unlocked read.
                if (!configLoaded) {
                    deferred = true;
                    // 只缓存无标识的数据
                    if (newAnalysis.getAnalysisId() == 0) {
                        deferredAnalyses.add(newAnalysis);
                    }
                }
            } finally {
                lock.unlock();
            }
            // Records with a nonzero id reaching this point were not stored; either way a fetch
            // starts if none is pending.
            if (deferred) {
                if (configCall == null) {
                    fetchConfigs();
                }
                return;
            }
        }

        try {
            lock.lock();
            // A tag key found in configs overrides the id; without a match, a record with id 0 is
            // dropped, while a nonzero id is queued unchecked.
            if (newAnalysis.getTagKey() != null && configs.indexOfKey(newAnalysis.getTagKey().hashCode()) >= 0) {
                newAnalysis.setAnalysisId(configs.get(newAnalysis.getTagKey().hashCode()).getAnalysisId());
            } else if (newAnalysis.getAnalysisId() == 0) {
                return;
            }

            batch.add(newAnalysis);
            // Example: the fifth queued record triggers flush, which sends all five; fewer records
            // wait for the next report or a config-fetch flush.
            if (batch.size() >= 5) {
                flush();
            }
        } finally {
            lock.unlock();
        }
    }

    public void reportEvent(String eventKey) {
        // Work runs on the common executor and stops after logout. Before configs load, the event
        // key becomes the tag key and report2 defers it. After loading, only keys whose hashCode
        // finds a config are reported, with that config's id.
        Observable.just(eventKey)
                .subscribeOn(CommonExecutor.executorScheduler)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        if (!configLoaded) {
                            Analysis analysis = new Analysis();
                            analysis.setPlatform("android");
                            analysis.setTimestamp(System.currentTimeMillis());
                            analysis.setUserId(PmApp.currentUserId());
                            analysis.setVersion("7.14.0.03487dd39");
                            analysis.setTagKey(s);
                            // The system text is harmony plus its version; otherwise it is the ROM
                            // name, then the ROM version when that is not unknown, then the
                            // Android release.
                            if (DeviceUtil.isHarmonyOs()) {
                                analysis.setSystem(String.format("harmony %s", DeviceUtil.getHarmonyVersion()));
                            } else {
                                if (TextUtils.equals(RomUtil.getVersion(), "unknown")) {
                                    analysis.setSystem(RomUtil.getName() + " " + Build.VERSION.RELEASE);
                                } else {
                                    analysis.setSystem(RomUtil.getName() + " " + RomUtil.getVersion() + " " + Build.VERSION.RELEASE);
                                }
                            }
                            report2(analysis);
                            return;
                        }

                        AnalysisConfig config;
                        try {
                            lock.lock();
                            // The lookup key is the event string's hashCode, the same key
                            // fetchConfigs stores for android keys and codes.
                            config = configs.get(s.hashCode());
                        } finally {
                            lock.unlock();
                        }
                        if (config == null) {
                            return;
                        }
                        Analysis analysis = new Analysis();
                        analysis.setPlatform("android");
                        analysis.setTimestamp(System.currentTimeMillis());
                        analysis.setUserId(PmApp.currentUserId());
                        analysis.setVersion("7.14.0.03487dd39");
                        analysis.setAnalysisId(config.getAnalysisId());
                        if (DeviceUtil.isHarmonyOs()) {
                            analysis.setSystem(String.format("harmony %s", DeviceUtil.getHarmonyVersion()));
                        } else {
                            if (TextUtils.equals(RomUtil.getVersion(), "unknown")) {
                                analysis.setSystem(RomUtil.getName() + " " + Build.VERSION.RELEASE);
                            } else {
                                analysis.setSystem(RomUtil.getName() + " " + RomUtil.getVersion() + " " + Build.VERSION.RELEASE);
                            }
                        }
                        report2(analysis);

                    }
                });
    }

    /**
     * 上报页面停留时间
     *
     * @param activity     页面activity
     * @param stayPageId   停留页面id
     * @param stayPageType 停留页面类型
     */
    public void reportStayPage(final Activity activity, String stayPageId, int stayPageType) {
        // 排除页面
        if (getInstance().isExcludedPage(activity.getClass())) {
            return;
        }

        // Excluded pages report nothing. The record is built on the executor scheduler, and
        // report2 resolves its tag key, the activity's full class name, to an id.
        Observable.fromCallable(new Callable<Analysis>() {
            @Override
            public Analysis call() throws Exception {
                Analysis analysis = new Analysis();
                analysis.setPlatform("android");
                analysis.setTimestamp(System.currentTimeMillis());
                analysis.setUserId(PmApp.currentUserId());
                analysis.setVersion("7.14.0.03487dd39");
                // 页面停留时间类型
                analysis.setStayPageType(stayPageType);
                // 页面停留时间id
                analysis.setStayPageId(stayPageId);
                analysis.setTagKey(activity.getClass().getName());

                if (DeviceUtil.isHarmonyOs()) {
                    analysis.setSystem(String.format("harmony %s", DeviceUtil.getHarmonyVersion()));
                } else {
                    if (TextUtils.equals(RomUtil.getVersion(), "unknown")) {
                        analysis.setSystem(RomUtil.getName() + " " + Build.VERSION.RELEASE);
                    } else {
                        analysis.setSystem(RomUtil.getName() + " " + RomUtil.getVersion() + " " + Build.VERSION.RELEASE);
                    }
                }
                return analysis;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<Analysis>() {
                    @Override
                    public void onNext(Analysis analysis) {
                        super.onNext(analysis);
                        report2(analysis);
                    }
                });
    }

    // 要排除的页面
    public boolean isExcludedPage(Class<?> activityClz) {
        // Exact class comparison, so subclasses of these activities are not excluded.
        return activityClz == PmSplashActivity.class
                || activityClz == PmLoginActivity.class
                || activityClz == NewUpdateActivity.class;
    }

    /**
     * Uploads one snapshot; the callback gets the same array back on failure so it can be
     * re-queued.
     */
    public static class ReportAnalysisTask extends Task {
        public final Analysis[] analyses;
        public final IAnalysisReport callback;

        public ReportAnalysisTask(Analysis[] analyses, IAnalysisReport callback) {
            this.analyses = analyses;
            this.callback = callback;
        }

        @Override
        public void run() {
            String url = PmApp.getInstance().getConfigValue("analysis_server_url");
            // Returning here calls neither callback, so this snapshot is not re-queued.
            if (url == null) {
                Timber.tag("AnalysisManager").e("未获取到埋点上报的服务器地址");
                return;
            }
            Gson gson = new GsonBuilder().create();
            // The whole snapshot is sent as one JSON array in a single request.
            String json = gson.toJson(analyses);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            PmApp.getInstance().getRetrofit()
                    .create(AnalysisApi.class)
                    .report(url + "/system/analysis/upload", body)
                    .enqueue(new Callback<BaseModel<NoBodyEntity>>() {
                        @Override
                        public void onFailure(Call<BaseModel<NoBodyEntity>> call, Throwable t) {
                            if (callback != null) {
                                callback.onReportFailed(analyses);
                            }
                        }

                        @Override
                        public void onResponse(Call<BaseModel<NoBodyEntity>> call, Response<BaseModel<NoBodyEntity>> response) {
                            // A non-success status, an empty body or a ret other than the default
                            // OK code counts as failure.
                            boolean success = false;
                            if (response.isSuccessful()) {
                                BaseModel<NoBodyEntity> results = response.body();
                                success = results != null && results.getRet() == OkCode.DEFAULT.getCode();
                            }

                            if (success) {
                                if (callback != null) {
                                    callback.onReportSucceeded();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onReportFailed(analyses);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Outcome callback for one upload; on failure it receives the records that were sent.
     */
    public interface IAnalysisReport {
        void onReportSucceeded();

        void onReportFailed(Analysis[] analyses);
    }

    /**
     * Returns the field itself, which fetchConfigs replaces on each successful load.
     */
    public List<AnalysisConfig> getConfigList() {
        return configList;
    }
}
