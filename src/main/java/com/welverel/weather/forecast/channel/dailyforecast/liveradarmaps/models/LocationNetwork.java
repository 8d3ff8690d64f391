/*
 * Carries the city, country, country code and coordinates from an IP location lookup; every field
 * but country_code is private and read only through its getter, with no setters.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

/**
 * The IP location lookup's answer (ipfind shape).
 */
public class LocationNetwork {
    private String city;
    private String country;
    public String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
