/*
 * Holds a static set of listeners registered as plain objects and, on notifyPressureUnitChanged,
 * calls onPressureUnitChanged on each one that implements PageVisibilityListener; other objects
 * stay registered but are skipped.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;

/**
 * Alert listeners: told when the pressure unit changes. Only PageVisibilityListener objects are
 * called.
 */
public class AlertWeatherEvents {
    private static final EventListeners listeners = new EventListeners();

    public static void register(Object listener) {
        listeners.register(listener);
    }

    public static void unregister(Object listener) {
        listeners.unregister(listener);
    }

    /**
     * Runs over a snapshot, so a listener that unregisters during the call does not upset the
     * loop.
     */
    public static void notifyPressureUnitChanged() {
        for (Object listener : listeners) {
            if (listener instanceof PageVisibilityListener) {
                ((PageVisibilityListener) listener).onPressureUnitChanged();
            }
        }
    }
}
