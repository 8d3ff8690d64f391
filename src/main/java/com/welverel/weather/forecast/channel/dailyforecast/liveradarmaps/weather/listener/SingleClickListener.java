package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores taps coming within a second of the last one it passed on.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
