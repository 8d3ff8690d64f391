/*
 * Each test saves places through the base class's preference helpers, launches MainActivity
 * through AppDriver, then reads what the home pager shows. Expected values come from the app
 * itself: weather that ApplicationModules cached per address id, and the live background that
 * WeatherFormatter.getLiveBackground picks for an icon key. The clip on screen is read from
 * Robolectric's VideoView shadow, and the page colour from the ColorDrawable behind ivHome. Places
 * are set at chosen cloud phases so that one page rains and another is clear at the moment the
 * test runs.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LiveBackgroundRes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home pager at launch with current location off: the first page shown is drawn. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerStartTest extends WeatherProxyTestBase {
    /**
     * Both this field and the base class's context hold the same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @Test
    public void firstSavedPlaceIsDrawnAtLaunch() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddress(context, paris);
        driver.launch(new Intent(context, MainActivity.class));

        // The weather is looked up by the address id the app derives from the saved place, so a
        // non-null entry means launch fetched and stored weather for Paris.
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(paris));
        assertNotNull(weather);
        // Converts the Fahrenheit reading to rounded Celsius, e.g. 68 gives 20, and the shown text
        // must be that bare integer.
        long celsius = Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9);
        assertEquals(celsius, Long.parseLong(shownText(R.id.tvTemperature)));
    }

    @Test
    public void onlyThePlaceholderShowsTheAddLocationPage() {
        driver.launch(new Intent(context, MainActivity.class));

        // With no saved place, the visible page shows ll_adsview.
        assertTrue(page().findViewById(R.id.ll_adsview).isShown());
    }

    @Test
    public void rainyAndClearPagesPlayTheirWeathersClips() {
        // Phase pi/2 gives a cloud cover of 0.5 + 0.45 = 0.95, and -pi/2 gives 0.05.
        saveAddressWithCloudPhase("Rainy place", Math.PI / 2);
        saveAddressWithCloudPhase("Clear place", -Math.PI / 2);
        driver.launch(new Intent(context, MainActivity.class));
        assertEquals(clipUri(R.raw.live_rain), shownVideo());

        ViewPager pager = driver.activity().findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        driver.settle();
        assertEquals(clipUri(R.raw.live_clear_day), shownVideo());
    }

    @Test
    public void atLaunchASwipeToAPlaceStillLoadingShowsTheDefaultBackground() {
        saveAddressWithCloudPhase("Rainy place", Math.PI / 2);
        saveAddressWithCloudPhase("Clear place", -Math.PI / 2);
        driver.launch(new Intent(context, MainActivity.class));
        // Once Volley's queue stops, no later request is dispatched, so the next page gets no
        // answer while the test runs.
        BaseApplication.getInstance().getRequestQueue().stop();

        ViewPager pager = driver.activity().findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        driver.settle();
        // With no answer, the video layer is hidden and the partly cloudy day colour is used.
        assertEquals(View.GONE, driver.activity().findViewById(R.id.rll_video).getVisibility());
        assertEquals(ContextCompat.getColor(context, R.color.color_bg_partly_cloudy_day),
                ((ColorDrawable) driver.activity().findViewById(R.id.ivHome).getBackground()).getColor());
    }

    @Test
    public void afterAddingAPlaceEverySwipeShowsThePagesOwnColourAndClip() {
        saveAddressWithCloudPhase("Rainy place", Math.PI / 2);
        saveAddressWithCloudPhase("Clear place", -Math.PI / 2);
        driver.launch(new Intent(context, MainActivity.class));
        driver.tap("llTitleToolbar");
        ((EditText) driver.activity().findViewById(R.id.edt_search_location)).setText("Tokyo");
        driver.tap("btn_search_location");
        ListView results = driver.activity().findViewById(R.id.lv_search_location);
        // Clicks the first search result's row.
        results.getAdapter().getView(0, null, results).performClick();
        // Going back returns to the home pager, which now has the added place.
        driver.activity().onBackPressed();
        driver.settle();

        ViewPager pager = driver.activity().findViewById(R.id.pager);
        View videoLayer = driver.activity().findViewById(R.id.rll_video);
        // Forward round the loop and over its end, then back over its start.
        for (int step : new int[] {1, 1, 1, 1, -1}) {
            pager.setCurrentItem(pager.getCurrentItem() + step);
            driver.settle();
            String shown = ((TextView) driver.activity().findViewById(R.id.tvTitle)).getText().toString();
            // A title that matches no saved place, such as the add-location page, uses this key.
            String key = "ADD_LOCATION_BACKGROUND";
            for (Address address : Preference.getAddressList(context)) {
                if (address.getFormatted_address().equals(shown)) {
                    // For a saved place, the key is the icon of its cached current weather.
                    key = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address)).getCurrently().getIcon();
                }
            }
            LiveBackgroundRes expected = WeatherFormatter.getLiveBackground(key, context);
            // The title is the message, so a failure names the page.
            assertEquals(shown, View.VISIBLE, videoLayer.getVisibility());
            assertEquals(shown, clipUri(expected.getVideoBackgroundRes()), shownVideo());
            assertEquals(shown, expected.getColorBackgroundRes(),
                    ((ColorDrawable) driver.activity().findViewById(R.id.ivHome).getBackground()).getColor());
        }
    }

    /**
     * Saves a place at solar noon near the equator where the proxy stand-in's cloud cover,
     * 0.5 + 0.45 sin(0.7 lat + 0.3 lng + t / 40000), has this phase now: pi/2 rains, -pi/2 is clear.
     */
    private void saveAddressWithCloudPhase(String name, double phase) {
        // Seconds since the epoch, the same units as the t in the cloud formula.
        double t = System.currentTimeMillis() / 1000.0;
        // Puts local solar time at 12: UTC hours plus lng / 15 equals 12, so at 06:00 UTC lng is
        // 90.
        double lng = 15 * (12 - t / 3600 % 24);
        double turn = 2 * Math.PI;
        // Solves 0.7 lat + 0.3 lng + t / 40000 = phase, modulo 2 pi. Java's % can be negative, so
        // turn is added and the remainder is taken again, which keeps the angle in [0, 2 pi) and
        // lat in [0, about 8.98).
        saveAddress(name, ((phase - 0.3 * lng - t / 40000) % turn + turn) % turn / 0.7, lng);
    }

    private String clipUri(int raw) {
        // A raw-resource URI in the same form as the string the VideoView shadow returns, so the
        // two can be compared directly.
        return "android.resource://" + context.getPackageName() + "/" + raw;
    }

    private String shownVideo() {
        return shadowOf((VideoView) driver.activity().findViewById(R.id.videoViewHome)).getVideoURIString();
    }

    // The text of the view with this id on the page on screen.
    private String shownText(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    // The pager's page on screen.
    private View page() {
        ViewGroup pager = driver.activity().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The first child with any part on screen counts as the page shown.
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child is visible.
        return null;
    }
}
