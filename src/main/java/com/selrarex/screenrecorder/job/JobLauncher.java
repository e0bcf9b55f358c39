package com.selrarex.screenrecorder.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.selrarex.screenrecorder.view.App;

/**
 * Starts a service through JobScheduler, where a background start is not allowed: "floating_job"
 * starts FloatingViewService, "cleaner_service_job_tag" ScreenRecorderService.
 */
public class JobLauncher {
    static final String EXTRA_TAG = "job_tag";

    public static void schedule(String tag) {
        Context context = App.getInstance();
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, tag);
        JobInfo job = new JobInfo.Builder(tag.hashCode(), new ComponentName(context, ServiceStarterJob.class))
                .setExtras(extras)
                .setOverrideDeadline(0)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    /** Drops the job scheduled under tag if it has not run yet. */
    public static void cancel(String tag) {
        ((JobScheduler) App.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(tag.hashCode());
    }
}
