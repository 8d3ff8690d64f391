package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

/**
 * Date patterns offered in the settings (valid for both SimpleDateFormat and Joda) and the items
 * of the radar screen's menu.
 */
public class DateFormatOptions {
    public static final String[] DATE_FORMATS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM d, yyyy",
            "d MMM yyyy"
    };

    public enum MenuAction {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
