/*
 * Opens MainActivity with Paris and Tokyo saved, so the pager holds Paris at item 1, Tokyo at item
 * 2 and the add-location page at item 3. Each place's page is checked against the forecast cached
 * for that place. Expected values are recomputed from the cache, which holds Fahrenheit and miles
 * per hour. Until the unit settings change, the page is expected in Celsius, km/h and mbar. page,
 * openMoreOfTokyo and pickUnits drive the screen and wait through the base class's await and
 * runMainLooper, and pressBack checks that a detail screen closes back to the pager.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;


/**
 * The home page of each saved place in MainActivity's pager, on the forecast the proxy stand-in
 * computes, and the hourly, daily and one-day screens opened from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WeatherHomeFragmentTest extends WeatherProxyTestBase {
    private static final String PARIS = "Paris, France";
    private static final String TOKYO = "Tokyo, Japan";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void openHomeWithTwoPlaces() throws Exception {
        // Saved in this order, which gives Paris pager item 1 and Tokyo item 2.
        saveAddress(PARIS, 48.8566, 2.3522);
        saveAddress(TOKYO, 35.6762, 139.6503);
        // setup runs create, start and resume; 9 seconds of looper time then let start-up work and
        // the first fetches run.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        runMainLooper(9000);
        pager = activity.findViewById(R.id.pager);
    }

    @After
    public void closeHome() {
        // Ends each test's activity so the next setup builds a fresh one.
        controller.pause().stop().destroy();
    }

    private WeatherEntity cached(String name) {
        // Null until a forecast for that place name has been stored.
        return ApplicationModules.getInstants().getWeatherData(context, name);
    }

    /** Swipes the pager to the item and waits for that place's forecast to be drawn. */
    private WeatherHomeFragment page(int item, String name) throws InterruptedException {
        pager.setCurrentItem(item);
        // Waits for the forecast first and then for the page to draw it, because the page fills
        // its views only after the data arrives.
        await(() -> cached(name) != null);
        // instantiateItem is called on an item the pager already holds, to get that page's
        // fragment.
        WeatherHomeFragment page = (WeatherHomeFragment) pager.getAdapter().instantiateItem(pager, item);
        await(() -> text(page, R.id.tvTemperature).length() > 0);
        return page;
    }

    private static String text(WeatherHomeFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static long celsius(double fahrenheit) {
        // Rounds half up: 50 °F gives 10, 33 °F gives 0.56 and so 1, and 31.1 °F gives -0.5 and so
        // 0.
        return Math.round((fahrenheit - 32) * 5 / 9);
    }

    private View detailScreen() {
        View container = activity.findViewById(R.id.fragment_container);
        // The first child of the detail container, or null when no detail screen is shown.
        return ((android.view.ViewGroup) container).getChildCount() == 0 ? null : ((android.view.ViewGroup) container).getChildAt(0);
    }

    private void pressBack() throws InterruptedException {
        activity.onBackPressed();
        runMainLooper(500);
        // Back must pop the only back-stack entry, remove the detail screen and show the pager
        // again.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(null, detailScreen());
        assertEquals(View.VISIBLE, pager.getVisibility());
    }

    private void assertPageShows(WeatherHomeFragment page, String name) throws InterruptedException {
        WeatherEntity forecast = cached(name);
        Currently now = forecast.getCurrently();
        DataDay today = forecast.getDaily().getData().get(0);
        long temperature = celsius(now.getTemperature());
        // Whole degrees from 1 to 9 are expected with a leading zero: 7 shows as 07, while 0, 12
        // and -3 show as they are.
        assertEquals((temperature > 0 && temperature < 10 ? "0" : "") + temperature, text(page, R.id.tvTemperature));
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        assertEquals(now.getSummary(), text(page, R.id.tvSummary));
        assertEquals(String.valueOf(celsius(now.getApparentTemperature())), text(page, R.id.tvWillHome));
        assertEquals(String.valueOf(celsius(now.getDewPoint())), text(page, R.id.tvDewPoint));
        // Fractions are shown as whole percent: 0.634 becomes 63%.
        assertEquals(Math.round(now.getHumidity() * 100) + "%", text(page, R.id.tvHumidity));
        assertEquals(Math.round(now.getCloudCover() * 100) + "%", text(page, R.id.tvCloudCover));
        assertEquals(Math.round(now.getPressure()) + " mbar", text(page, R.id.tvPressure));
        // Wind speed is shown in tv_rain_probability: 10 mph times 1.609344 is 16.09, shown as 16
        // km/h.
        assertEquals(Math.round(now.getWindSpeed() * 1.609344) + " km/h", text(page, R.id.tv_rain_probability));
        // Only the integer part of the UV index and the opening bracket are fixed; the text after
        // them is not checked.
        assertTrue(text(page, R.id.tv_uv_index).startsWith((int) now.getUvIndex() + " ("));
        assertEquals(String.valueOf(celsius(today.getTemperatureMax())), text(page, R.id.tvMaxTemperature));
        assertEquals(String.valueOf(celsius(today.getTemperatureMin())), text(page, R.id.tvMinTemperature));

        RecyclerView hours = page.getView().findViewById(R.id.rvHour);
        RecyclerView days = page.getView().findViewById(R.id.rvDay);
        RecyclerView bars = page.getView().findViewById(R.id.rvChartDaily);
        assertEquals(forecast.getHourly().getData().size(), hours.getAdapter().getItemCount());
        assertEquals(forecast.getDaily().getData().size(), days.getAdapter().getItemCount());
        assertEquals(forecast.getDaily().getData().size(), bars.getAdapter().getItemCount());
        // The first bar of the daily chart shows today's maximum followed by a superscript mark.
        assertEquals(celsius(today.getTemperatureMax()) + "ᵒ",
                ((TextView) bars.getChildAt(0).findViewById(R.id.tv_temp_max)).getText().toString());
        LineChart chart = page.getView().findViewById(R.id.line_chart_hourly);
        // The chart is filled later than the texts, so its data is awaited separately.
        await(() -> chart.getData() != null);
        LineDataSet line = (LineDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals(forecast.getHourly().getData().size(), line.getValues().size());
        // One point per hour, the first exactly at that hour's Celsius value.
        assertEquals(celsius(forecast.getHourly().getData().get(0).getTemperature()), line.getValues().get(0).getY(), 0f);
    }

    @Test
    public void eachPlacesPageShowsItsForecastHoursAndDays() throws Exception {
        WeatherHomeFragment tokyo = page(2, TOKYO);
        assertPageShows(tokyo, TOKYO);
        assertEquals(TOKYO, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        runMainLooper(2500);
        // After 2.5 more seconds the radar web view must have loaded a page for Tokyo's latitude.
        String radarPage = shadowOf((WebView) tokyo.getView().findViewById(R.id.web_radar_address)).getLastLoadedUrl();
        assertTrue(radarPage, radarPage.startsWith("https://radar.example/en/radar-mobile?lat=35.6762"));

        // Visits the add-location page in between, so returning to item 1 has to show Paris's own
        // values rather than those of the page last seen.
        pager.setCurrentItem(3);
        runMainLooper(500);
        // Each page binds its own place's forecast, not the first page's.
        WeatherHomeFragment paris = page(1, PARIS);
        assertEquals(String.valueOf(celsius(cached(PARIS).getDaily().getData().get(0).getTemperatureMax())),
                text(paris, R.id.tvMaxTemperature));
        assertEquals(PARIS, ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void pageShowsTheDateOfItsPlaceWhereTheDeviceIsStillOnTheDayBefore() throws Exception {
        // With the device clock set a day behind the place, the date label must end with the date
        // mediumDate(9) gives rather than the device's date.
        deviceClockADayBehind(9);
        WeatherHomeFragment tokyo = page(2, TOKYO);
        String date = text(tokyo, R.id.tvDate);
        assertTrue(date, date.endsWith(mediumDate(9)));
    }

    @Test
    public void unitSettingsSwitchThePageToFahrenheitAndTwelveHours() throws Exception {
        WeatherHomeFragment tokyo = page(2, TOKYO);
        // Empty with the 24-hour format in use before the settings change.
        assertEquals("", text(tokyo, R.id.tvHourType));

        pickUnits(R.id.tg_temperature, R.id.tg_time_format);

        Currently now = cached(TOKYO).getCurrently();
        assertEquals("F", text(tokyo, R.id.tvTypeTemperature));
        // After the switch, values are the cached Fahrenheit numbers rounded, with no conversion.
        assertEquals(String.valueOf(Math.round(now.getTemperature())), text(tokyo, R.id.tvTemperature));
        assertEquals(String.valueOf(Math.round(now.getApparentTemperature())), text(tokyo, R.id.tvWillHome));
        // The meridiem marker is accepted in either case, with optional dots.
        assertTrue(text(tokyo, R.id.tvHourType).matches("(?i)[ap]\\.?m\\.?"));
        assertTrue(text(tokyo, R.id.tvSunrise).matches("\\d\\d:\\d\\d (?i)[ap]m"));
        RecyclerView hours = tokyo.getView().findViewById(R.id.rvHour);
        // Lets the hour list rebind before its first row is read.
        runMainLooper(300);
        String firstHour = ((TextView) hours.getChildAt(0).findViewById(R.id.tvHourItem)).getText().toString();
        // Hour rows are expected as a two-digit hour, then :00, then lowercase am or pm.
        assertTrue(firstHour, firstHour.matches("\\d\\d:00 [ap]m"));
        LineChart chart = tokyo.getView().findViewById(R.id.line_chart_hourly);
        DataHour hour = cached(TOKYO).getHourly().getData().get(0);
        assertEquals(Math.round(hour.getTemperature()),
                ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().get(0).getY(), 0f);
    }

    // Opens the unit settings, flips the toggles of these ids and taps Done.
    private void pickUnits(int... toggleIds) throws InterruptedException {
        // Shown through a transaction added to the back stack under the tag dialog; that tag is
        // how the fragment is found again once the looper has run.
        UnitSettingsDialogFragment.newInstance().show(activity.getSupportFragmentManager().beginTransaction().addToBackStack(null), "dialog");
        runMainLooper(500);
        UnitSettingsDialogFragment dialog = (UnitSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        for (int id : toggleIds) {
            dialog.getView().findViewById(id).performClick();
        }
        dialog.getView().findViewById(R.id.btn_done).performClick();
        // One second for the page and any open list to rebind to the new units.
        runMainLooper(1000);
    }

    // Taps this "More" entry of Tokyo's page: the detail screen it opens.
    private View openMoreOfTokyo(int moreId) throws Exception {
        // Goes through page first, so the More entry is clicked only after Tokyo's forecast is
        // drawn.
        page(2, TOKYO).getView().findViewById(moreId).performClick();
        runMainLooper(1000);
        View screen = detailScreen();
        assertNotNull(screen);
        return screen;
    }

    @Test
    public void moreHoursOpensTheHourlyListAndBackClosesIt() throws Exception {
        View screen = openMoreOfTokyo(R.id.llMoreHour);
        ListView list = screen.findViewById(R.id.lvHour);
        WeatherEntity forecast = cached(TOKYO);
        // One row per cached hour; the first row is compared with hour 0 in Celsius and in whole
        // mbar.
        assertEquals(forecast.getHourly().getData().size(), list.getAdapter().getCount());
        assertEquals(TOKYO, ((TextView) screen.findViewById(R.id.tv_address_name)).getText().toString());
        View row = list.getChildAt(0);
        assertEquals(String.valueOf(celsius(forecast.getHourly().getData().get(0).getTemperature())),
                ((TextView) row.findViewById(R.id.tvTemperature)).getText().toString());
        assertEquals(Math.round(forecast.getHourly().getData().get(0).getPressure()) + " mbar",
                ((TextView) row.findViewById(R.id.tvPressure)).getText().toString());

        pressBack();
    }

    @Test
    public void moreHoursKeepsTheDaysMoonPhaseWhenTheUnitsChange() throws Exception {
        ListView list = openMoreOfTokyo(R.id.llMoreHour).findViewById(R.id.lvHour);
        // The cached moon phase is text and is parsed before being named; the name must stay in
        // the first hour row after the temperature unit changes.
        String moon = WeatherFormatter.getMoonPhaseName(Double.parseDouble(cached(TOKYO).getDaily().getData().get(0).getMoonPhase()), context);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_moon_phases)).getText().toString().contains(moon));

        pickUnits(R.id.tg_temperature);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_moon_phases)).getText().toString().contains(moon));
    }

    @Test
    public void moreDaysOpensTheDailyListAndBackClosesIt() throws Exception {
        ListView list = openMoreOfTokyo(R.id.llMoreDay).findViewById(R.id.lvDay);
        WeatherEntity forecast = cached(TOKYO);
        // One row per cached day; the first row's max and min are today's values in Celsius.
        assertEquals(forecast.getDaily().getData().size(), list.getAdapter().getCount());
        View row = list.getChildAt(0);
        DataDay day = forecast.getDaily().getData().get(0);
        assertEquals(String.valueOf(celsius(day.getTemperatureMax())), ((TextView) row.findViewById(R.id.tvMaxTemperature)).getText().toString());
        assertEquals(String.valueOf(celsius(day.getTemperatureMin())), ((TextView) row.findViewById(R.id.tvMinTemperature)).getText().toString());

        pressBack();
    }

    @Test
    public void tappingADayLoadsThatDaysHoursThroughTheTimeMachine() throws Exception {
        WeatherHomeFragment tokyo = page(2, TOKYO);
        RecyclerView days = tokyo.getView().findViewById(R.id.rvDay);
        // Day index 2 is matched with the child at index 2, which relies on the first three rows
        // being laid out from the top.
        long dayTime = cached(TOKYO).getDaily().getData().get(2).getTime();
        days.getChildAt(2).findViewById(R.id.tv_day_of_week).performClick();
        // The tap fetches that day's hours and stores them under the day's start time and the
        // place; the test waits for that entry.
        await(() -> ApplicationModules.getInstants().getHourlyWeatherData(context, dayTime, TOKYO) != null);

        View screen = detailScreen();
        ListView list = screen.findViewById(R.id.lvHour);
        WeatherEntity day = ApplicationModules.getInstants().getHourlyWeatherData(context, dayTime, TOKYO);
        // A full day of 24 hours, the first starting at the day's own time.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals(dayTime, ((DataHour) list.getAdapter().getItem(0)).getTime());
        assertEquals(String.valueOf(celsius(day.getHourly().getData().get(0).getTemperature())),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvTemperature)).getText().toString());

        pressBack();
    }

    @Test
    public void pageAfterTheLastPlaceIsTheAddLocationPage() throws Exception {
        // Item 3, after the last place, is still a WeatherHomeFragment. It shows the ad view and
        // hides the weather, the activity shows its add-location view, and the title becomes the
        // ad label.
        pager.setCurrentItem(3);
        runMainLooper(1000);
        WeatherHomeFragment last = (WeatherHomeFragment) pager.getAdapter().instantiateItem(pager, 3);
        assertEquals(View.VISIBLE, last.getView().findViewById(R.id.ll_adsview).getVisibility());
        assertEquals(View.GONE, last.getView().findViewById(R.id.ll_home_weather).getVisibility());
        assertEquals(View.VISIBLE, activity.getAddLocationView().getVisibility());
        assertEquals(context.getString(R.string.txt_advertisement), ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void rateOnThePageOpensTheStoreListing() throws Exception {
        WeatherHomeFragment tokyo = page(2, TOKYO);
        // Drops activities queued by earlier steps, so the next one read is the store listing this
        // tap opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tokyo.getView().findViewById(R.id.iv_rate_home).performClick();
        android.content.Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }

    @Test
    public void pullToRefreshFetchesOnlyWhenTheStoredForecastIsOlderThanFifteenMinutes() throws Exception {
        WeatherHomeFragment tokyo = page(2, TOKYO);
        SwipeRefreshLayout swipe = tokyo.getView().findViewById(R.id.swipe_refresh_layout);
        // The listener is a private field of SwipeRefreshLayout, so it is read by reflection and
        // called directly instead of simulating a pull gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        long fetched = cached(TOKYO).getUpdatedTime();

        // The forecast is fresh, so this pull must not refetch: the update time stays the same and
        // the spinner is off.
        pull.onRefresh();
        runMainLooper(2000);
        assertEquals(fetched, cached(TOKYO).getUpdatedTime());
        assertTrue(!swipe.isRefreshing());

        WeatherEntity old = cached(TOKYO);
        // Moves the update time 16 minutes (960000 ms) into the past, beyond the 15-minute limit.
        // The next pull then fetches and stores a newer time, and the page's maximum temperature
        // follows the new forecast.
        old.setUpdatedTime(System.currentTimeMillis() - 16 * 60 * 1000L);
        ApplicationModules.getInstants().saveWeatherData(context, TOKYO, old);
        pull.onRefresh();
        await(() -> cached(TOKYO).getUpdatedTime() > fetched);
        assertTrue(!swipe.isRefreshing());
        assertEquals(String.valueOf(celsius(cached(TOKYO).getDaily().getData().get(0).getTemperatureMax())), text(tokyo, R.id.tvMaxTemperature));
    }
}
