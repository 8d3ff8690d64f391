/*
 * Holds two constant arrays of two-letter country codes; four codes appear in both.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

public interface CountryCodes
{
    String specialCountryCodes[] = {"BS", "BZ", "KY","PW","US"};

    String countryCodes[] = {"GB", "US", "WS", "BS", "BZ","VG","VI", "KY", "DM", "DO","GD", "MM"};
}
