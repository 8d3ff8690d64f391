/*
 * A periodic job that asks OngoingNotificationService to refresh the ongoing notification, but
 * only while the setting is on. scheduleOngoing registers it under JOB_TAG, and cancelOngoing
 * removes every job with that tag.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.OngoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {

    public static final String JOB_TAG = "job_ongoing_notification_tag";

    @Override
    protected Result onRunJob(Params params) {
        // When the setting is off, no update is enqueued and the run reports FAILURE.
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.enqueueNotificationUpdate(getContext(), new Intent());
            return Result.SUCCESS;
        }
        return Result.FAILURE;
    }

    public static void scheduleOngoing() {
        // Asks for a run every 15 minutes with a 5-minute flex window, only while a network is
        // connected. setUpdateCurrent(true) replaces an existing job with the same tag, so
        // repeated calls keep one schedule.
        new JobRequest.Builder(JOB_TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void cancelOngoing() { JobManager.instance().cancelAllForTag(JOB_TAG); }

}
