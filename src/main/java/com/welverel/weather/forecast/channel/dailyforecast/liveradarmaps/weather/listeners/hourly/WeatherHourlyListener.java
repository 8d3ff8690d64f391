package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.hourly;

/**
 * Registered with HourlyWeatherEvents, which calls onWindSpeedUnitChanged.
 */
public interface WeatherHourlyListener {
    default void onHourlyWeatherUpdated() {
    }

    default void onWindSpeedUnitChanged() {
    }
}
