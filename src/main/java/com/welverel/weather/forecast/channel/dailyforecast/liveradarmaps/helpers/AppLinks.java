/*
 * Sends the user out of the app to store listings, a problem-report email and share targets. Store
 * links try a market: URI first and fall back to the web store URL when no app handles it. The
 * static appPath caches a store path fetched by MoreAppsFetcher. openMoreApps uses that cached
 * path when set; otherwise it shows a progress dialog and fetches one, and applyMoreAppsPath then
 * stores it, opens it and dismisses the dialog. shareApp builds one package-pinned share intent
 * per installed share target and offers them in a single chooser.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.MoreAppsFetcher;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppLinks {
    /**
     * Shared across calls and not persisted here; empty means openMoreApps must fetch it first. It
     * holds the part after the store base, such as "details?id=<package>".
     */
    public static String appPath  = "";

    public static void saveMoreAppsInfo(Context context, String json) {
        // Stores the raw JSON under the MORE_APPS_INFO key; this class never reads it back.
        SharedPreference.setString(context, "MORE_APPS_INFO", json);
    }
    public static void openAppListing(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context such as the
        // application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://details?id=com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps"));
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            try {
                // The same intent is reused: setData replaces the market URI, so only the web URL
                // is tried, and a failure here is ignored.
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps"));
                context.startActivity(i);
            } catch (Exception ignored) {
            }
        }

    }

    public static void openAppPath(Context context) {
        String path = appPath.isEmpty() ? "details?id=com.cyclecalendar.trackercycle.menstrualcycle.cycletracker" : appPath;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://" + path));
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/"+path));
                context.startActivity(i);
            } catch (Exception ignored) {
            }
        }

    }


    public static void openCycleTrackerListing(Context context) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            i.setData(Uri.parse("market://details?id=com.cyclecalendar.trackercycle.menstrualcycle.cycletracker"));
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            try {
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.cyclecalendar.trackercycle.menstrualcycle.cycletracker"));
                context.startActivity(i);
            } catch (Exception ignored) {
            }
        }

    }

    public static void sendProblemReport(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        // EXTRA_EMAIL takes a String[] of recipients rather than a single string.
        final String[] recipients = {"support@weatherapp.example"};
        intent.putExtra(Intent.EXTRA_EMAIL,
                recipients);
        // Subject is the report label, one space, then the app name.
        String subject = context.getString(R.string.lbl_report_problem) + " "+context.getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> intentList = new ArrayList<>();
        // Order matters: the first installed target in this list becomes the chooser's base
        // intent.
        String[] socials = {"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String app : socials) {
            // Targets with no matching installed app come back null and are dropped.
            Intent app_share = createShareIntent(context, app);
            if (app_share != null) {
                intentList.add(app_share);
            }
        }

        // With no target installed, nothing is shown.
        if (!intentList.isEmpty()) {
            try {
                String share_option = "Share app";
                // remove(0) takes the first intent as the base so it is not repeated among
                // EXTRA_INITIAL_INTENTS; for example, with facebook and gmail found, facebook is
                // the base and gmail the one extra.
                Intent chooserIntent = Intent.createChooser(intentList.remove(0), share_option);
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception ignored) {

            }
        }
    }

    private static Intent createShareIntent(Context context, String shareName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (shareName.equals("gmail")) {
            intent.setType("*/*");
        } else {
            intent.setType("text/plain");
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            boolean success = false;
            for (ResolveInfo info : resInfo) {
                // Case-insensitive substring match on package or activity class name, with
                // shareName already lowercase. The first match wins, and setPackage pins the
                // intent to that app.
                if (info.activityInfo.packageName.toLowerCase().contains(shareName) ||
                        info.activityInfo.name.toLowerCase().contains(shareName)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    intent.putExtra(
                            Intent.EXTRA_TEXT,
                            "http://play.google.com/store/apps/details?id=com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps");
                    intent.setPackage(info.activityInfo.packageName);
                    success = true;
                    break;
                }
            }
            // No matching activity, like no activity at all, yields null.
            if (!success) {
                return null;
            }
        } else {
            return null;
        }
        return intent;
    }

    public static void openMoreApps(Context context){
        // A cached path skips both the fetch and the progress dialog.
        if (!TextUtils.isEmpty(appPath)){
            openAppPath(context);
            return;
        }
        WeatherFormatter.showProgressDialog(context, context.getString(R.string.lbl_please_wait));

        // The lambda's parameter shadows the static appPath; the field is assigned only in
        // applyMoreAppsPath.
        new MoreAppsFetcher(context,(appPath) -> {
            applyMoreAppsPath(context, appPath);
        }).fetch();
    }

    private static void applyMoreAppsPath(Context context, String path){
        // Stored before opening so later calls skip the fetch. An empty path is stored too; it
        // opens the default listing, and the next openMoreApps fetches again.
        appPath = path;
        openAppPath(context);
        WeatherFormatter.dismissProgressDialog();
    }
}
