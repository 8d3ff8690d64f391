/*
 * Maps a weather condition string to a widget background drawable resource ID. Null or
 * unrecognized input falls back to R.drawable.default_bg_widget.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class WidgetBackgrounds
{

    public static int getWidgetBackground(String condition)
    {
        // The null check must come first, because switching on a null String throws
        // NullPointerException.
        if ( condition == null )
            return R.drawable.default_bg_widget;

        // Matching is exact and case-sensitive, so "Rain" or " rain" gets the default background.
        switch( condition )
        {
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;

            case "clear-day":
                return R.drawable.clear_day_widget_bg;

            case "rain":
                return R.drawable.rain_widget_bg;

            case "snow":
                return R.drawable.snow_bg;

            case "cloudy":
                return R.drawable.cloudy_widget_bg;

            case "sleet":
                return R.drawable.sleet_widget_bg;

            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;

            case "clear-night":
                return R.drawable.clear_night_widget_bg;

            case "night":
                return R.drawable.night_widget_bg;

            case "wind":
                return R.drawable.wind_widget_bg;

            case "fog":
                return R.drawable.fog_widget_bg;


            default:

                return R.drawable.default_bg_widget;

        }
    }


}
