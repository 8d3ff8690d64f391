package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page;

/**
 * Told when its page becomes the shown page of a pager and when it stops being shown. Registered
 * with AlertWeatherEvents and PrecipitationUnitEvent, which call onPressureUnitChanged and
 * onPrecipitationUnitChanged.
 */
public interface PageVisibilityListener {
    default void onPageShown() {
    }

    default void onPageHidden() {
    }

    default void onPressureUnitChanged() {
    }

    default void onPrecipitationUnitChanged() {
    }
}
