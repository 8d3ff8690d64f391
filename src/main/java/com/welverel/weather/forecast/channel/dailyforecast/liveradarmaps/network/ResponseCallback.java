package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import com.android.volley.VolleyError;

/**
 * Receives the results of AddressRequest.requestText and requestTextWithContext.
 */
public interface ResponseCallback {
    void onResponse(boolean success, String response);

    void onError(boolean failed, VolleyError error);
}
