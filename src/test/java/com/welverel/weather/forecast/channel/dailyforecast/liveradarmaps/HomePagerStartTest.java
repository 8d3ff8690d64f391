package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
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
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    @Test
    public void firstSavedPlaceIsDrawnAtLaunch() {
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddress(context, paris);
        driver.launch(new Intent(context, MainActivity.class));

        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(paris));
        assertNotNull(weather);
        long celsius = Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9);
        assertEquals(celsius, Long.parseLong(shownText(R.id.tvTemperature)));
    }

    @Test
    public void onlyThePlaceholderShowsTheAddLocationPage() {
        driver.launch(new Intent(context, MainActivity.class));

        assertTrue(page().findViewById(R.id.ll_adsview).isShown());
    }

    // The text of the view with this id on the page on screen.
    private String shownText(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    // The pager's page on screen.
    private View page() {
        ViewGroup pager = driver.activity().findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getGlobalVisibleRect(new Rect())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
