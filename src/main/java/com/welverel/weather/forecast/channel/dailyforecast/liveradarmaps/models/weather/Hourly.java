/*
 * Wraps the hourly data points in a list initialized empty; getData hands out that same list, not
 * a copy.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

import java.util.ArrayList;

/**
 * forecast.io "hourly" block.
 */
public class Hourly {
    private ArrayList<DataHour> data = new ArrayList<>();

    public ArrayList<DataHour> getData() {
        return data;
    }
}
