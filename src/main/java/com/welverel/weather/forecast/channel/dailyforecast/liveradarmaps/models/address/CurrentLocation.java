package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google geocoding response: its results (empty for ZERO_RESULTS).
 */
public class CurrentLocation {
    private List<AddressLocation> results = new ArrayList<>();

    public List<AddressLocation> getResults() {
        return results;
    }
}
