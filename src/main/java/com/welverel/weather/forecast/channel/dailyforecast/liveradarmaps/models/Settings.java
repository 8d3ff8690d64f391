package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import java.io.Serializable;

/**
 * Serializable set of display and notification switches. Defaults are 24-hour time, Celsius and
 * kilometres, with the lock screen and both notification kinds turned off.
 */
public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;
    public boolean isTemperatureF = false;
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;
    public boolean isDailyNotification = false;
    public boolean isOngoingNotification = false;

    public Settings(){

    }
}
