/*
 * Robolectric tests of the home-screen weather widgets with the Fahrenheit preference on, so each
 * shown temperature is the stored value rounded. Placing a widget shows a placeholder and queues
 * the refresh job with id 114. refreshEnqueued checks for that job and cancels it, runRefreshJob
 * then does the job's work for the widget's address, and the views are read back from the shadow
 * widget manager. The tests cover switching places, the empty state, refetching outdated weather,
 * dates in the place's time zone, taps that open the app, the current place, and the fill-in
 * intents of the daily list rows.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatOptions;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.WidgetService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentDailyService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x1;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x2;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WidgetProvidersTest extends WeatherProxyTestBase {
    private ShadowAppWidgetManager widgets;

    @Before
    public void fahrenheit() {
        // The helpers below read each placed widget's current views through this shadow.
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // With Fahrenheit on, shown temperatures are compared with the stored values rounded,
        // without conversion.
        PreferenceHelper.saveBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", true, context);
    }

    /**
     * Paris is saved first, so a new widget starts on Paris and the next button moves it to
     * London.
     */
    private void saveTwoPlaces() {
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("London, UK", 51.5074, -0.1278);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Reports whether job 114 is pending and then cancels every pending job either way, so each
     * call sees only work queued since the last call; some tests call it just to clear the queue.
     */
    private boolean refreshEnqueued() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean pending = scheduler.getPendingJob(114) != null;
        scheduler.cancelAll();
        return pending;
    }

    /** Runs the widget update job for the address the widget shows, as the system's job thread would. */
    private void runRefreshJob(int widgetId) throws Exception {
        // The job's intent is rebuilt by hand: it holds the refresh key with an empty value and
        // the address id that WidgetStateStore keeps for this widget.
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        Intent work = new Intent();
        work.putExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH", "");
        work.putExtra("ADDRESS_ID", WidgetStateStore.getWidgetAddressId(context, widgetId));
        // onHandleWork is reached by reflection, and its checked exceptions are rethrown unchecked
        // because the worker-thread lambda cannot throw them.
        Method handle = WidgetService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        runOnWorkerThread(() -> {
            try {
                handle.invoke(service, work);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private WeatherEntity stored(String addressId) {
        // These tests pass a place's name as its address id, so stored("Paris, France") reads the
        // weather for Paris.
        return ApplicationModules.getInstants().getWeatherData(context, addressId);
    }

    @Test
    public void transparent4x2ShowsFetchedWeatherAndName() throws Exception {
        saveTwoPlaces();
        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        assertEquals("Paris, France", text(id, R.id.tv_address_name));
        // Before any job has run there is no weather, so the temperature shows "--".
        assertEquals("--", text(id, R.id.tv_temp));
        assertTrue(refreshEnqueued());

        runRefreshJob(id);

        WeatherEntity paris = stored("Paris, France");
        assertNotNull(paris);
        // The shown value is the stored temperature rounded; for example, a stored 57.6 shows as
        // "58".
        assertEquals(String.valueOf(Math.round(paris.getCurrently().getTemperature())), text(id, R.id.tv_temp));
        assertEquals("Paris, France", text(id, R.id.tv_address_name));
    }

    @Test
    public void nextShowsTheSecondPlaceAndItsWeather() throws Exception {
        saveTwoPlaces();
        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        // Clears the job queued by placement, so the later check refers to the job that the next
        // tap queues.
        refreshEnqueued();
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("London, UK", text(id, R.id.tv_address_name));
        assertTrue(refreshEnqueued());
        runRefreshJob(id);
        WeatherEntity london = stored("London, UK");
        assertEquals(String.valueOf(Math.round(london.getCurrently().getTemperature())), text(id, R.id.tv_temp));
    }

    @Test
    public void emptyAddressListShowsEmptyState() {
        // No place is saved here, so the widget must show the not-found layout, which has no
        // temperature view.
        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        View view = widgets.getViewFor(id);
        assertNotNull(view.findViewById(R.id.tv_location_not_found));
        assertEquals(context.getString(R.string.lbl_location_not_found), text(id, R.id.tv_location_not_found));
        assertNull(view.findViewById(R.id.tv_temp));
    }

    @Test
    public void normal5x3ShowsFetchedWeatherAndRefreshFetchesOutdatedWeatherAgain() throws Exception {
        saveTwoPlaces();
        int id = placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        assertTrue(refreshEnqueued());
        runRefreshJob(id);
        assertEquals("F", text(id, R.id.tv_widget_temp_unit));
        assertEquals("Paris, France", text(id, R.id.tv_widget_address_name));
        WeatherEntity old = stored("Paris, France");
        assertEquals(String.valueOf(Math.round(old.getCurrently().getTemperature())), text(id, R.id.tv_widget_temperature));
        // Stored weather that is an hour old must be fetched again on the refresh tap; the later
        // check that the updated time is past hourAgo tells a new fetch apart from reuse.
        long hourAgo = System.currentTimeMillis() - 60 * 60 * 1000L;
        old.setUpdatedTime(hourAgo);
        ApplicationModules.getInstants().saveWeatherData(context, "Paris, France", old);

        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshEnqueued());
        runRefreshJob(id);

        assertTrue(stored("Paris, France").getUpdatedTime() > hourAgo);
        assertEquals(String.valueOf(Math.round(stored("Paris, France").getCurrently().getTemperature())),
                text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void normal5x3DatesItsHeaderInThePlacesZoneWhereTheDeviceIsStillOnTheDayBefore() throws Exception {
        saveAddress("Tokyo, Japan", 35.6762, 139.6503);
        deviceClockADayBehind(9);
        int id = placeWidget(WidgetProvider_5x3.class, R.layout.view_widget_5x3);
        refreshEnqueued();
        runRefreshJob(id);
        String date = text(id, R.id.tv_widget_date);
        // The header must end with the date as mediumDate gives it for offset 9, which is Tokyo's
        // zone.
        assertTrue(date, date.endsWith(mediumDate(9)));
    }

    @Test
    public void tappingTheBodyOpensTheAppOnThatPlace() throws Exception {
        saveTwoPlaces();
        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears what earlier taps started, so the next started activity is the one the body tap
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        widgets.getViewFor(id).findViewById(R.id.rl_widget).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity.class.getName(),
                opened.getComponent().getClassName());

        // The setup screen, once passed, forwards the widget's place to the main screen.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        // The test expects create() alone to forward to MainActivity once KEY_REMEMBER is "true".
        android.app.Activity setting = Robolectric.buildActivity(
                com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity.class, opened).create().get();
        Intent main = shadowOf(setting).getNextStartedActivity();
        assertEquals(com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity.class.getName(),
                main.getComponent().getClassName());
        // After the next tap the widget shows London, and the forwarded intent must carry that
        // place and the widget flag.
        assertEquals("London, UK", main.getStringExtra("KEY_LOCATION_WIDGET"));
        assertTrue(main.getBooleanExtra("KEY_HAS_WIDGET", false));
    }

    @Test
    public void currentPlaceWithoutCoordinatesIsFoundByIpFirst() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        int id = placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
        // Current location is on but has no coordinates yet, so the widget shows the generic
        // current-location label.
        assertEquals(context.getString(R.string.txt_current_location), text(id, R.id.tv_address_name));
        assertTrue(refreshEnqueued());

        runRefreshJob(id);

        Address current = ApplicationModules.getCurrentAddress(context);
        // After the job the current address has a geometry, its weather is stored under
        // CURRENT_ADDRESS, and its formatted address replaces the label.
        assertNotNull(current.getGeometry());
        WeatherEntity weather = stored("CURRENT_ADDRESS");
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getTemperature())), text(id, R.id.tv_temp));
        assertEquals(current.getFormatted_address(), text(id, R.id.tv_address_name));
    }

    @Test
    public void transparent4x1DatesTheHeaderInThePlacesZone() throws Exception {
        // A place twelve hours from GMT on the side where its date differs from GMT's now.
        boolean morning = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() < 12;
        // The date format the unit settings offer (dd/MM/yyyy).
        SharedPreference.setString(context, "DATE_FORMAT", DateFormatOptions.DATE_FORMATS[0]);
        // A longitude of ±179 is about twelve hours from UTC. At 06:00 UTC, -179 is near 18:00 on
        // the previous day; at 15:00 UTC, +179 is near 03:00 on the next day. Either way the
        // place's date differs from the UTC date.
        saveAddress("Far Place", -15, morning ? -179 : 179);
        int id = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        refreshEnqueued();
        runRefreshJob(id);

        String zone = stored("Far Place").getTimezone();
        // The expected date is formatted in the zone stored with the fetched weather, so the
        // header must use that zone and not the device's.
        String date = DateFormatter.formatDateInTimeZone(context, System.currentTimeMillis(), zone);
        assertTrue(text(id, R.id.tv_widget_date), text(id, R.id.tv_widget_date).endsWith(date));
    }

    /** The daily list's factory for this widget, as the system gets it from the widget's list service. */
    private RemoteViewsService.RemoteViewsFactory dailyFactory(int widgetId) {
        Intent bind = new Intent(context, WidgetTransparentDailyService.class);
        bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetTransparentDailyService.class)
                .create().get().onGetViewFactory(bind);
        // onCreate is called here, as the host calls it before asking for rows.
        factory.onCreate();
        return factory;
    }

    /** A row as the home screen's list shows it: marked as a collection child (flag 2), then applied. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews row = factory.getViewAt(position);
        row.addFlags(2);
        return row.apply(context, new FrameLayout(context));
    }

    /** The fill-in intent a tap on this row merges into the list's template. */
    private static Intent fillIn(View row) {
        // The row's fill-in response is held as a view tag under the framework's fillInIntent id;
        // the first element of its launch options is the intent a tap would send.
        int tag = android.content.res.Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
        return ((RemoteViews.RemoteResponse) row.getTag(tag)).getLaunchOptions(row).first;
    }

    @Test
    public void dailyListRowsCarryTheShownPlaceAfterTheWidgetSwitchesPlace() throws Exception {
        saveTwoPlaces();
        int id = placeWidget(WidgetTransparentProvider_4x3.class, R.layout.view_widget_transparent_4x3);
        refreshEnqueued();
        runRefreshJob(id);
        // The factory is created while the widget shows Paris and is kept after the switch, so it
        // must read the shown place again in onDataSetChanged.
        RemoteViewsService.RemoteViewsFactory factory = dailyFactory(id);

        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runRefreshJob(id);
        factory.onDataSetChanged();
        Intent sent = fillIn(row(factory, 0));
        // Row 0 must carry London as both its name and its id.
        assertEquals("London, UK", sent.getStringExtra("ADDRESS_NAME"));
        assertEquals("London, UK", sent.getStringExtra("ADDRESS_ID"));
    }
}
