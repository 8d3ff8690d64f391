/*
 * Lists the pressure units and turns them into display strings. getList formats each constant with
 * WeatherFormatter.formatUnit in declaration order, mmHg, inHg, hPa, mbar. The list positions
 * therefore match ordinal(); for example index 2 holds the formatted text for hPa.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum  Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar"),
    ;

    /**
     * Unit code held by each constant, equal to the constant's own name.
     */
    protected String value;

    public String getValue() {
        return value;
    }

    Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context c){
        List<String> list = new ArrayList<String>();
        for(Pressure value : Pressure.values()){
            list.add(WeatherFormatter.formatUnit(c, value));
        }
        return list;
    }
}
