/*
 * Serializable city record with search and display names, coordinates and a selection flag;
 * defaults are empty strings, zero coordinates and unselected, the same fields as FamousCity.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import java.io.Serializable;

public class LocalCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;

    public LocalCity() {

    }
}
