/*
 * Holds a static set of listeners registered as plain objects; notifyTimeFormatChanged and
 * notifyDateFormatChanged each walk the set and call the matching method on every
 * WeatherDailyListener, skipping other objects.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.daily.WeatherDailyListener;
import com.utility.DebugLog;

/**
 * Daily-weather listeners: told when the time format or the date format changes. Only
 * WeatherDailyListener objects are called.
 */
public class DailyWeatherEvents {
    /**
     * Shared by all callers for the life of the process; registering the same object twice keeps
     * one entry.
     */
    private static final EventListeners listeners = new EventListeners();

    public static void register(Object listener) {
        listeners.register(listener);
    }

    public static void unregister(Object listener) {
        listeners.unregister(listener);
    }

    public static void notifyTimeFormatChanged() {
        for (Object listener : listeners) {
            if (listener instanceof WeatherDailyListener) {
                ((WeatherDailyListener) listener).onTimeFormatChanged();
            }
        }
    }

    public static void notifyDateFormatChanged() {
        for (Object listener : listeners) {
            if (listener instanceof WeatherDailyListener) {
                ((WeatherDailyListener) listener).onDateFormatChanged();
            }
        }
    }

    /**
     * Counts every registered object, including ones that are not WeatherDailyListener and so are
     * never called.
     */
    public static void logEvent() {
        DebugLog.logd("DailyWeatherEvents listeners: " + listeners.size());
    }
}
