/*
 * Runs a repeating heartbeat job through the android-job library to keep the socket session alive
 * and to trigger recovery and periodic reports. scheduleHeartBeat cancels the previous request and
 * books a new one-off job whose execution window comes from the "heart_beat_time" config. onRunJob
 * does its work and then calls scheduleHeartBeat again, so each run books the next one.
 * heartBeatJobId carries the current request id between these calls. The two timestamp fields
 * limit the message-time report to once every five minutes and the online report to once every
 * thirty, counted across runs.
 */
package cn.com.obmenix.pm.job;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.LTHeartBeatRequest;
import cn.com.obmenix.pm.protocol.ReportOnlineRequest;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.protocol.worker.MsgRecvTimeReporter;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.network.NetworkUtils;

import timber.log.Timber;

public class PmCoreJob extends PmBaseJob {
    public static final String TAG = "job_core_tag";
    /**
     * Id of the last scheduled heartbeat request; it stays 0 until the first schedule, and the
     * cancel check treats 0 as nothing to cancel.
     */
    public static int heartBeatJobId = 0;

    /**
     * Schedules the heartbeat job; "heart_beat_time" is read as "interval:flex" in seconds.
     */
    public static synchronized void scheduleHeartBeat() {
        // Cancelling first means repeated calls replace the pending request instead of adding
        // another beside it.
        cancelHeartBeat();
        String value = PmApp.getInstance().getConfigValue("heart_beat_time");
        Timber.tag(TAG).d("HB_TIME: " + value);
        int s1 = 60;
        int s2 = 90;
        if (!StringUtils.isEmpty(value)) {
            final String[] split = value.split(":");
            // A value of "30:45" gives s1 = 30 and s2 = 45; "30" alone has no split[1], so s2 is
            // parsed from an empty string with 90 passed as the fallback.
            s1 = NumberUtils.parseInt(split.length > 0 ? split[0] : "", 60);
            s2 = NumberUtils.parseInt(split.length > 1 ? split[1] : "", 90);
        }
        // The window bounds are given in milliseconds, so "30:45" becomes a start of 30000 ms and
        // an end of 45000 ms after scheduling.
        heartBeatJobId = new JobRequest.Builder(TAG)
                .setExecutionWindow(s1 * 1000, s2 * 1000)
                .build()
                .schedule();
    }

    public static synchronized void cancelHeartBeat() {
        if (heartBeatJobId > 0) {
            JobManager.instance().cancel(heartBeatJobId);
        }
    }

    /**
     * Both timestamps start at 0, so the first run in the process always passes both time checks
     * below.
     */
    public static long lastReportTime;
    public static long lastOnlineReportTime;

    /**
     * The heartbeat goes out only over a connected socket; the login-expiry check and both reports
     * need an active call and a connected socket together.
     */
    @Override public Job.Result onRunJob(Job.Params params) {
        if (PmApp.getInstance().isSocketConnected()) {
            Timber.tag(TAG).i("send heartbeat");
            final LTHeartBeatRequest req = new LTHeartBeatRequest();
            LTSocketManager.getInstance().sendPacket(req);
        } else {
            // A relogin is tried only when the socket is down, a call is active and NetworkUtils.isConnected
            // also holds.
            if (PmApp.getInstance().isCallActive() && NetworkUtils.isConnected(PmApp.getInstance())) {
                Timber.tag(TAG).i("掉线了，尝试重新登录");
                SGManager.getInstance()
                        .relogin();
            }
        }

        if (PmApp.getInstance().isCallActive() && PmApp.getInstance().isSocketConnected()) {
            if (LTLoginManager.getInstance().isLoginExpired()) {
                LTLoginManager.getInstance().autoLogin();
            }
        }

        if (System.currentTimeMillis() - lastReportTime >= 5 * 60 * 1000) {
            if (PmApp.getInstance().isCallActive() && PmApp.getInstance().isSocketConnected()) {
                MsgRecvTimeReporter.getInstance()
                        .reportMsgTime2();
            }
            // The timestamp moves forward even when the report was skipped for lack of a call or
            // socket, so a skipped report waits another full five minutes.
            lastReportTime = System.currentTimeMillis();
            Timber.tag(TAG).d("report time");
        }

        if (System.currentTimeMillis() - lastOnlineReportTime >= 30 * 60 * 1000) {
            if (PmApp.getInstance().isCallActive() && PmApp.getInstance().isSocketConnected()) {
                final ReportOnlineRequest avaReq = new ReportOnlineRequest(PmApp.getInstance()
                        .getLoginUserId());
                LTSocketManager.getInstance().sendPacket(avaReq);
            }
            // As with the message-time report, a skipped online report still resets the
            // thirty-minute wait.
            lastOnlineReportTime = System.currentTimeMillis();
            Timber.tag(TAG).d("report online");
        }
        // Rescheduling here chains the heartbeat; without it the job would run once and stop. It
        // comes after the work, so the next window is measured from the end of this run.
        scheduleHeartBeat();
        return Job.Result.SUCCESS;
    }
}
