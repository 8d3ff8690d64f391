/*
 * Receives a broadcast and, when the KEY_NOTIFICATION_ONGOING preference is on, enqueues an update
 * of the ongoing notification with an empty intent. Any exception is logged instead of escaping
 * onReceive.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            // When the preference is off, the broadcast is dropped and the notification is left
            // untouched.
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",context)){
                OngoingNotificationService.enqueueNotificationUpdate(context,new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
