/*
 * Holds a static set of listeners registered as plain objects and, on
 * notifyPrecipitationUnitChanged, calls onPrecipitationUnitChanged on each PageVisibilityListener
 * among them; other objects are skipped.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;

/**
 * Rain and snow unit listeners: told when the precipitation unit changes. Only
 * PageVisibilityListener objects are called.
 */
public class PrecipitationUnitEvent {
    private static final EventListeners listeners = new EventListeners();

    public static void register(Object listener) {
        listeners.register(listener);
    }

    public static void unregister(Object listener) {
        listeners.unregister(listener);
    }

    /**
     * Runs over a snapshot, so a listener may unregister itself while being told.
     */
    public static void notifyPrecipitationUnitChanged() {
        for (Object listener : listeners) {
            if (listener instanceof PageVisibilityListener) {
                ((PageVisibilityListener) listener).onPrecipitationUnitChanged();
            }
        }
    }
}
