package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners;

/**
 * Asked to show the current time again.
 */
public interface HourListener {
    void updateCurrentTime();
}
