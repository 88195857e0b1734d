package com.pelsavio.tmmssuite.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/**
 * The keep-alive the app starts: one persisted job, due in 30 minutes, that each start replaces.
 */
@RunWith(RobolectricTestRunner.class)
public class JobScheduleServiceTest {

    @Test
    public void eachStartLeavesOneThirtyMinuteJob() {
        ServiceController<JobScheduleService> controller = Robolectric.buildService(JobScheduleService.class).create();
        controller.startCommand(0, 1);
        controller.startCommand(0, 2);

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(30 * 60 * 1000, jobs.get(0).getMinLatencyMillis());
        assertTrue(jobs.get(0).isPersisted());
        assertEquals(JobScheduleService.class.getName(), jobs.get(0).getService().getClassName());
    }

    @Test
    public void theJobOutlivesTheServiceThatScheduledIt() {
        ServiceController<JobScheduleService> controller = Robolectric.buildService(JobScheduleService.class).create();
        controller.startCommand(0, 1);
        controller.destroy();

        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
    }
}
