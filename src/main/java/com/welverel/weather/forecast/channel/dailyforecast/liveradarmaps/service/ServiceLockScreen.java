/*
 * Runs as a started, unbound service whose whole job is owning one receiver, registered in
 * onCreate and unregistered in onDestroy so it lives exactly as long as the service.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.LockScreenReceiver;

/**
 * Keeps a LockScreenReceiver registered for screen on, screen off and unlock broadcasts while it
 * runs. The receiver starts LockScreenService, which draws the lock screen.
 */
public class ServiceLockScreen extends Service {

    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off broadcasts reach only receivers registered at runtime, not ones
        // declared in the manifest.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it is recreated, re-running onCreate and registering
        // a fresh receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockScreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
