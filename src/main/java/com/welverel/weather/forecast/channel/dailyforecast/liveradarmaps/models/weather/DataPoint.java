/*
 * Holds the fields common to current, hourly and daily points, each exposed only through a getter
 * with no setter; subclasses add temperatures and ozone.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather;

import java.io.Serializable;

/**
 * The fields every forecast.io data point has ("currently", hourly.data and daily.data), in its
 * US units: mph, in/h, hPa, dew point in °F; times in Unix seconds.
 */
public class DataPoint implements Serializable {
    /**
     * Unix seconds; the day adapter passes it with a time zone to WeatherFormatter.formatDayLabel
     * to build each row's label.
     */
    private long time;
    private String summary;
    /**
     * Read together with summary by WeatherFormatter.getWeatherIcon to pick a row's icon resource.
     */
    private String icon;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double precipIntensity;
    /**
     * Held as text, not a number, so it must be parsed before any arithmetic or comparison.
     */
    private String precipProbability;
    private String precipType;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }
}
