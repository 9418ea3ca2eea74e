/*
 * Common abstract base for the app's scheduled jobs, adding nothing to Job.
 */
package cn.com.obmenix.pm.job;

import com.evernote.android.job.Job;

public abstract class PmBaseJob extends Job {
}
