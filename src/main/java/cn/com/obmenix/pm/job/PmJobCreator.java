/*
 * Builds a job from its tag for the job manager: the heartbeat tag gives PmCoreJob, the
 * message-command tag gives PmMsgCmdJob, and any other tag gives null.
 */
package cn.com.obmenix.pm.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class PmJobCreator implements JobCreator {
    @Override public Job create(String tag) {
        switch (tag) {
            case PmCoreJob.TAG:
                return new PmCoreJob();
            case PmMsgCmdJob.TAG:
                return new PmMsgCmdJob();
            default:
                return null;
        }
    }
}
