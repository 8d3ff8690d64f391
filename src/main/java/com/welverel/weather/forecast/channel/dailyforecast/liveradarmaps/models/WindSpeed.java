/*
 * Lists the wind speed units and turns them into display strings. getList formats each constant
 * with WeatherFormatter.formatUnit in declaration order, Mph, Kmh, Ms, Knot, Fts. The list
 * positions therefore match ordinal(); for example index 1 is the formatted text for Kmh.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum  WindSpeed {
    Mph("Mph"), //miles/hour
    Kmh("Kmh"), //km/h
    Ms("Ms"),   //m/s
    Knot("Knot"),
    Fts("Fts"), //foot/s
    ;

    /**
     * Unit code held by each constant, equal to its name, so AppSettings' WindSpeed.Kmh.toString()
     * and getValue() agree.
     */
    protected String value;

    public String getValue() {
        return value;
    }

    WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context c){
        List<String> list = new ArrayList<>();
        for(WindSpeed speed : WindSpeed.values()){
            list.add(WeatherFormatter.formatUnit(c, speed));
        }
        return list;
    }
}
