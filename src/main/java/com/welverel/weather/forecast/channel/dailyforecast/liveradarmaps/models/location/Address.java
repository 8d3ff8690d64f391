package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location;

import java.io.Serializable;

/**
 * A place shown as a page: its formatted address and geometry in the geocoding shape, plus the
 * app's flags for the current location and the advertisement page. Stored with Gson and passed in
 * Bundles.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean adView;

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.adView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return adView;
    }
}
