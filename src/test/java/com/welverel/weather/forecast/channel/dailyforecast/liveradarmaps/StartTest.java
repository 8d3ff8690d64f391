/*
 * Drives the app as a user would, through one AppDriver per test: set a device fix, choose how the
 * location prompt is answered, launch, then tap views by their id names. Each test then checks
 * which activity is on top and the title shown on screen. Through assertShowsWeatherOf it also
 * checks that the weather stored under "CURRENT_ADDRESS" lies at the expected coordinates and
 * matches the shown temperature. shownText and views pick the one on-screen view for an id out of
 * the whole view tree, and LineGeocoder replaces the device geocoder only where a test names it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.GeoPlaceStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The start as a user makes it: the launcher, the first-run setup, the home page of the current location. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest extends WeatherProxyTestBase {
    /**
     * JUnit builds a new test instance for every test method, so each test starts with its own
     * driver.
     */
    private final AppDriver driver = new AppDriver();

    /** A fresh install opened in Paris, the user answering the location prompt as told. */
    private void launchInParis(boolean grantLocation) {
        // Fix and prompt answer are set before launch so both are in place when the app starts.
        driver.setLocation(48.8566, 2.3522);
        driver.answerPermissionPrompts(grantLocation);
        driver.launch();
    }

    @Test
    public void firstRunShowsTheSetupScreen() {
        launchInParis(true);

        assertTrue(driver.activity() instanceof SettingActivity);
        assertTrue(driver.activity().findViewById(R.id.tvDone).isShown());
        assertTrue(driver.shownTexts().contains(driver.activity().getString(R.string.settings)));
    }

    @Test
    public void doneShowsTheWeatherOfTheCurrentLocation() {
        launchInParis(true);
        driver.tap("tvDone");

        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals("Île-de-France, France", shownText(R.id.tvTitle));
        assertShowsWeatherOf(48.8566, 2.3522, false);
    }

    @Test
    public void laterLaunchGoesStraightToTheHomePageWithTheStoredWeatherOfThePlace() {
        launchInParis(true);
        driver.tap("tvDone");
        // The update time of the weather fetched on the first run; the check after the nearby
        // relaunch, under 100 m away, passes only if that stored weather was kept and not fetched
        // again.
        long fetched = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS").getUpdatedTime();
        relaunchAt(48.8570, 2.3530);

        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals("Île-de-France, France", shownText(R.id.tvTitle));
        assertEquals(fetched, ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS").getUpdatedTime());

        relaunchAt(51.5074, -0.1278);
        assertEquals("England, United Kingdom", shownText(R.id.tvTitle));
        assertShowsWeatherOf(51.5074, -0.1278, false);
    }

    @Test
    public void closingTheHomeScreenDuringTheSplashStartsNothingAfterIt() {
        launchInParis(true);
        driver.tap("tvDone");
        driver.activity().finish();
        driver.settle();
        // A second MainActivity is taken through its whole lifecycle to destroy while its splash
        // is still running.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Services started up to here are dropped, so the check below sees only starts that come
        // after the destroy.
        shadowOf((Application) context).clearStartedServices();

        // Advancing the main looper's clock by 8 s runs every post delayed up to that long; none
        // of them may start a service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf((Application) context).getNextStartedService());
    }

    // The user leaves the app, the device gets a fix there, and the app is opened again.
    private void relaunchAt(double lat, double lng) {
        driver.activity().finish();
        driver.settle();
        driver.setLocation(lat, lng);
        driver.launch();
    }

    /** The device's geocoder, answering a street, a town and a country, one to a line. */
    @Implements(Geocoder.class)
    public static class LineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "8 Rue de Rivoli");
            address.setAddressLine(1, "75004 Paris");
            address.setAddressLine(2, "France");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = LineGeocoder.class)
    public void deviceGeocoderNamesThePlaceFromAllItsAddressLines() {
        launchInParis(true);
        driver.tap("tvDone");

        // The title joins only the last two address lines with ", ", while the place record stored
        // under the coordinate strings keeps all three.
        assertEquals("75004 Paris, France", shownText(R.id.tvTitle));
        assertEquals("8 Rue de Rivoli, 75004 Paris, France", GeoPlaceStore.loadGeoPlace(context, "48.8566", "2.3522").full_address_name);
    }

    @Test
    public void deniedPermissionFindsThePlaceByIpLookup() {
        launchInParis(false);
        driver.tap("tvDone");

        assertShowsTheIpLookupPlace();
    }

    @Test
    public void gpsOffThenCancelFindsThePlaceByIpLookup() {
        launchInParis(true);
        // Location services are switched off before Done, so Done brings up a dialog, and
        // android:button2 is that dialog's negative button.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        driver.tap("tvDone");
        driver.tap("android:button2");

        // no fix from the switched-off GPS
        assertShowsTheIpLookupPlace();
    }

    @Test
    public void usAddressSetsUpFahrenheitAndShowsTheWeatherInFahrenheit() {
        System.setProperty("weatherproxy.caller.ip", "192.0.2.10");
        driver.setLocation(40.7128, -74.006);
        driver.answerPermissionPrompts(true);
        driver.launch();

        // The Fahrenheit toggle is already checked on the setup screen before any tap, so the unit
        // was set from the US place and not by the user.
        assertTrue(((ToggleButton) driver.activity().findViewById(R.id.tgTemperature_setting)).isChecked());
        driver.tap("tvDone");
        assertEquals("New York, United States", shownText(R.id.tvTitle));
        assertEquals("F", shownText(R.id.tvTypeTemperature));
        assertShowsWeatherOf(40.7128, -74.006, true);
    }

    @Test
    public void offlineStartShowsTheNoNetworkDialog() {
        // The network is cut before launch; Done still leads to MainActivity, which shows the
        // no-network title and message.
        driver.setNetwork(false);
        launchInParis(true);
        driver.tap("tvDone");

        assertTrue(driver.activity() instanceof MainActivity);
        assertTrue(driver.shownTexts().contains(driver.activity().getString(R.string.network_not_found)));
        assertTrue(driver.shownTexts().contains(driver.activity().getString(R.string.msg_network_setttings)));
    }

    // The home page of the place the stand-in gives the caller's address 127.0.0.1: Hanoi.
    private void assertShowsTheIpLookupPlace() {
        assertTrue(driver.activity() instanceof MainActivity);
        assertEquals("Hanoi,Vietnam", shownText(R.id.tvTitle));
        assertShowsWeatherOf(21.0285, 105.8542, false);
    }

    // The page on screen shows the temperature of the stored weather, which is that of the place,
    // in °F or °C.
    private void assertShowsWeatherOf(double lat, double lng, boolean fahrenheit) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(driver.activity(), "CURRENT_ADDRESS");
        assertNotNull(weather);
        assertEquals(lat, Double.parseDouble(weather.getLatitude()), 1e-4);
        assertEquals(lng, Double.parseDouble(weather.getLongitude()), 1e-4);
        double temperature = weather.getCurrently().getTemperature();
        assertEquals(Math.round(fahrenheit ? temperature : (temperature - 32) * 5 / 9), Long.parseLong(shownText(R.id.tvTemperature)));
    }

    /**
     * Returns the text of the last view with this id, in tree order, that is shown and has some
     * area visible on screen. A view laid out off screen, such as another pager page with the same
     * id, is skipped, and null comes back when no view qualifies.
     */
    private String shownText(int id) {
        String text = null;
        for (View view : views(driver.activity().getWindow().getDecorView(), id)) {
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                text = ((TextView) view).getText().toString();
            }
        }
        return text;
    }

    /**
     * Collects every view with this id, depth first, the root before its children and children in
     * index order.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
