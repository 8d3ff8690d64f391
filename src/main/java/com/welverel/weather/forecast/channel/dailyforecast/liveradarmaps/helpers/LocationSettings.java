/*
 * Keeps one lazily created instance that reports whether the app holds both location permissions.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class LocationSettings {
    private static LocationSettings instance;

    public static LocationSettings getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) {
            instance = new LocationSettings();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context){
        int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // True only when fine and coarse are both granted, so coarse alone returns false.
        return finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED;
    }
}
