/*
 * Holds one coordinate pair fixed at construction; with no setters, a different point needs a new
 * Location, which is Serializable so it can travel inside a Geometry.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location;

import java.io.Serializable;

/**
 * Google geocoding's geometry.location: latitude and longitude in degrees.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
