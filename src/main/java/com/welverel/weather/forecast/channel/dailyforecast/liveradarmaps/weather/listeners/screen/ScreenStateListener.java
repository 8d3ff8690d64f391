package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.screen;

/**
 * Told when the screen showing it turns on and off.
 */
public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();
}
