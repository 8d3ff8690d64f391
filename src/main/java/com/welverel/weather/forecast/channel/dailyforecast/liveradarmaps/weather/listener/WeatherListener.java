package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listener;

/**
 * Told when the lock screen setting is switched on or off elsewhere, with the place it was
 * switched from (for example "LOCK_HOME" or "LOCK_SETTINGS").
 */
public interface WeatherListener {
    void onLockScreenChanged(boolean enabled, String source);
}
