/*
 * Drives AddressRequest with geocoding URLs from GeocodeUrls, once for a place name and once for a
 * coordinate pair. Each recorded answer is parsed as a CurrentLocation, and the first result's
 * address, coordinates and components are checked.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.AddressLocation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.CurrentLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GeocodingTest extends WeatherProxyTestBase {

    /**
     * Uses a fresh Answers for each call, so the single awaited answer is always at index 0. An
     * error answer would hold an int code at index 1, so the String cast would fail the test.
     */
    private CurrentLocation geocode(String url) throws InterruptedException {
        Answers answers = new Answers();
        new AddressRequest().requestWithCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, answers, RequestType.ADDRESS_DETAILS);
        await(answers, 1);
        assertEquals(RequestType.ADDRESS_DETAILS, answers.all.get(0)[0]);
        return new Gson().fromJson((String) answers.all.get(0)[1], CurrentLocation.class);
    }

    @Test
    public void placeIsFoundByNameAndByCoordinates() throws Exception {
        AddressLocation byName = geocode(GeocodeUrls.buildAddressGeocodeUrl("sao paulo")).getResults().get(0);
        assertEquals("São Paulo, São Paulo, Brazil", byName.getFormatted_address());
        // The name lookup must also carry coordinates, read through geometry and location, to
        // within 1e-9.
        assertEquals(-23.5505, byName.geometry.getLocation().getLat(), 1e-9);

        AddressLocation byPoint = geocode(GeocodeUrls.buildLatLngGeocodeUrl(48.86, 2.34)).getResults().get(0);
        assertEquals("Paris, Île-de-France, France", byPoint.getFormatted_address());
        // In the coordinate lookup, the second component must be the first-level administrative
        // area and the third the country.
        assertTrue(byPoint.address_components.get(1).types.contains("administrative_area_level_1"));
        assertEquals("France", byPoint.address_components.get(2).long_name);
    }
}
