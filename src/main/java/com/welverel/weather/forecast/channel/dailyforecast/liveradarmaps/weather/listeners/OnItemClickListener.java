package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners;

import android.view.View;

/**
 * Receives a click on a list row, with the row position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position, boolean isVisible);
}
