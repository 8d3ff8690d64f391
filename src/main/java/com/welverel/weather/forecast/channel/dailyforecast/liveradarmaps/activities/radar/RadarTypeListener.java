/*
 * Callback through which RadarDropMenuView passes the picked radar type on; RadarView extends it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;

public interface RadarTypeListener {
    public void onRadarTypeSelected(RadarType type);
}
