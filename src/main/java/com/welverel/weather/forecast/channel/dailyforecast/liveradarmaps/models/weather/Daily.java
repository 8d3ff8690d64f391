/*
 * Wraps the daily data points in a list initialized empty; getData returns that same list, not a
 * copy.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

import java.util.ArrayList;

/**
 * forecast.io "daily" block.
 */
public class Daily {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
