package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import android.content.Context;

import com.utility.SharedPreference;

import org.json.JSONObject;

/**
 * Finds the store path ("details?id=...") of the maker's app list in the MORE_APPS_INFO JSON that
 * AppLinks.saveMoreAppsInfo keeps, and always calls back: with "" when none is stored.
 */
public class MoreAppsFetcher {
    private final Context context;
    private final Callback callback;

    public interface Callback {
        void onResult(String appPath);
    }

    public MoreAppsFetcher(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetch() {
        String appPath = "";
        try {
            appPath = new JSONObject(SharedPreference.getString(context, "MORE_APPS_INFO", "{}")).optString("app_path", "");
        } catch (Exception ignored) {
        }
        callback.onResult(appPath);
    }
}
