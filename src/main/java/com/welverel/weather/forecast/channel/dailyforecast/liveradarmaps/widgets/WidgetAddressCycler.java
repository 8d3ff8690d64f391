/*
 * Keeps each widget pointed at one saved address and steps it through the address list.
 * selectAddress clamps a stored position into range and saves the address id and position back
 * through WidgetStateStore. showNextAddress and showPreviousAddress move that position with
 * wrap-around, then broadcast an update so the provider redraws from the new saved state.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressCycler {
    /**
     * Converts the address to its id and asks the shared ApplicationModules instance for weather
     * stored under that id.
     */
    public WeatherEntity loadWeather(Context context, Address address) {
        ApplicationModules loader = ApplicationModules.getInstants();
        String addressId = ApplicationModules.getAddressId(address);
        return loader.getWeatherData(context, addressId);
    }

    /**
     * Clamps a bad position instead of rejecting it. A widget with no saved entry gives -1, which
     * becomes 0; with three addresses, a stale position 5 becomes 2. The clamped value is saved
     * back so later steps start from a valid index. With an empty list, the entry is reset to an
     * empty id and position 0, and null is returned.
     */
    public Address selectAddress(Context context, int addressPosition,
                                 int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);

        if (!addresses.isEmpty()) {
            // Check position is valid
            if (addressPosition < 0) {
                addressPosition = 0;
            }

            if (addressPosition >= addresses.size()) {
                addressPosition = addresses.size() - 1;
            }

            Address address = addresses.get(addressPosition);
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address),
                    addressPosition);
            return address;
        } else {
            WidgetStateStore.saveWidgetAddress(context, appWidgetId, "", 0);
        }

        return null;
    }

    /**
     * Wraps forward: with four addresses, position 3 goes to 0 and position 1 goes to 2. A missing
     * entry (-1) takes the second branch and becomes 0. An empty list saves nothing but still
     * broadcasts.
     */
    public void showNextAddress(Context context, int appWidgetId, Class clazz) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);

        DebugLog.loge("[" + appWidgetId + "]: " + position);

        if (!addresses.isEmpty()) {
            if (position >= addresses.size() - 1) {
                Address address = addresses.get(0);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), 0);
            } else {
                Address address = addresses.get(position + 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), position + 1);
            }
        }

        sendUpdateBroadcast(context, clazz);

        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Wraps backward: position 0, any position past the end (7 with four addresses) and the
     * missing-entry value -1 all land on the last index.
     */
    public void showPreviousAddress(Context context, int appWidgetId, Class clazz) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int position = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);

        DebugLog.loge("[" + appWidgetId + "]: " + position);

        if (!addresses.isEmpty()) {
            if (position <= 0 || position > addresses.size() - 1) {
                Address address = addresses.get(addresses.size() - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), addresses.size() - 1);
            } else {
                Address address = addresses.get(position - 1);
                WidgetStateStore.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), position - 1);
            }
        }

        sendUpdateBroadcast(context, clazz);

        DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetStateStore.getWidgetAddressPosition(context, appWidgetId));
    }

    /**
     * Sends the update action to the given provider class with the ids of all its placed widgets,
     * so every widget of that class redraws, not only the tapped one. When none are placed,
     * nothing is sent.
     */
    public void sendUpdateBroadcast(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, clazz));

        if (ids != null && ids.length > 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }
}
