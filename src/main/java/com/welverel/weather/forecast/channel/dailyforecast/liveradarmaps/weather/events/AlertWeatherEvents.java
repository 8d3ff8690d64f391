package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Alert listeners: told when the pressure unit changes. Only PageVisibilityListener objects are
 * called.
 */
public class AlertWeatherEvents {
    private static final List<Object> listeners = new CopyOnWriteArrayList<>();

    public static void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Object listener) {
        listeners.remove(listener);
    }

    public static void notifyPressureUnitChanged() {
        for (Object listener : listeners) {
            if (listener instanceof PageVisibilityListener) {
                ((PageVisibilityListener) listener).onPressureUnitChanged();
            }
        }
    }
}
