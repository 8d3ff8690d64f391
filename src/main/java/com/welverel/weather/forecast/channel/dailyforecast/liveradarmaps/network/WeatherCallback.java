package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

/**
 * Receives the results of requestWithCallback. tag is either callbackTag or an empty string.
 */
public interface WeatherCallback {
    void onSuccess(RequestType type, String json, String tag);

    void onError(RequestType type, int errorCode, String errorMessage);
}
