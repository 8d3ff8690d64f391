package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address;

import java.util.List;

/**
 * One entry of address_components in a Google geocoding result.
 */
public class Components {
    public String long_name;
    public List<String> types;
}
