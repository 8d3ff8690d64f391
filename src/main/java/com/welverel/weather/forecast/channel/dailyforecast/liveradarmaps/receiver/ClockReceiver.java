/*
 * Refreshes widgets on a background thread for each broadcast it gets, and starts a second refresh
 * thread for ACTION_TIME_TICK. A REFRESH_ONGOING_NOTIFICATION action instead enqueues an
 * ongoing-notification update directly in onReceive.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.OngoingNotificationService;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		DebugLog.logd("ON_TICK");

		// Runs for every action, before the action is checked, so widget refresh never blocks
		// onReceive.
		new Thread(() -> refreshOnTick(context)).start();

		// Refresh if ACTION_TIME_TICK.
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			new Thread(() -> refreshOnTimeTick(context)).start();
		} else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")){
            OngoingNotificationService.enqueueNotificationUpdate(context,new Intent());
        }
	}

	private static void refreshOnTick(Context context) {
		WeatherFormatter.refreshWidgets(context);
	}

	private static void refreshOnTimeTick(Context context) {
		WeatherFormatter.refreshWidgets(context);

	}

}
