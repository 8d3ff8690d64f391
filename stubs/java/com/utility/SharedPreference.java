// Stand-in for SharedPreference of the maker's utility library (com.utility), which no registry
// serves. Written from the app's calls: typed getters (boxed results) and setters over the app's
// preferences file, opened in the mode chosen once by setPreferenceMode.
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    public enum PreferenceMode {
        MODE_PRIVATE(Context.MODE_PRIVATE);

        private final int mode;

        PreferenceMode(int mode) {
            this.mode = mode;
        }
    }

    private static int mode = Context.MODE_PRIVATE;

    public static void setPreferenceMode(Context context, PreferenceMode preferenceMode) {
        mode = preferenceMode.mode;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", mode);
    }

    public static Integer getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
