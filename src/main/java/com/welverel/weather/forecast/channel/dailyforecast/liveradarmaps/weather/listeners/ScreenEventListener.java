package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners;

/**
 * Touch and unlock events of the lock screen pages, handled by the service that owns the windows.
 */
public interface ScreenEventListener {
    /** A horizontal list inside the pager is being touched. */
    void disallowPagerIntercept();

    /** The unlock bar is being touched. */
    void disallowSwipeIntercept();

    /** The lock screen is to close. */
    void dismiss();
}
