// Stand-in for ExitRateHelper of the maker's rate/exit library (com.ibento.lib), which no registry
// serves. Written from MainActivity's exit path: showRateOnExit shows a rate prompt and returns
// true, then the app polls isExitConfirmed and finishes once the user chose to leave. "Rate" opens
// the app's store listing (AppLinks.openAppListing); once rated, the prompt is not shown again and
// the app's own exit dialog is used. The int and rateConfig arguments carry the maker's settings
// and are not used here.
package com.ibento.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;

public class ExitRateHelper {
    private static final String PREF_NAME = "com.ibento.lib.RATE_PREF";
    private static final String KEY_RATED = "RATED";

    public static String languageCode;
    private static boolean exitConfirmed;

    public static boolean showRateOnExit(final Activity activity, int mode, Object rateConfig, String appName) {
        if (activity.isFinishing() || activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please rate it on the store before you leave.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
                    AppLinks.openAppListing(activity);
                    setExitConfirmed(true);
                })
                .setNegativeButton("Exit", (dialog, which) -> setExitConfirmed(true))
                .setNeutralButton("Cancel", null)
                .show();
        return true;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }
}
