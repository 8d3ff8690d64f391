package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

/**
 * forecast.io "currently" block, in its US units: °F, mph, in/h, hPa; times in Unix seconds.
 */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
