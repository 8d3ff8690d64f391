/*
 * Checks the IP-based current-location lookup of CurrentLocationFetcher against the proxy the base
 * class starts. One test reads a successful answer as a LocationNetwork. The other points the
 * proxy setting at a port with no listener and expects an error answer. Each answer lands in an
 * Answers recorder, and await runs the main looper until it arrives.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CurrentLocationFetcherTest extends WeatherProxyTestBase {

    @Test
    public void ipLookupReportsThePlaceOfTheCallersAddress() throws Exception {
        Answers answers = new Answers();
        CurrentLocationFetcher fetcher = new CurrentLocationFetcher(answers);
        fetcher.fetch(BaseApplication.getInstance());
        // Still loading here because the answer is only delivered when the main looper runs, which
        // await does.
        assertTrue(fetcher.isLoading());
        await(answers, 1);

        assertFalse(fetcher.isLoading());
        // For a success, Answers stores the request type at index 0 and the JSON body at index 1.
        assertEquals(RequestType.CURRENT_LOCATION_IP, answers.all.get(0)[0]);
        String json = (String) answers.all.get(0)[1];
        assertTrue(json.contains("country_code"));
        LocationNetwork place = new Gson().fromJson(json, LocationNetwork.class);
        assertEquals("Hanoi", place.getCity());
        assertEquals("VN", place.country_code);
        assertEquals(105.8542, place.getLongitude(), 1e-9);
    }

    @Test
    public void unreachableProxyEndsTheLookupWithAnError() throws Exception {
        // A loopback port with no listener makes the request fail; the base class clears this
        // property after each test.
        System.setProperty("weather.proxy.url", "http://127.0.0.1:1/api.php?param=");
        Answers answers = new Answers();
        CurrentLocationFetcher fetcher = new CurrentLocationFetcher(answers);
        fetcher.fetch(BaseApplication.getInstance());
        await(answers, 1);

        assertFalse(fetcher.isLoading());
        // An error answer holds the int code at index 1 and the message at index 2.
        assertEquals(201, answers.all.get(0)[1]);
        assertEquals("Network Error", answers.all.get(0)[2]);
    }
}
