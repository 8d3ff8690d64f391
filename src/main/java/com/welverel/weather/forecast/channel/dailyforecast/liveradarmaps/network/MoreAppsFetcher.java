package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import android.content.Context;

import com.utility.UtilsLib;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the maker's more-apps info for this app ({"app_path": "details?id=..."}) from the
 * address in the system property more.apps.url (followed by the app's package; nothing is fetched
 * when it is unset), keeps it through AppLinks.saveMoreAppsInfo, and always calls back on the main
 * thread with its store path: "" when unset, offline or on failure.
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
        Observable.fromCallable(this::fetchAppPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult);
    }

    private String fetchAppPath() {
        String url = System.getProperty("more.apps.url");
        if (url == null || !UtilsLib.isNetworkConnect(context)) {
            return "";
        }
        try {
            String info = new HttpClient().get(url + context.getPackageName());
            String appPath = new JSONObject(info).optString("app_path", "");
            AppLinks.saveMoreAppsInfo(context, info);
            return appPath;
        } catch (Exception e) {
            return "";
        }
    }
}
