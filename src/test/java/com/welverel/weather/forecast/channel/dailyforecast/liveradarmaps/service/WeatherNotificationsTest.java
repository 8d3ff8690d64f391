/*
 * Robolectric tests that drive the weather notifications end to end for a saved current place,
 * Hanoi, which is set before each test along with the application and its notification manager.
 * Each test switches a feature on through preferences, the setup screen or a boot call, then runs
 * the scheduled job, alarm or service work by hand, on a worker thread for service work. It then
 * checks what the notification manager, job scheduler or receiver list holds. The helpers shift
 * the default time zones so local time reads 12:01, look for a pending job by service class, and
 * convert stored temperatures to Celsius for comparison.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.BootUpReceiver;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.LockScreenReceiver;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WeatherNotificationsTest extends WeatherProxyTestBase {
    /**
     * Both fields are set afresh in currentPlaceKnown before every test.
     */
    private Application app;
    private NotificationManager notifications;

    @Before
    public void currentPlaceKnown() {
        app = BaseApplication.getInstance();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notifications are expected to show this place name exactly as saved here.
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
    }

    /** The device clock reads 12:01 local time. */
    private static void clockReads1201() {
        long now = System.currentTimeMillis();
        long dayMs = 24 * 3600000L;
        // This is the offset that puts UTC now plus the offset on 12:01:00.000, reduced into
        // 0..dayMs. The double modulo keeps it non-negative when now % dayMs is past 12:01. For
        // example, at 03:00 UTC it is 9h01m, and at 20:00 UTC it is first 16h01m.
        long offset = ((12 * 3600000L + 60000L - now % dayMs) % dayMs + dayMs) % dayMs;
        // This folds the offset into the range -12h..+12h, so it is a plausible zone offset and
        // fits the int casts. The 20:00 UTC case becomes -7h59m, and 20:00 - 7:59 = 12:01.
        if (offset >= dayMs / 2) offset -= dayMs;
        // Both the Joda and java.util defaults are set, so code reading local time through either
        // library sees 12:01; only the zone changes, not the clock.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /**
     * Returns true when any job pending in the platform JobScheduler targets the given service,
     * matched by its fully qualified class name.
     */
    private boolean pendingFor(Class<?> service) {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /**
     * Converts the stored current temperature from Fahrenheit to rounded Celsius, the unit the
     * notifications are checked in; for example, 212 gives (212 - 32) * 5 / 9 = 100.
     */
    private long cachedCelsius() {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app,
                ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(app)));
        return Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9);
    }

    @Test
    public void ongoingNotificationOnShowsTheTemperatureAndOffRemovesIt() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        NotificationAlarms.startOngoingService(app);
        // Starting the service only schedules the work; the service's work is then run by hand, as
        // the job would run it.
        assertTrue(pendingFor(OngoingNotificationService.class));

        OngoingNotificationService service = Robolectric.buildService(OngoingNotificationService.class).create().get();
        runOnWorkerThread(() -> service.onHandleWork(new Intent()));

        // 1122 is the id the ongoing notification is posted under; the switch-off step checks the
        // same id.
        Notification posted = shadowOf(notifications).getNotification(1122);
        assertNotNull(posted);
        assertEquals("weather_ongoing_notification", posted.getChannelId());
        assertNotNull(notifications.getNotificationChannel("weather_ongoing_notification"));
        // The custom RemoteViews are inflated so their text can be read; only the temperature text
        // before the first space is compared.
        View content = posted.contentView.apply(app, null);
        assertEquals(cachedCelsius() + "\u00B0C", ((TextView) content.findViewById(R.id.tv_temperature)).getText().toString().split(" ")[0]);
        assertEquals("Hanoi,Vietnam", ((TextView) content.findViewById(R.id.tv_address_name)).getText().toString());

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app);
        NotificationAlarms.cancelOngoingNotification(app);
        assertNull(shadowOf(notifications).getNotification(1122));
    }

    @Test
    public void dailyJobPostsTheDaysForecastAtItsHour() throws Exception {
        // Scheduling creates requests tagged DailyNotificationJob_1 to _3, as the boot test also
        // checks; this test takes the single _2 request.
        NotificationAlarms.scheduleDailyNotifications(app);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").size());
        JobRequest noon = JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").iterator().next();

        // This is set before the job runs, so the job and the service see a local time of 12:01.
        clockReads1201();

        PlatformJobService host = Robolectric.buildService(PlatformJobService.class).create().get();
        // The request is run in-process through the library's job proxy, marked as starting first,
        // as the platform job host would run it; it is expected to queue DailyNotificationService.
        JobProxy.Common common = new JobProxy.Common(host, new JobCat("test"), noon.getJobId());
        common.markStarting(noon);
        common.executeJobRequest(noon, null);
        assertTrue(pendingFor(DailyNotificationService.class));

        DailyNotificationService service = Robolectric.buildService(DailyNotificationService.class).create().get();
        runOnWorkerThread(() -> service.onHandleWork(new Intent(app, DailyNotificationService.class).putExtra("HOUR_OF_DAY", 12)));
        // The test waits until weather is stored for the current place, because the notification
        // is checked against that stored temperature.
        await(() -> ApplicationModules.getInstants().getWeatherData(app,
                ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(app))) != null);

        assertEquals("weather_daily_notification", assertDailyNotificationShowsTheCurrentPlace().getChannelId());
    }

    // The daily notification is posted with the current place and its stored temperature.
    private Notification assertDailyNotificationShowsTheCurrentPlace() {
        // 1100 is the daily notification's id, which the job-path and alarm-path tests both
        // expect.
        Notification posted = shadowOf(notifications).getNotification(1100);
        assertNotNull(posted);
        assertEquals("Hanoi,Vietnam", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(cachedCelsius() + "°C ("));
        return posted;
    }

    @Test
    public void setupsNoonAlarmPostsTheDailyNotificationAt1201() throws Exception {
        // The alarms looked up by request code below are the ones left registered after setup
        // finishes with these two toggles.
        finishSetupWith(R.id.tgNotifi_settings, R.id.tg_notifi_second_settings);
        clockReads1201();
        // Firing alarm 112 sends its pending intent, and the shadow application records the
        // service that intent starts.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduledAlarm(112));
        Intent fired = shadowOf(app).getNextStartedService();
        AlarmService service = Robolectric.buildService(AlarmService.class, fired).create().get();
        runOnWorkerThread(() -> service.onHandleIntent(fired));
        // The notification appears asynchronously, so the test waits for id 1100 before checking
        // it.
        await(() -> shadowOf(notifications).getNotification(1100) != null);
        assertDailyNotificationShowsTheCurrentPlace();
    }

    @Test
    public void setupAfterNoonStartsEachDailyAlarmAtItsNextHour() {
        // The clock is moved before setup here, so the alarms are computed at 12:01.
        clockReads1201();
        finishSetupWith(R.id.tgNotifi_settings, R.id.tg_notifi_second_settings);
        for (int requestCode = 111; requestCode <= 113; requestCode++) {
            // Each of the alarms 111 to 113 must trigger after now and at most one day ahead; an
            // hour already past today would give a negative value.
            long startsIn = scheduledAlarm(requestCode).getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(requestCode + " starts in " + startsIn, startsIn > 0 && startsIn <= AlarmManager.INTERVAL_DAY);
        }
    }

    @Test
    public void setupsOngoingAlarmRepostsTheNotificationWithTheChangedWeather() throws Exception {
        finishSetupWith(R.id.tgNotifi_settings, R.id.tg_notifi_second_settings);
        fireOngoingAlarm();
        String addressId = ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(app));
        // The stored entity is round-tripped through a Gson tree so that only the current
        // temperature changes, to 212, before it is saved back.
        JsonObject weather = new Gson().toJsonTree(ApplicationModules.getInstants().getWeatherData(app, addressId)).getAsJsonObject();
        weather.getAsJsonObject("currently").addProperty("temperature", 212);
        ApplicationModules.getInstants().saveWeatherData(app, addressId, new Gson().fromJson(weather, WeatherEntity.class));

        fireOngoingAlarm();
        View content = shadowOf(notifications).getNotification(1122).contentView.apply(app, null);
        // The stored 212 must show as 100 °C, which proves the repost reads the newly saved
        // weather.
        assertEquals("100\u00B0C", ((TextView) content.findViewById(R.id.tv_temperature)).getText().toString().split(" ")[0]);
    }

    // The ongoing alarm goes off: its receiver queues the notification work, which then runs.
    private void fireOngoingAlarm() throws Exception {
        // Alarm 102 is the ongoing one; idling the main looper lets its receiver run.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(scheduledAlarm(102));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingFor(OngoingNotificationService.class));
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        // Pending jobs were cancelled just before this, so the next firing's check sees only the
        // job that firing queues.
        OngoingNotificationService service = Robolectric.buildService(OngoingNotificationService.class).create().get();
        runOnWorkerThread(() -> service.onHandleWork(new Intent()));
    }

    @Test
    public void bootWithEverythingOnSchedulesAndStartsItAllAgain() {
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // The daily preference is stored as the string "true", not as a boolean.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        ShadowSettings.setCanDrawOverlays(true);

        new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertTrue(pendingFor(OngoingNotificationService.class));
        // Each daily tag must hold exactly one request after boot.
        for (String tag : new String[]{"DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"}) {
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        boolean lockReceiver = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            // The check passes if any registered receiver is a LockScreenReceiver whose filter
            // includes ACTION_SCREEN_ON.
            lockReceiver |= r instanceof LockScreenReceiver && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(lockReceiver);
    }
}
