/*
 * Keeps objects in memory in a lazily built singleton, under three separate maps: by class, by int
 * id and by string id. push stores an object, get reads it, and pop reads and removes it, and each
 * map is created only by the first push of its kind. A later push with the same key replaces the
 * earlier object.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private static DataCache instance;
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> dataByIntId;
    private Map<String, Object> dataByStringId;

    public static DataCache getInstance() {
        // Double-checked locking on the class object means only one instance is built even when
        // threads race.
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null)
                    instance = new DataCache();
            }
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, and it is null until the first string push.
     */
    public Map<String, Object> getDataByStringId() {
        return dataByStringId;
    }

    public <T> void push(T object) {
        if (dataMap == null)
            dataMap = new HashMap<>();
        // The key is the runtime class, so pushing an ArrayList stores it under ArrayList.class,
        // and a get with List.class won't find it.
        dataMap.put(object.getClass(), object);
    }

    /**
     * Expects an earlier class push, since dataMap exists only after one.
     */
    public <T> T pop(Class cls) {
        Object object = dataMap.get(cls);
        dataMap.remove(cls);
        return (T) object;
    }

    public <T> T get(Class cls) {
        return (T) dataMap.get(cls);
    }

    public <T> void push(int id, T object) {
        if (dataByIntId == null)
            dataByIntId = new HashMap<>();
        dataByIntId.put(id, object);
    }

    public <T> T pop(int id) {
        Object object = dataByIntId.get(id);
        dataByIntId.remove(id);
        return (T) object;
    }

    public <T> T get(int id) {
        return (T) dataByIntId.get(id);
    }

    public <T> void push(String id, T object) {
        if (dataByStringId == null)
            dataByStringId = new HashMap<>();
        dataByStringId.put(id, object);
    }

    public <T> T pop(String id) {
        Object object = dataByStringId.get(id);
        dataByStringId.remove(id);
        return (T) object;
    }

    public <T> T get(String id) {
        return (T) dataByStringId.get(id);
    }

}
