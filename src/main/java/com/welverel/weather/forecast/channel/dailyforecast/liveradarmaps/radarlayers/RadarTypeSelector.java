/*
 * Chooses which list of radar choices the app shows. The static flag is read on every call: true
 * gives the eight overlay types, and false gives the eleven default layers.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;

import java.util.List;

public class RadarTypeSelector {
    /**
     * Public and mutable, so changing it affects the next getRadarTypes() call from any caller.
     */
    public static boolean useOverlayTypes = true;

    public static List<RadarType> getRadarTypes(Context context) {
        if (useOverlayTypes) {
            return WeatherOverlayTypes.buildOverlayTypes(context);
        } else {
            return DefaultRadarTypes.buildRadarTypes(context);
        }
    }
}
