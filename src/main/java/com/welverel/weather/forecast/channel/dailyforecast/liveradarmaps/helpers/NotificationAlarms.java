/*
 * Starts and stops the app's notification work. The ongoing notification is refreshed by enqueuing
 * work on OngoingNotificationService. It is torn down by removing notification 1122, cancelling
 * its job, and cancelling an AlarmManager broadcast alarm. Daily notifications use three
 * android-job JobManager jobs tagged "DailyNotificationJob_1" to "DailyNotificationJob_3".
 * Scheduling first cancels those tags and three AlarmService alarms, so repeated calls do not
 * stack duplicate jobs.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.DailyNotificationJob;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.OngoingNotificationJob;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.AlarmOngoingNotification;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.AlarmService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.OngoingNotificationService;

public class NotificationAlarms
{

    public static void startOngoingService( Context context )
    {
        Intent serviceIntent = new Intent();
        // The intent is enqueued with no action or extras.
        OngoingNotificationService.enqueueNotificationUpdate( context, serviceIntent );
    }

    public static void cancelOngoingNotification( Context context )
    {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from( context );
        notificationManagerCompat.cancel( 1122 );

        OngoingNotificationJob.cancelOngoing();

        cancelAlarmNotification( context );
    }

    /**
     * AlarmManager.cancel removes only alarms whose PendingIntent matches, so only an alarm set
     * for AlarmOngoingNotification with request code 102 is cancelled. Any exception is printed
     * and otherwise ignored.
     */
    private   static void cancelAlarmNotification( Context context )
    {
        try
        {
            AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
            int PENDING_INTENT_ALARM_CODE = 102;
            Intent alarmIntent = new Intent( context, AlarmOngoingNotification.class );
            PendingIntent pendingIntent = PendingIntent.getBroadcast( context, PENDING_INTENT_ALARM_CODE, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT );

            assert alarmManager != null;
            alarmManager.cancel( pendingIntent );
        }

        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void scheduleDailyNotifications( Context context )
    {
        // cancel daily notification jobs
        cancelDailyNotificationJobs( context );

        // These tags must match the ones cancelled in cancelDailyNotificationJobs, or a later call
        // would leave the old jobs running beside the new ones.
        DailyNotificationJob.scheduleDaily( "DailyNotificationJob_1", 6 );
        DailyNotificationJob.scheduleDaily( "DailyNotificationJob_2", 12 );
        DailyNotificationJob.scheduleDaily( "DailyNotificationJob_3", 18 );
    }

    public static void cancelDailyNotificationJobs( Context context )
    {
        // cancel daily notification jobs
        final Intent alarmIntent = new Intent( context, AlarmService.class );
        AlarmManager alarm = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
        // The intent is identical for all three, so only the request codes 111, 112 and 113 tell
        // the PendingIntents apart. Each cancel removes only the alarm registered with its own
        // code.
        final PendingIntent morningAlarm = PendingIntent.getService( context, 111, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT );

        final PendingIntent noonAlarm = PendingIntent.getService( context, 112, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT );

        final PendingIntent eveningAlarm = PendingIntent.getService( context, 113, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT );


        assert alarm != null;
        alarm.cancel( morningAlarm );
        alarm.cancel( noonAlarm );
        alarm.cancel( eveningAlarm );

        // JobManager.instance() throws if the JobManager has not been created earlier in the
        // process.
        final JobManager jobManager = JobManager.instance();
        jobManager.cancelAllForTag("DailyNotificationJob_1");
        jobManager.cancelAllForTag("DailyNotificationJob_2");
        jobManager.cancelAllForTag("DailyNotificationJob_3");
    }

}
