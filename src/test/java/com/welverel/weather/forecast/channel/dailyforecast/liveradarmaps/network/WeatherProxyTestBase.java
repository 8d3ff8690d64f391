package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import weatherproxy.WeatherProxyServer;

/**
 * Starts the weather proxy stand-in, points the app at it, and waits for the app's Volley
 * answers, which are delivered on the main looper.
 */
public abstract class WeatherProxyTestBase {
    protected WeatherProxyServer server;

    @Before
    public void startProxy() throws Exception {
        server = WeatherProxyServer.start();
        System.setProperty("weather.proxy.url", server.baseUrl());
    }

    @After
    public void stopProxy() {
        System.clearProperty("weather.proxy.url");
        server.stop();
    }

    /** Pumps the main looper until the callback has count answers (10 s at most). */
    protected static void await(Answers answers, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answers.all.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what reaches WeatherCallback: {type, json or code, tag or message}. */
    protected static class Answers implements WeatherCallback {
        final List<Object[]> all = new ArrayList<>();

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
