package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.HourListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock.ClockTickListener;
import com.utility.DebugLog;

/**
 * Current-weather listeners: told when the temperature unit changes and, through the shared
 * instance AdConfig.clockUpdater, on every minute tick. The unit change reaches ClockTickListener
 * objects; the tick reaches ClockTickListener and HourListener objects.
 */
public class CurrentWeatherEvents {
    private static final EventListeners listeners = new EventListeners();

    public static void register(Object listener) {
        listeners.register(listener);
    }

    public static void unregister(Object listener) {
        listeners.unregister(listener);
    }

    public static void notifyTemperatureUnitChanged() {
        for (Object listener : listeners) {
            if (listener instanceof ClockTickListener) {
                ((ClockTickListener) listener).onTemperatureUnitChanged();
            }
        }
    }

    public void onTimeTick() {
        for (Object listener : listeners) {
            if (listener instanceof ClockTickListener) {
                ((ClockTickListener) listener).onClockTick();
            }
            if (listener instanceof HourListener) {
                ((HourListener) listener).updateCurrentTime();
            }
        }
    }

    public static void logEvent() {
        DebugLog.logd("CurrentWeatherEvents listeners: " + listeners.size());
    }
}
