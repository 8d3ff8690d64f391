/*
 * Every method reads the whole list through PreferenceHelper, changes it in memory and writes the
 * whole list back, so each call is a full JSON round trip and nothing is cached between calls.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved addresses, without the current location, in the order they were added. Kept
 * as one Gson list under KEY_ADDRESS_LIST through PreferenceHelper.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
        // With nothing stored yet a new empty list comes back, so callers can add to it without a
        // null check.
        return addresses == null ? new ArrayList<>() : addresses;
    }

    public static void addAddress(Context context, Address address) {
        List<Address> addresses = getAddressList(context);
        addresses.add(address);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    public static void removeAddressAt(Context context, int index) {
        List<Address> addresses = getAddressList(context);
        // The index counts in stored order; one outside the list throws here, before anything is
        // saved.
        addresses.remove(index);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    /**
     * Removes every saved address whose formatted address equals formattedAddress.
     */
    public static void removeAddressInDB(Context context, String formattedAddress) {
        List<Address> addresses = getAddressList(context);
        // Walks backwards so a removal does not shift entries still to check, e.g. matches at 1
        // and 2 are both removed.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            // Calling equals on the argument lets stored entries with a null name simply fail to
            // match.
            if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                addresses.remove(i);
            }
        }
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }
}
