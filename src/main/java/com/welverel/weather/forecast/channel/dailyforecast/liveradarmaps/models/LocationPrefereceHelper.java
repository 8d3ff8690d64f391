/*
 * Saves and reads one integer under the preference key "POSITION" through PreferenceHelper, with a
 * Context required by every call.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public void setLocationPosition(int position, Context context){
        PreferenceHelper.saveIntSPR("POSITION",position,context);
    }
    /**
     * The value returned when nothing has been saved is whatever PreferenceHelper.getIntSPR falls
     * back to.
     */
    public int getLocationPosition(Context context){
        return PreferenceHelper.getIntSPR("POSITION",context);
    }
}
