package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

/**
 * Requests forecast.io data for a place through the weather proxy. A time of 0 or less asks for
 * the forecast, reported under the loader's request type with the address name as tag; a time in
 * Unix seconds asks for that day's time-machine data, reported as WEATHER_REQUEST_HOURLY with the
 * time as tag (the caller caches the answer under it).
 */
public class HourlyWeatherLoader {
    private final RequestType requestType;
    private final WeatherCallback callback;
    private String addressName = "";
    private boolean loading;

    public HourlyWeatherLoader(WeatherCallback callback) {
        this(RequestType.WEATHER_REQUEST, callback);
    }

    public HourlyWeatherLoader(RequestType requestType, WeatherCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void requestWeather(double lat, double lng, long time) {
        loading = true;
        if (time > 0) {
            new AddressRequest().requestWithCallback(GeocodeUrls.buildTimeMachineUrl(lat, lng, time),
                    RequestType.WEATHER_REQUEST_HOURLY.name(), false, callback,
                    RequestType.WEATHER_REQUEST_HOURLY, String.valueOf(time));
        } else {
            new AddressRequest().requestWithCallback(GeocodeUrls.buildForecastUrl(lat, lng),
                    requestType.name(), false, callback, requestType, addressName);
        }
    }
}
