package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location;

import java.io.Serializable;

/**
 * Google geocoding's geometry object; only its location is kept.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
