/*
 * Fixed set of names for app-wide changes such as the dark background setting, the current address
 * or a request to recreate the app.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

public enum Event {
    WEATHER_NEWS_STATUS_CHANGED,
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CURRENT_ADDRESS_CHANGED,
    CHECK_AUTO_START_MANAGER
}
