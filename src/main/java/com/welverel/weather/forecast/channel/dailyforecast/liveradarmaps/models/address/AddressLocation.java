/*
 * Pairs a result's formatted address, readable only through its getter, with its address
 * components and geometry, which callers read directly as public fields.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;

import java.util.ArrayList;

/**
 * One entry of results in a Google geocoding response.
 */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;
    public Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }
}
