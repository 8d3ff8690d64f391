/*
 * Builds the eleven-entry list of radar layer choices used when overlay mode is off. Each entry
 * pairs a localized label with a layer id, a plain icon and an _active icon. The layer id is the
 * RadarLayer constant name as text, so the ids are the enum names themselves.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class DefaultRadarTypes {
    /**
     * Only the constant names matter; toString() of each one becomes the stored layer id, for
     * example "APPARENT_TEMPERATURE".
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }

    /**
     * Returns a fresh list on every call, in enum order, so callers may change it without
     * affecting anyone else.
     */
    public static List<RadarType> buildRadarTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(context.getString(R.string.lbl_temperature), RadarLayer.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_fell_live), RadarLayer.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like, R.drawable.ic_fell_like_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_radar), RadarLayer.RADAR.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));

        // The forecast layer deliberately reuses the rain icons of the radar entry above, so the
        // two entries look alike in the menu.
        radarTypes.add(new RadarType(context.getString(R.string.lbl_forecast), RadarLayer.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarLayer.WIND_SPEED.toString(),
                R.drawable.ic_wind, R.drawable.ic_wind_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarLayer.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarLayer.DEW_POINT.toString(),
                R.drawable.ic_swell, R.drawable.ic_swell_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarLayer.UV_INDEX.toString(),
                R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_msl_pressure), RadarLayer.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure, R.drawable.ic_perssure_active));

        // The regex "\\:" matches a literal colon, so a label such as "Ozone:" becomes "Ozone".
        radarTypes.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""), RadarLayer.OZONE.toString(),
                R.drawable.ic_ozone, R.drawable.ic_ozone_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_emoji), RadarLayer.EMOJI.toString(),
                R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));

        return radarTypes;
    }
}
