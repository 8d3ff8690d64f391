package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

/**
 * One entry of forecast.io daily.data, in its US units; times in Unix seconds, moonPhase a
 * fraction of the lunation (0 new, 0.5 full) as text.
 */
public class DataDay extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double ozone;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getOzone() {
        return ozone;
    }
}
