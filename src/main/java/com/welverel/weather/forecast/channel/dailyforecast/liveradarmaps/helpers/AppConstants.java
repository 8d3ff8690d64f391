package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import java.util.Locale;

/**
 * Countries whose local cities can be seeded: every ISO 3166 two-letter code. A country is seeded
 * only when the app ships its list (see AppUtils.getLocalCitiesData).
 */
public class AppConstants {
    public static final String[] LOCAL_CITY_COUNTRY_CODES = Locale.getISOCountries();
}
