package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.daily;

/**
 * Registered with DailyWeatherEvents, which calls onTimeFormatChanged and onDateFormatChanged.
 */
public interface WeatherDailyListener {
    default void onDailyWeatherUpdated() {
    }

    default void onTimeFormatChanged() {
    }

    default void onDateFormatChanged() {
    }
}
