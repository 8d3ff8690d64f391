/*
 * Keeps the saved addresses and a cursor (index) into them for the radar screen. Each action reads
 * the list again from ApplicationModules.getAddressList, moves index, and calls
 * showCurrentAddress. That method pushes the address at index to the attached RadarView and stores
 * its id in addressId. restoreSelectedAddress finds the address whose id matches the one given at
 * construction. selectNextAddress and selectPreviousAddress wrap around, and selectAddressByName
 * matches on the formatted address. The view comes from BasePresenter, and most methods return
 * early when none is attached.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import android.content.Context;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base.BasePresenter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private Context context;
    /**
     * Starts as the id given to the constructor and is overwritten by showCurrentAddress with the
     * id of each address it shows.
     */
    private String addressId;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Position in addresses of the shown address; the select methods keep it between 0 and size -
     * 1.
     */
    private int index = 0;

    RadarPresenter (Context context, String addressId) {
        this.addressId = addressId;
        this.context = context;
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    void restoreSelectedAddress() {
        loadAddresses();
        // With an empty id there is nothing to match, so this call shows nothing and index stays
        // as it was.
        if (addressId.isEmpty() || addresses == null) {
            return;
        }
        for (int i = 0; i < addresses.size(); i++) {
            Address a = addresses.get(i);
            if (a != null) {
                // An address whose id lookup throws is skipped, so one bad entry does not end the
                // search; if no id matches, index and the view stay unchanged.
                try {
                    String addrId = ApplicationModules.getAddressId(a);
                    if (addrId.equals(addressId)) {
                        index = i;
                        showCurrentAddress();
                        return;
                    }
                } catch (Exception ex) {
                    continue;
                }
            }
        }
    }

    private void loadAddresses() {
        addresses = ApplicationModules.getAddressList(context);
        // Navigation is shown only with two or more addresses, since with one there is nothing to
        // step to; nothing is changed without a view.
        if (getView() == null || addresses == null) return;
        if (addresses.size() > 1) {
            getView().setNavigationVisible(true);
        } else {
            getView().setNavigationVisible(false);
        }
    }

    private void showCurrentAddress() {
        try {
            if (addresses.isEmpty()) return;
            // Clamps index after the list has shrunk, e.g. index 3 with 2 addresses becomes 1.
            if (index >= addresses.size()) index = addresses.size() - 1;
            // The list is read again right before indexing, so the address shown and the id stored
            // come from the latest stored list; any exception below is swallowed and skips the
            // update.
            addresses = ApplicationModules.getAddressList(context); //Update New Address
            Address address = addresses.get(index);
            addressId = ApplicationModules.getAddressId(address);
            if (getView()!=null) getView().showAddress(address);
        } catch (Exception ex) {}
    }

    /**
     * Reads the list fresh and returns the first address's formatted text, or "" when the list is
     * empty.
     */
    String getFirstAddressName() {
        addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            return addresses.get(0).getFormatted_address();
        }
        return "";
    }

    void selectAddressByName(String name) {
        loadAddresses();
        if (addresses == null || name == null || getView() == null) return;
        for (int i = 0; i < addresses.size(); i++) {
            Address a = addresses.get(i);
            // The first exact match wins; if none matches, index keeps its old value and that
            // address is shown again.
            if (a.getFormatted_address().equals(name)) {
                index = i;
                break;
            }
        }
        showCurrentAddress();
    }

    void selectNextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty() || getView() == null) return;
        // Wraps forward: with 3 addresses, index 2 goes back to 0.
        if (index < addresses.size() - 1) {
            index++;
        } else {
            index = 0;
        }
        showCurrentAddress();
    }

    void selectPreviousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses == null || addresses.isEmpty() || getView() == null) return;
        // Wraps backward: index 0 goes to size - 1, e.g. 2 with 3 addresses.
        if (index > 0) {
            index--;
        } else {
            index = addresses.size() - 1;
        }
        showCurrentAddress();
    }
}
