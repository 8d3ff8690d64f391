/*
 * Labels which kind of request a WeatherCallback result belongs to; requestWithCallback hands it
 * back unchanged.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

public enum RequestType {
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    LOCATION_REQUEST,
    CURRENT_LOCATION_IP,
    LOCK_WEATHER,
    NOTIFI_WEATHER,
    WIDGET_WEATHER,
    NOTIFI_TEMP_WEATHER

}
