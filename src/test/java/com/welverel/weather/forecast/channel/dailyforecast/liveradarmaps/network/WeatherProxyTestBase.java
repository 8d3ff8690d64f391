package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.BaseWidgetProvider;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import weatherproxy.WeatherProxyServer;

/**
 * The setup the app's tests share: starts the weather proxy stand-in and points the app's proxy,
 * country-code and more-apps settings at it, saves places and places widgets as the app's user
 * does, and runs the main looper, on which the app's Volley answers are delivered.
 */
public abstract class WeatherProxyTestBase {
    protected WeatherProxyServer server;
    protected Context context;
    private final TimeZone deviceZone = TimeZone.getDefault();
    private final DateTimeZone deviceJodaZone = DateTimeZone.getDefault();

    @Before
    public void startProxy() throws Exception {
        forgetJobEnqueuers();
        server = WeatherProxyServer.start();
        System.setProperty("weather.proxy.url", server.baseUrl());
        System.setProperty("country.code.url", server.countryCodeUrl());
        System.setProperty("more.apps.url", server.moreAppsUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopProxy() {
        System.clearProperty("weather.proxy.url");
        System.clearProperty("country.code.url");
        System.clearProperty("weatherproxy.caller.ip");
        System.clearProperty("more.apps.url");
        server.stop();
        TimeZone.setDefault(deviceZone);
        DateTimeZone.setDefault(deviceJodaZone);
    }

    /** Sets the device's zone so that its clock reads 23:00 of the day before the day at this UTC offset. */
    protected static void deviceClockADayBehind(int offsetHours) {
        long placeClock = System.currentTimeMillis() + offsetHours * 3600000L;
        int offset = (int) (offsetHours * 3600000L - placeClock % 86400000L - 3600000L);
        TimeZone.setDefault(new SimpleTimeZone(offset, "behind"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(offset));
    }

    /** Today's date at this UTC offset, in the medium date format. */
    protected String mediumDate(int offsetHours) {
        java.text.DateFormat format = android.text.format.DateFormat.getMediumDateFormat(context);
        format.setTimeZone(new SimpleTimeZone(offsetHours * 3600000, "place"));
        return format.format(System.currentTimeMillis());
    }

    /**
     * JobIntentService keeps its enqueuers (and the JobScheduler of the first test's application)
     * in a static map; Robolectric gives each test a new application, so the map is emptied.
     */
    private static void forgetJobEnqueuers() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    protected static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Adds a place to the saved address list, as the location manager does. */
    protected void saveAddress(String name, double lat, double lng) {
        Preference.addAddress(context, place(name, lat, lng));
    }

    /** Turns the current location on and stores this place as where the device is, as the app does. */
    protected void saveCurrentPlace(String name, double lat, double lng) {
        Address current = place(name, lat, lng);
        current.isCurrentAddress = true;
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", context);
    }

    /**
     * Puts a widget of this provider on the home screen. Robolectric hands an explicit broadcast also
     * to every other receiver whose filter matches its action; Android hands it to the named
     * component only. The other widget providers are taken out so that an update sent to one
     * provider class reaches that class alone.
     */
    protected int placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof BaseWidgetProvider && receiver.getClass() != provider) {
                context.unregisterReceiver(receiver);
            }
        }
        return shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout);
    }

    /** The first-run setup screen with the switches of these ids turned on, then Done. */
    protected static void finishSetupWith(int... switchIds) {
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : switchIds) {
            setup.findViewById(id).performClick();
        }
        setup.findViewById(R.id.tvDone).performClick();
    }

    /** The alarm set with a PendingIntent of this request code, or null. */
    protected ShadowAlarmManager.ScheduledAlarm scheduledAlarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs the main looper for this much app time. */
    protected static void runMainLooper(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (fails after 15 s), then a little longer. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
        runMainLooper(300);
    }

    /** Waits for the callback to have count answers. */
    protected static void await(Answers answers, int count) throws InterruptedException {
        await(() -> answers.all.size() >= count);
    }

    /** Runs a JobIntentService's work on a worker thread, as the system does, while the main looper delivers answers. */
    protected static void runOnWorkerThread(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        await(() -> !worker.isAlive());
    }

    /** Records what reaches WeatherCallback: {type, json or code, tag or message}. */
    public static class Answers implements WeatherCallback {
        public final List<Object[]> all = new ArrayList<>();

        @Override
        public void onSuccess(RequestType type, String json, String tag) {
            all.add(new Object[]{type, json, tag});
        }

        @Override
        public void onError(RequestType type, int errorCode, String errorMessage) {
            all.add(new Object[]{type, errorCode, errorMessage});
        }
    }
}
