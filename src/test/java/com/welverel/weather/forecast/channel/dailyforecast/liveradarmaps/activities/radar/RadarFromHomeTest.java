package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.app.Fragment;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.WeatherHomeFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;

import weatherproxy.WeatherProxyServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RadarFromHomeTest {
    private WeatherProxyServer server;
    private Context context;

    @Before
    public void startProxy() throws Exception {
        server = WeatherProxyServer.start();
        System.setProperty("weather.proxy.url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        Preference.addAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.addAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
    }

    @After
    public void stopProxy() {
        System.clearProperty("weather.proxy.url");
        server.stop();
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static void run(long ms) throws InterruptedException {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The home page the pager shows. */
    private static View shownPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeatherHomeFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void radarOpensForTheShownPageAndBackReturnsToIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        ViewPager pager = main.findViewById(R.id.pager);
        // Item 0 and the last item are the looping copies: Paris is item 1, Tokyo item 2.
        pager.setCurrentItem(2);
        run(500);

        shownPage(main).findViewById(R.id.btn_radar_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Tokyo, Japan", started.intent.getStringExtra("ADDRESS_ID"));

        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://radar.weather-maps.example/en/radar-mobile?lat=35.6762&lng=139.6503&overlay=wind",
                shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl());

        pager.setCurrentItem(1);
        run(500);
        radar.onBackPressed();
        shadowOf(main).receiveResult(started.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        run(500);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void drawerRadarEntryOpensTheShownPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(1000);
        main.findViewById(R.id.llWeatherRadar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Paris, France", started.intent.getStringExtra("ADDRESS_ID"));
    }
}
