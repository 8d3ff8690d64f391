package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search;

/**
 * One searched place as stored under ADDRESS_SEARCHED.
 */
public class SearchAddressEntity {
    public String address_name = "";
    public double latitude = 0;
    public double longitude = 0;
}
