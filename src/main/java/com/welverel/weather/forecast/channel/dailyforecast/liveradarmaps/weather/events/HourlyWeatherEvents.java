/*
 * Holds a static set of listeners registered as plain objects and, on notifyWindSpeedUnitChanged,
 * calls onWindSpeedUnitChanged on each WeatherHourlyListener among them; other objects are
 * skipped.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.hourly.WeatherHourlyListener;
import com.utility.DebugLog;

/**
 * Hourly-weather listeners: told when the wind speed unit changes. Only WeatherHourlyListener
 * objects are called.
 */
public class HourlyWeatherEvents {
    /**
     * Shared by all callers; a second registration of the same object keeps one entry.
     */
    private static final EventListeners listeners = new EventListeners();

    public static void register(Object listener) {
        listeners.register(listener);
    }

    public static void unregister(Object listener) {
        listeners.unregister(listener);
    }

    public static void notifyWindSpeedUnitChanged() {
        for (Object listener : listeners) {
            if (listener instanceof WeatherHourlyListener) {
                ((WeatherHourlyListener) listener).onWindSpeedUnitChanged();
            }
        }
    }

    /**
     * Logs the count of all registered objects, whatever their type.
     */
    public static void logEvent() {
        DebugLog.logd("HourlyWeatherEvents listeners: " + listeners.size());
    }
}
