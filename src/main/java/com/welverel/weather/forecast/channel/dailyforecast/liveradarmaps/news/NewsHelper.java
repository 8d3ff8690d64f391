package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.AlarmService;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * "Today weather news": when on, today's weather is posted every morning at NEWS_HOUR by
 * AlarmService.
 */
public class NewsHelper {
    private static final String KEY_WEATHER_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";
    private static final int NEWS_HOUR = 7;
    private static final int NEWS_REQUEST_CODE = 114;

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_WEATHER_NEWS_ENABLED, false);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_WEATHER_NEWS_ENABLED, enabled);
        scheduleNewsSync(context);
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /**
     * First launch after install: the news starts switched on.
     */
    public static void setup(Context context) {
        setNewsEnabled(context, true);
    }

    /**
     * Arms the daily news while it is on and cancels it while it is off.
     */
    public static void scheduleNewsSync(Context context) {
        if (isNewsEnabled(context)) {
            startNewsService(context);
        } else {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(newsIntent(context));
        }
    }

    /**
     * Drops cached weather that has expired, so the news reads fresh data.
     */
    public static void refreshNewsCache(Context context) {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(context);
    }

    /**
     * Repeats every day at NEWS_HOUR:00; a time already past today starts tomorrow.
     */
    public static void startNewsService(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, NEWS_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, newsIntent(context));
    }

    private static PendingIntent newsIntent(Context context) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", NEWS_HOUR);
        return PendingIntent.getService(context, NEWS_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
