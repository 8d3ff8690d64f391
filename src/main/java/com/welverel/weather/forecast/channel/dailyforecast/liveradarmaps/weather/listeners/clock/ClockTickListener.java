package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock;

/**
 * Called once a minute, when the clock shown should change. Registered with CurrentWeatherEvents,
 * which also calls onTemperatureUnitChanged.
 */
public interface ClockTickListener {
    default void onClockTick() {
    }

    default void onTemperatureUnitChanged() {
    }
}
