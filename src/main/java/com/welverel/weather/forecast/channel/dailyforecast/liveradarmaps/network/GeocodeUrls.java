/*
 * Builds request URLs for IP lookup, geocoding and forecast data. Every builder except
 * buildIpFindUrl goes through one proxy. It forms the query
 * "version=1&type=N&app_id=<package>&request=<target URL>", passes it whole through
 * WeatherFormatter.encodeRequest and appends the result to proxyUrl(). The type number marks the
 * target: 1 for the IP lookup, 4 for both geocode forms, 2 for the forecast and 5 for the
 * time-machine call. buildIpFindUrl returns a direct URL carrying the caller's key instead.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class GeocodeUrls {
    /**
     * The proxy endpoint up to "param=". The system property weather.proxy.url replaces it, e.g.
     * with a local stand-in's address.
     */
    public static String proxyUrl() {
        // Read on every call, so setting the property at run time changes every URL built
        // afterwards.
        return System.getProperty("weather.proxy.url", "https://wtapi.weatherproxy.example/api.php?param=");
    }

    public static String buildIpFindUrl(String ipFindKey){

        // The key is appended as given, without URL encoding.
        String urlToIpFind = "https://ipfind.co/me?auth=" + ipFindKey;
        return urlToIpFind;
    }
    public static String buildCurrentIpUrl() {
        StringBuilder sb = new StringBuilder();
        String targetUrl = "https://ipfind.co/me?auth=PROXY_KEY";

        sb.append("version=1&");
        sb.append("type=1");
        sb.append("&app_id=");
        sb.append("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
        sb.append("&request=");
        sb.append(targetUrl);
        // The whole query, target URL included, is encoded as one string and placed after
        // "param="; only the unencoded form is logged.
        String encodeRequest = WeatherFormatter.encodeRequest(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        // trim() strips any leading or trailing whitespace from the joined URL.
        return (proxyUrl() + encodeRequest).trim();
    }

    public static String buildLatLngGeocodeUrl(double lat, double lng) {
        DecimalFormat dec = new DecimalFormat("#.####");
        String latitude = dec.format(lat).replaceAll("\\,", ".");
        String longitude = dec.format(lng).replaceAll("\\,", ".");
        StringBuilder sb = new StringBuilder();
        // lat and lng enter the target in Double's string form, so 51.5 and -0.12 give
        // "latlng=51.5,-0.12", and a value as small as 0.00001 appears as "1.0E-5".
        String targetUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&key=PROXY_KEY";

        sb.append("version=1&");
        sb.append("type=4");
        sb.append("&app_id=");
        sb.append("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
        sb.append("&request=");
        sb.append(targetUrl);
        String encodeRequest = WeatherFormatter.encodeRequest(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return (proxyUrl() + encodeRequest).trim();
    }

    public static String buildAddressGeocodeUrl(String address){
        StringBuilder sb = new StringBuilder();
        // The address is passed through WeatherFormatter.encodeUrl before being placed in the
        // target; the rest matches buildLatLngGeocodeUrl, also with type 4.
        String targetUrl = "https://maps.googleapis.com/maps/api/geocode/json?address=" + WeatherFormatter.encodeUrl(address) + "&key=PROXY_KEY";

        sb.append("version=1&");
        sb.append("type=4");
        sb.append("&app_id=");
        sb.append("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
        sb.append("&request=");
        sb.append(targetUrl);
        String encodeRequest = WeatherFormatter.encodeRequest(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return (proxyUrl() + encodeRequest).trim();
    }

    public static String buildForecastUrl(double lat, double lng) {
        DecimalFormat dec = new DecimalFormat("#.00");
        String latitude = dec.format(lat).replaceAll("\\,", ".");
        String longitude = dec.format(lng).replaceAll("\\,", ".");
        StringBuilder sb = new StringBuilder();
        // Coordinates form one path segment "lat,lng"; for example, 40.7 and -74.0 give
        // ".../40.7,-74.0".
        String targetUrl = "https://api.forecast.io/forecast/PROXY_KEY/" + lat + "," + lng;

        sb.append("version=1&");
        sb.append("type=2");
        sb.append("&app_id=");
        sb.append("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
        sb.append("&request=");
        sb.append(targetUrl);
        String encodeRequest = WeatherFormatter.encodeRequest(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return (proxyUrl() + encodeRequest).trim();
    }

    public static String buildTimeMachineUrl(double lat, double lng, long timestamp){
        StringBuilder sb = new StringBuilder();
        // The timestamp is a third comma-separated value after lat and lng, written as a plain
        // long, e.g. "40.7,-74.0,123456".
        String targetUrl = "https://api.forecast.io/forecast/PROXY_KEY/" + lat + "," + lng + "," + timestamp;

        sb.append("version=1&");
        sb.append("type=5");
        sb.append("&app_id=");
        sb.append("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
        sb.append("&request=");
        sb.append(targetUrl);
        String encodeRequest = WeatherFormatter.encodeRequest(sb.toString());
        DebugLog.logd("URL: " + sb.toString());
        return (proxyUrl() + encodeRequest).trim();
    }
}
