package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered listeners of one events class, each held once; iterating sees a snapshot, so a
 * listener may unregister while it is being told.
 */
class EventListeners implements Iterable<Object> {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void unregister(Object listener) {
        listeners.remove(listener);
    }

    int size() {
        return listeners.size();
    }

    @Override
    public Iterator<Object> iterator() {
        return listeners.iterator();
    }
}
