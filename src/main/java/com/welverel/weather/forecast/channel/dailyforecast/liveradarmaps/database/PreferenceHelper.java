package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers.WeatherOverlayTypes;

import java.lang.reflect.Type;

/**
 * The app's settings store. Every value is kept as text in one preferences file, so a key written
 * as a boolean can be read as the string "true"/"false" and the other way round; objects are kept
 * as Gson JSON.
 */
public class PreferenceHelper {
    private static final String FILE = "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.SETTINGS";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getStringKey(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = prefs(context).getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBoolean(context, key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        saveBoolean(context, key, value);
    }

    public static int getIntSPR(String key, Context context) {
        String value = prefs(context).getString(key, null);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        saveStringSPR(key, String.valueOf(value), context);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * Until a type is picked, the radar screen's default overlay.
     */
    public static String getRadarType(Context context) {
        return prefs(context).getString("KEY_RADAR_TYPE", WeatherOverlayTypes.defaultOverlay);
    }

    public static void setRadarType(Context context, String type) {
        saveStringSPR("KEY_RADAR_TYPE", type, context);
    }
}
