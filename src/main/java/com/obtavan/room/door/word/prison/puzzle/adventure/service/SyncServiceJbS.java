/*
 * Schedules the sync as a JobScheduler job that runs between 1 and 60 seconds after scheduling.
 * When started, the job runs SyncService.performSync directly.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {

    public static void scheduleSync(Context context) {
        // A fixed id makes a new schedule call replace any pending job with this id rather than
        // add another.
        int jobid = 8888;
        ComponentName serviceComponent = new ComponentName(context, SyncServiceJbS.class);
        JobInfo.Builder builder = new JobInfo.Builder(jobid, serviceComponent);
        builder.setMinimumLatency(1000);
        builder.setOverrideDeadline(60 * 1000);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncService.performSync(this);
        // onStartJob runs on the main thread and performSync returns after starting its work, so
        // false reports the job finished; onStopJob returning false asks for no reschedule.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
