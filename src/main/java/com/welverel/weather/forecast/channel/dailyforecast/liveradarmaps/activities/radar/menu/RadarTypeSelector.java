/*
 * Callback through which RadarTypeAdapter reports a tapped radar type; RadarDropMenuView
 * implements it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.menu;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;

public interface RadarTypeSelector {
    public void onRadarTypeSelected(RadarType type);
}
