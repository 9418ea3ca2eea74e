/*
 * Runs a one-shot job that fetches message control commands for the current user and device and
 * applies each one to the chat conversations. scheduleMsgCmd queues the job to start at once.
 * onRunJob issues the HTTP request, and its subscriber deletes conversations by command.
 */
package cn.com.obmenix.pm.job;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.MessageCmd;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DeviceUtils;

import java.util.List;

public class PmMsgCmdJob extends PmBaseJob{
    public static final String TAG="job_msg_control_cmd";

    /**
     * startNow asks the job library to run the job immediately rather than inside a delay window.
     */
    public static synchronized void scheduleMsgCmd(){
        new JobRequest.Builder(TAG)
                .startNow()
                .build()
                .schedule();
    }

    /**
     * SUCCESS is returned as soon as the request is subscribed, before any command arrives, so the
     * job library never sees a network failure or retries.
     */
    @Override public Job.Result onRunJob(Job.Params params) {
    PmApp.getInstance()
            .getRetrofit()
            .create(PmApi.class)
            .messageCmds(PmApp.currentUserId(), DeviceUtils.getDeviceId(AppUtils.getAppContext()),"android")
            .compose(PmRxLifecycleSubject.bindUntilLogout())
            .compose(Transformers.sTransformer())
            .subscribe(new RxHttpSubscriber<List<MessageCmd>>() {
                public void onNext(List<MessageCmd> cmds) {
                    super.onNext(cmds);
                    // Each command is passed to deleteByCommand in the order the server returned
                    // it.
                    for(MessageCmd cmd : cmds) {
                        AppClient.getInstance()
                                .getChatConversationManager()
                                .deleteByCommand(cmd);
                    }
                }
            });
        return Job.Result.SUCCESS;
    }
}
