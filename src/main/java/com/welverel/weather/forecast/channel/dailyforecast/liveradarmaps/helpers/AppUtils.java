package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.Context;

import java.util.Locale;

public class AppUtils {
    /**
     * The local cities of a country from the asset "Local_Cities_<CODE>", in the same "[dev]" and
     * ';' format as the asset "Famous_Cities"; "" when the app ships no list for that country.
     */
    public static String getLocalCitiesData(Context context, String countryCode) {
        return WeatherFormatter.readAssetFile(context, "Local_Cities_" + countryCode.toUpperCase(Locale.US));
    }
}
