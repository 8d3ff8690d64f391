/*
 * Maps job tags to job instances: the three daily tags share DailyNotificationJob, the ongoing tag
 * gives OngoingNotificationJob, and any other tag gives null.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DailyJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();
            case OngoingNotificationJob.JOB_TAG:
                return new OngoingNotificationJob();
            default:
                return null;
        }
    }
}
