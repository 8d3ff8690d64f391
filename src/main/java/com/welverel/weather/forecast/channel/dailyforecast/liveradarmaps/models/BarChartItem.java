/*
 * Mutable holder for one bar: the constructor sets only progress and the low and high
 * temperatures, leaving progressMax, max and min at 0 for callers to assign.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int max = 0;
    public int min = 0;
    public int tempMin = 0;
    public int tempMax = 0;

    public BarChartItem(int progress, int tempMin, int tempMax){
        this.progress = progress;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
