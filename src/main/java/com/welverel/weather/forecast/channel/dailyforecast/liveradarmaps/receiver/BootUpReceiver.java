/*
 * Re-arms the app's background features from stored settings, with one independent check per
 * feature, all inside a single try block. News starts only if it is enabled and overlay permission
 * is granted. The ongoing and daily notifications follow their boolean preferences. The lock
 * screen gets a receiver registered at runtime and, below Android O, its service. Below Android O
 * the location service is also started directly; on O and later neither ServiceLockScreen nor
 * LocationService is started here. An exception in any step skips every later step and is only
 * printed.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.LocationService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

/**
 * Restores news, the ongoing and daily notifications, the lock screen
 * and the location service when a broadcast is received.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        try {
            if (NewsHelper.isNewsEnabled(context)) {
                // Overlay permission is a precondition for the news service, so news stays off
                // without it even when enabled.
                if (RuntimePermissions.checkOverlayPermission(context)){
                    NewsHelper.startNewsService(context);
                }
            }

            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                NotificationAlarms.startOngoingService(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context)) {
                NotificationAlarms.scheduleDailyNotifications(context);
            }
            if (WeatherFormatter.shouldStartLockScreen(context)) {
                startLockScreenReceiver(context);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, ServiceLockScreen.class));
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a new LockScreenReceiver for screen on, screen off and user present on the
     * application context, so the registration outlives this short-lived receiver. These screen
     * actions reach only receivers registered at runtime. A failure is logged and does not stop
     * onReceive.
     */
    private void startLockScreenReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();
            context.getApplicationContext().registerReceiver(lockScreenReceiver, intentFilter);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
