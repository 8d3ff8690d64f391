package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The places an online search for key returned.
 */
public class SearchAddress {
    public String key = "";
    public List<SearchAddressEntity> results = new ArrayList<>();
}
