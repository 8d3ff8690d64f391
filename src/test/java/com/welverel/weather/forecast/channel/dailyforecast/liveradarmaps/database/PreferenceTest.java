/*
 * Checks two behaviours of the preference store. First, the page list puts the current place first
 * and the saved places after it, in the order they were saved. Removal by position and by name
 * acts only on the saved places. Second, a flag written as text and a flag written as a boolean
 * can each be read back through the other accessor.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest extends WeatherProxyTestBase {

    @Test
    public void savedAddressesFollowTheCurrentEntryAndCanBeRemoved() {
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("Tokyo, Japan", 35.6762, 139.6503);
        saveAddress("Cairo, Egypt", 30.0444, 31.2357);

        // Four pages: the current place at index 0, then Paris, Tokyo and Cairo, so index 2 is
        // Tokyo with longitude 139.6503.
        List<Address> pages = ApplicationModules.getAddressList(context);
        assertEquals(4, pages.size());
        assertTrue(pages.get(0).isCurrentAddress);
        assertEquals("CURRENT_ADDRESS", ApplicationModules.getAddressId(pages.get(0)));
        assertEquals(139.6503, pages.get(2).getGeometry().getLocation().getLng(), 1e-9);

        // Index 0 here is Paris, not the current place, because Preference's list holds only the
        // three saved places. Removing Paris by position and then Cairo by name leaves only Tokyo.
        Preference.removeAddressAt(context, 0);
        Preference.removeAddressInDB(context, "Cairo, Egypt");
        List<Address> saved = Preference.getAddressList(context);
        assertEquals(1, saved.size());
        assertEquals("Tokyo, Japan", saved.get(0).getFormatted_address());
    }

    @Test
    public void flagSavedAsTextReadsAsBooleanAndBack() {
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);

        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));
    }
}
