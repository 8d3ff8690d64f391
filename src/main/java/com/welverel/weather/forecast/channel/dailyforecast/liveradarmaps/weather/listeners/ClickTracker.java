package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners;

import android.view.View;

/**
 * Receives a click on a view of a weather page, with a flag set by the page that was clicked.
 */
public interface ClickTracker {
    void onItemClick(View view, boolean fromPage);
}
