package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

/**
 * One entry of forecast.io hourly.data: the fields of "currently" plus ozone (Dobson units).
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
