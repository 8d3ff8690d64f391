/*
 * Loads forecasts through HourlyWeatherLoader and parses them with WeatherFormatter.parseWeather.
 * The first test sends two requests one after the other: a plain one tagged with the address name
 * and one typed NOTIFI_WEATHER. It then stores both through ApplicationModules under their address
 * names and reads them back. The second test passes a nonzero time and expects an hourly answer
 * for that moment, tagged with the time.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HourlyWeatherLoaderTest extends WeatherProxyTestBase {

    @Test
    public void forecastsForTwoPlacesParseAndAreStoredPerAddress() throws Exception {
        Context context = BaseApplication.getInstance();
        Answers answers = new Answers();
        HourlyWeatherLoader loader = new HourlyWeatherLoader(answers);
        loader.setAddressName("Hanoi");
        // A time of 0 gives a plain WEATHER_REQUEST answer whose tag is the name set just before.
        loader.requestWeather(21.0285, 105.8542, 0L);
        await(answers, 1);
        new HourlyWeatherLoader(RequestType.NOTIFI_WEATHER, answers).requestWeather(48.8566, 2.3522, -1);
        // The count is cumulative over the shared Answers, so waiting for 2 means the Paris answer
        // now sits at index 1.
        await(answers, 2);

        assertEquals(RequestType.WEATHER_REQUEST, answers.all.get(0)[0]);
        assertEquals("Hanoi", answers.all.get(0)[2]);
        assertEquals(RequestType.NOTIFI_WEATHER, answers.all.get(1)[0]);
        WeatherEntity hanoi = WeatherFormatter.parseWeather((String) answers.all.get(0)[1]);
        WeatherEntity paris = WeatherFormatter.parseWeather((String) answers.all.get(1)[1]);
        assertEquals(21.0285, Double.parseDouble(hanoi.getLatitude()), 1e-9);
        assertEquals(7f, Float.parseFloat(hanoi.getOffset()), 0f);
        assertEquals(8, hanoi.getDaily().getData().size());
        // A full forecast carries 8 daily entries and more than a day of hourly entries.
        assertTrue(hanoi.getHourly().getData().size() > 24);
        assertNotNull(hanoi.getCurrently().getIcon());
        assertTrue(hanoi.getDaily().getData().get(0).getSunriseTime() < hanoi.getDaily().getData().get(0).getSunsetTime());
        // Different current temperatures show that each answer belongs to its own coordinates
        // rather than a reused response.
        assertNotEquals(hanoi.getCurrently().getTemperature(), paris.getCurrently().getTemperature(), 0.01);

        // Saved under the address names, so reading Paris back must give its own latitude string
        // and Hanoi its own timezone.
        ApplicationModules.getInstants().saveWeatherData(context, "Hanoi", hanoi);
        ApplicationModules.getInstants().saveWeatherData(context, "Paris", paris);
        assertEquals("48.8566", ApplicationModules.getInstants().getWeatherData(context, "Paris").getLatitude());
        assertEquals(hanoi.getTimezone(), ApplicationModules.getInstants().getWeatherData(context, "Hanoi").getTimezone());
    }

    @Test
    public void timeMachineAnswerComesBackTaggedWithItsTime() throws Exception {
        Answers answers = new Answers();
        long time = 1700000000L;
        // A nonzero time turns the request into WEATHER_REQUEST_HOURLY, tagged with that time as a
        // decimal string.
        new HourlyWeatherLoader(answers).requestWeather(51.5074, -0.1278, time);
        await(answers, 1);

        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, answers.all.get(0)[0]);
        assertEquals(String.valueOf(time), answers.all.get(0)[2]);
        WeatherEntity day = WeatherFormatter.parseWeather((String) answers.all.get(0)[1]);
        // Exactly one day of hours, with currently set to the time that was asked for.
        assertEquals(24, day.getHourly().getData().size());
        assertEquals(time, day.getCurrently().getTime());
    }
}
