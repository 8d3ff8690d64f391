/*
 * Serializable place whose coordinates are kept as strings, both defaulting to "0", alongside full
 * and short address names.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude = "0";
    public String longitude = "0";
    public String full_address_name = "";
    public String short_address_name = "";

    public GeoPlace() {

    }
}
