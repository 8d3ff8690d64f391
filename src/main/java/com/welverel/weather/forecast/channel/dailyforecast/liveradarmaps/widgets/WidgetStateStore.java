/*
 * Holds per-widget state in two places. Each widget's address id and list position are persisted
 * as one JSON object in shared preferences, keyed by widget id. Widget-to-address links and
 * last-refresh times live in static maps that last only as long as the process.
 * WidgetAddressCycler and the providers read and rewrite the saved position, and isUpdateDue with
 * markUpdated throttles refreshes per address. The store also owns the single runtime receiver for
 * clock ticks and locale changes.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStateStore {

    /**
     * Memory only; an entry holding an empty id counts as no address in hasWidgetAddress.
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    private static Map<String, Long> lastUpdateTimes = new HashMap<>();
    public static List<String> hourlyNextWidgetIds = new ArrayList<>();
    public static List<String> dailyNextWidgetIds = new ArrayList<>();
    private static ClockReceiver clockReceiver;

    public static boolean hasWidgetAddress(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Removes only the first widget found pointing at the address. The loop breaks right after
     * removing, so the key iterator is never advanced over the changed map.
     */
    public static void removeWidgetAddress(String addressId) {
        for (Iterator<Integer> it = widgetAddressIds.keySet().iterator(); it.hasNext(); ) {
            int key = it.next();
            if (widgetAddressIds.get(key).equals(addressId)) {
                widgetAddressIds.remove(key);
                break;
            }
        }
    }

    public static void setWidgetAddress(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    /**
     * Unknown addresses are always due. Otherwise 2 * 60 * 1000 = 120000 ms must pass: marked at
     * t, a check at t + 90 s is false and one at t + 120 s is true. Math.abs also counts a clock
     * moved back by two minutes or more as due.
     */
    public static boolean isUpdateDue(String addressId) {
        if (lastUpdateTimes.containsKey(addressId)) {
            long lastUpdate = lastUpdateTimes.get(addressId);
            return Math.abs(System.currentTimeMillis() - lastUpdate) >= 2 * 60 * 1000;
        }

        return true;
    }

    public static void markUpdated(String addressId) {
        lastUpdateTimes.put(addressId, System.currentTimeMillis());
    }

    public static void clearUpdateTime(String addressId) {
        if (lastUpdateTimes.containsKey(addressId)) {
            lastUpdateTimes.remove(addressId);
        }
    }

    /**
     * Reads the whole JSON map, replaces only this widget's entry, keeps the others and writes it
     * back. Any failure, such as stored text that is not valid JSON, is swallowed and nothing is
     * written.
     */
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position) {
        try {
            String savedJson = SharedPreference.getString(context,
                    "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_APP_IDS", "");
            if (savedJson.isEmpty()) {
                savedJson = "{}";
            }

            JSONObject json = new JSONObject(savedJson);
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("address_id", addressId);
            jsonItem.put("address_position", position);
            json.put(String.valueOf(appWidgetId), jsonItem);

            SharedPreference.setString(context,
                    "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_APP_IDS",
                    json.toString());
        } catch (Exception e) {}
    }

    /**
     * Gives an empty string when nothing is stored, the widget has no entry, or the entry lacks an
     * id. The error is logged.
     */
    public static String getWidgetAddressId(Context context, int appWidgetId) {
        try {
            String savedJson = SharedPreference.getString(context,
                    "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_APP_IDS", "");
            if (savedJson.isEmpty()) {
                savedJson = "{}";
            }

            JSONObject jsonObject = new JSONObject(savedJson);
            JSONObject item = jsonObject.getJSONObject(String.valueOf(appWidgetId));

            return item.getString("address_id");
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return "";
    }

    /**
     * -1 means no saved entry. Callers clamp it (selectAddress) or step it to 0 (showNextAddress).
     */
    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        try {
            String savedJson = SharedPreference.getString(context,
                    "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_APP_IDS", "");
            if (savedJson.isEmpty()) {
                savedJson = "{}";
            }

            JSONObject jsonObject = new JSONObject(savedJson);
            JSONObject item = jsonObject.getJSONObject(String.valueOf(appWidgetId));

            return item.getInt("address_position");
        } catch (Exception e) {}

        return -1;
    }

    public static void setLargeResolution(Context context, boolean largeResolution) {
        SharedPreference.setBoolean(context,
                "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsLARGE_RESOLUTION",
                largeResolution);
    }

    public static boolean isLargeResolution(Context context) {
        return SharedPreference.getBoolean(context,
                "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsLARGE_RESOLUTION",
                false);
    }

    /**
     * Clock ticks reach only receivers registered at runtime, so one is registered here. Each call
     * creates a new receiver and overwrites the stored one, so only the latest registration can be
     * undone by unregisterClockReceiver.
     */
    public static void registerClockReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);

            clockReceiver = new ClockReceiver();
            context.registerReceiver(clockReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregisterClockReceiver(Context context) {
        try {
            // only the instance that was registered can be unregistered
            if (clockReceiver != null) {
                context.unregisterReceiver(clockReceiver);
                // Cleared so a repeated call does nothing instead of unregistering twice.
                clockReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
