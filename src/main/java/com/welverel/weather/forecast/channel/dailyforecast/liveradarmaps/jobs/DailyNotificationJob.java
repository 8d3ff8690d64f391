package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.DailyNotificationService;

import java.util.concurrent.TimeUnit;

/**
 * Each tag in DailyJobCreator maps to one job object here; the tag alone decides which hour is
 * sent.
 */
public class DailyNotificationJob extends DailyJob {
    /**
     * "hour" is an hour of the day; the window runs from that hour to five minutes after it, e.g.
     * 12 gives 43,200,000 to 43,500,000 ms.
     */
    public static void scheduleDaily(String tag, int hour) {
        JobRequest.Builder builder = new JobRequest.Builder(tag)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true);
        // Runs daily in a window starting at the given hour and lasting five minutes
        DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(hour), TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        Intent intent = new Intent(getContext(), DailyNotificationService.class);
        // The job tag selects the hour of the notification
        int hour = 6;
        // These tags must match the ones in DailyJobCreator; any other tag keeps the default hour
        // of 6.
        switch (params.getTag()) {
            case "DailyNotificationJob_1":
                hour = 6;
                break;
            case "DailyNotificationJob_2":
                hour = 12;
                break;
            case "DailyNotificationJob_3":
                hour = 18;
                break;
        }
        intent.putExtra("HOUR_OF_DAY", hour);
        DailyNotificationService.enqueueWork(getContext(), DailyNotificationService.class, 122, intent);
        return DailyJobResult.SUCCESS;
    }
}
