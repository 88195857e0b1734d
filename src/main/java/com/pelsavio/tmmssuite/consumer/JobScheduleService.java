/*
 * Keeps a chain of one-shot scheduled jobs going. Starting the service through startJobService
 * reaches onStartCommand, which cancels every job this app has scheduled and schedules one job
 * about 30 minutes out, in a group numbered by the process id. When that job runs, onStartJob
 * cancels all jobs again and schedules the next one in the same group, unless the previous
 * scheduling was under 15 minutes ago. Job ids pack the group and a wrapping counter; the counter
 * and the last schedule time are static, so all instances in the process share them.
 */
package com.pelsavio.tmmssuite.consumer;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobScheduleService extends JobService {

    private static AtomicInteger jobIdCounter = new AtomicInteger(0);
    // For each job, jobId = jobGroupIndex * jobIdBase + jobIdInGroup
    private static int jobIdBase = 10000;
    private static int jobIntervalMs = 30 * 60 * 1000;		// 30 minutes

    private static long lastScheduleTime = 0;

    private ComponentName componentName;

    private synchronized int nextJobId(int groupIndex)
    {
        // When the counter reaches 9999 it is reset to -1, so the following increment yields 0 and
        // ids within a group stay in 0 to 9999; from the initial 0 the first id is 1.
        jobIdCounter.compareAndSet(jobIdBase - 1, -1);
        int jobIdInGroup = jobIdCounter.incrementAndGet();
        // Example: group 1234 with counter 5 gives 12340005.
        return jobIdInGroup + groupIndex * jobIdBase;
    }

    public static synchronized void startJobService(Context context) {
        final String TAG = "JobScheduleService";

        Logger.debug(TAG, "startService");
        Intent intent = new Intent();
        intent.setClass(context, JobScheduleService.class);
        context.startService(intent);
    }

    private String formatJobId(int jobId) {
        int jobGroupIndex = ((int) jobId) / jobIdBase;
        int jobIdInGroup = ((int) jobId) % jobIdBase;
        // Unpacks the id for logging: 12340005 becomes "1234-0005".
        return String.format("%d-%04d", jobGroupIndex, jobIdInGroup);
    }

    public synchronized void cancelAllJobs() {
        final String TAG = "JobScheduleService";
        Logger.info(TAG, "cancelAllJob");

        try {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll removes every job scheduled by this app, not just those in one group.
            jobScheduler.cancelAll();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void scheduleJob(int jobGroupIndex, boolean toCheckTime) {
        final String TAG = "JobScheduleService";

        long currentTimeMillis = System.currentTimeMillis();
        // Throttles to one schedule per 15 minutes; onStartCommand passes false, so only the
        // job-triggered path is throttled.
        if (toCheckTime && (currentTimeMillis - lastScheduleTime < 15 * 60 * 1000)) {
            Logger.warn(TAG, "Ignore for too frequently");
            return;
        }
        lastScheduleTime = currentTimeMillis;

        componentName = new ComponentName(this, JobScheduleService.class);
        JobInfo.Builder builder = new JobInfo.Builder(nextJobId(jobGroupIndex), componentName);
        // A persisted job survives a device reboot.
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        builder.setMinimumLatency(jobIntervalMs);
        // With the deadline 1 ms after the minimum latency, the job runs at about 30 minutes.
        builder.setOverrideDeadline(jobIntervalMs + 1);

        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public void onCreate() {
        final String TAG = "JobScheduleService";
        super.onCreate();
        Logger.debug(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        final String TAG = "JobScheduleService";
        super.onDestroy();

        Logger.debug(TAG, "Service destroyed");
    }

    /**
     * Cancels all jobs and schedules a new one for this process.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            cancelAllJobs();
            // The process id names the group, so ids from this process are told apart by group.
            int jobGroupIndex = android.os.Process.myPid();
            scheduleJob(jobGroupIndex, false);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        final String TAG = "JobScheduleService";

        try {
            int jobId = jobParameters.getJobId();
            Logger.info(TAG, "on start job: " + jobId);

            cancelAllJobs();
            // Dividing by jobIdBase recovers the group, so the next job stays in the same group.
            scheduleJob(jobId / jobIdBase, true);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // False tells the scheduler the job's work is already finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        final String TAG = "JobScheduleService";

        int jobId = jobParameters.getJobId();
        Logger.debug(TAG, "on stop job: " + formatJobId(jobId));
        // True asks the scheduler to reschedule the stopped job.
        return true;
    }

}
