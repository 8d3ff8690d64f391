package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import android.content.Context;

/**
 * Looks the device's place up by its IP address through the weather proxy and reports the ipfind
 * answer to the owner as CURRENT_LOCATION_IP. isLoading() holds from the request until either
 * answer arrives.
 */
public class CurrentLocationFetcher implements WeatherCallback {
    private final WeatherCallback callback;
    private boolean loading;

    public CurrentLocationFetcher(WeatherCallback callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void fetch(Context context) {
        loading = true;
        new AddressRequest().requestWithCallback(GeocodeUrls.buildCurrentIpUrl(), "CURRENT_LOCATION_IP", false,
                this, RequestType.CURRENT_LOCATION_IP);
    }

    @Override
    public void onSuccess(RequestType type, String json, String tag) {
        loading = false;
        callback.onSuccess(type, json, tag);
    }

    @Override
    public void onError(RequestType type, int errorCode, String errorMessage) {
        loading = false;
        callback.onError(type, errorCode, errorMessage);
    }
}
