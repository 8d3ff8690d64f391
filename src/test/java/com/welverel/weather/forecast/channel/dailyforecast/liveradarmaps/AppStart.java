package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import weatherproxy.WeatherProxyServer;

/**
 * The start, not a test (surefire leaves it out of the test run; README "Start"): starts the
 * weather proxy stand-in on a free local port and points the app's proxy, country-code and
 * more-apps settings at it, puts the device at the location given, launches the app's launcher
 * activity and lets it settle, granting what a user grants at the prompts, taps the views named,
 * then prints the texts the screen shows and writes a screenshot.
 *
 * <pre>mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.location=LAT,LNG -Dstart.ip=ADDRESS -Dstart.taps=id1,id2</pre>
 *
 * The settings may also come as environment variables (START_LOCATION, START_IP, START_TAPS,
 * START_SCREENSHOT; START_LOG prints the app's log too).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String[] location = setting("start.location", "START_LOCATION", "48.8566,2.3522").split(",");
        String ip = setting("start.ip", "START_IP", "");
        String taps = setting("start.taps", "START_TAPS", "");
        File screenshot = new File(setting("start.screenshot", "START_SCREENSHOT", "target/start-screen.png"));
        if (!setting("start.log", "START_LOG", "").isEmpty()) {
            ShadowLog.stream = System.out;
        }

        WeatherProxyServer server = WeatherProxyServer.start();
        System.setProperty("weather.proxy.url", server.baseUrl());
        System.setProperty("country.code.url", server.countryCodeUrl());
        if (!ip.isEmpty()) {
            System.setProperty("weatherproxy.caller.ip", ip);
        }
        System.setProperty("more.apps.url", server.moreAppsUrl());
        try {
            AppDriver driver = new AppDriver();
            driver.setLocation(Double.parseDouble(location[0].trim()), Double.parseDouble(location[1].trim()));
            driver.answerPermissionPrompts(true);
            driver.launch();
            for (String tap : taps.split(",")) {
                if (!tap.trim().isEmpty()) {
                    System.out.println("[start] tap " + tap.trim());
                    driver.tap(tap.trim());
                }
            }
            System.out.println("[start] screen: " + driver.activity().getClass().getSimpleName());
            for (String text : driver.shownTexts()) {
                System.out.println("  " + text);
            }
            driver.screenshot(screenshot);
            System.out.println("[start] screenshot: " + screenshot.getAbsolutePath());
        } finally {
            System.clearProperty("weather.proxy.url");
            System.clearProperty("country.code.url");
            System.clearProperty("weatherproxy.caller.ip");
            System.clearProperty("more.apps.url");
            server.stop();
        }
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.isEmpty()) {
            value = System.getenv(env);
        }
        return value == null || value.isEmpty() ? fallback : value;
    }
}
