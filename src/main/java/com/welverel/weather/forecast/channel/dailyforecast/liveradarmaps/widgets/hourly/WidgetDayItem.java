package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.hourly;

/**
 * One row of a widget's daily list. time is in milliseconds, temperatures in Fahrenheit.
 */
public class WidgetDayItem {
    public String icon;
    public long time;
    public double tempMin;
    public double tempMax;
}
