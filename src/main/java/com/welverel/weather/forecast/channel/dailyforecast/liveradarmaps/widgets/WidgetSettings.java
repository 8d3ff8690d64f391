package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.utility.SharedPreference;

import java.util.List;

/**
 * The widget options set on the widget settings screen, kept in shared preferences. The
 * background opacity is stored as a whole percent.
 */
public class WidgetSettings {

    public static float getBackgroundAlpha(Context context) {
        return SharedPreference.getInt(context, "KEY_WIDGET_OPACITY", 50) / 100f;
    }

    public static void setOpacity(Context context, float opacity) {
        SharedPreference.setInt(context, "KEY_WIDGET_OPACITY", Math.round(opacity * 100));
    }

    public static boolean isSettingsButtonEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_SHOW_SETTING", true);
    }

    public static void setSettingsButtonEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WIDGET_SHOW_SETTING", enabled);
    }

    public static boolean isCalendarShortcutEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_OPEN_CALENDAR", true);
    }

    public static void setCalendarShortcutEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WIDGET_OPEN_CALENDAR", enabled);
    }

    public static boolean isAlarmShortcutEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WIDGET_OPEN_ALARM", true);
    }

    public static void setAlarmShortcutEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WIDGET_OPEN_ALARM", enabled);
    }

    /**
     * The first saved address, or an empty address when none is saved.
     */
    public static Address getDefaultAddress(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return new Address();
        }
        return addresses.get(0);
    }
}
