/*
 * Started by JobScheduler for a job from JobLauncher: reads the tag extra and starts
 * FloatingViewService for "floating_job", or ScreenRecorderService for any other tag, a missing
 * one included.
 */
package com.selrarex.screenrecorder.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.selrarex.screenrecorder.service.FloatingViewService;
import com.selrarex.screenrecorder.service.ScreenRecorderService;

/**
 * Runs a job scheduled by JobLauncher: starts the service its tag names, then is done.
 */
public class ServiceStarterJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        String tag = params.getExtras().getString(JobLauncher.EXTRA_TAG);
        Class<?> service = "floating_job".equals(tag) ? FloatingViewService.class : ScreenRecorderService.class;
        startService(new Intent(this, service));
        // False tells JobScheduler the work ended here, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
