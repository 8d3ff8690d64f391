/*
 * Lists the precipitation units and turns them into display strings. getList walks values() in
 * declaration order, mm then in, and formats each with WeatherFormatter.formatUnit. The returned
 * list's positions therefore match ordinal(), so index 1 is the formatted text for in.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in"),
    ;

    /**
     * Unit code held by each constant, equal to the constant's own name.
     */
    protected String value;

    public String getValue() {
        return value;
    }

    Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context c){
        List<String> list = new ArrayList<String>();
        for(Precipitation value : Precipitation.values()){
            list.add(WeatherFormatter.formatUnit(c, value));
        }
        return list;
    }
}
