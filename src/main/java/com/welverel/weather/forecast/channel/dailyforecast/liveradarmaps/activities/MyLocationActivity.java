/*
 * Keeps two lists on one screen and shows one at a time: the saved addresses read from Preference,
 * and search results filled either by the local search callback or by the geocoding answer in
 * onSuccess. Typing drives searchLocal, while the keyboard search action or the search button
 * drives searchOnline, whose answer comes back through the onSuccess and onError overrides because
 * the request is given this activity. Picking a search result goes through addAddress into
 * Preference and then onAddressListChanged, which reloads addresses and marks resultData.
 * resultData is one Intent shared by every setResult call.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.AddressListAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.AddressSearchAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.AddressLocation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.address.CurrentLocation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search.SearchAddress;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.search.SearchAddressEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.AddressRequest;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.GeocodeUrls;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The location manager, opened for result with request code 110. It lists the saved addresses,
 * searches places as the user types (searched before, famous and local cities) and online when
 * the search is sent, adds a chosen result to the saved list and deletes saved ones. The result
 * carries KEY_ADDRESS_LIST_BE_CHANGED once the saved list changed, and KEY_FORMATTED_ADDRESS when
 * an address is chosen to be shown.
 */
public class MyLocationActivity extends BaseActivity {

    private EditText searchEdit;
    private Button editButton, deleteButton;
    private RecyclerView savedList;
    private ListView searchList;
    private AddressListAdapter addressAdapter;
    private AddressSearchAdapter searchAdapter;
    // The adapter removes rows by the same index from this list and from Preference, so it holds
    // Preference's list itself, without the current location.
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Address> searchResults = new ArrayList<>();
    /**
     * Reused for every setResult call, so a KEY_ADDRESS_LIST_BE_CHANGED set by an earlier add or
     * delete is still present when an address is chosen later.
     */
    private Intent resultData = new Intent();
    /**
     * Mirrors the adapter's edit state; the edit button toggles it and onAddressListChanged turns
     * it off after any change.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        setTitle(R.string.my_location_title);

        searchEdit = findViewById(R.id.edt_search_location);
        savedList = findViewById(R.id.rv_my_location);
        searchList = findViewById(R.id.lv_search_location);
        editButton = findViewById(R.id.btn_edit_location);
        deleteButton = findViewById(R.id.btn_delete_location);

        // Filled before the adapter is built and later refreshed in place with clear then addAll,
        // never replaced, so the list object handed to the adapter stays the one shown.
        addresses.addAll(Preference.getAddressList(this));
        // A row click returns the tapped saved address to the caller; the second callback reloads
        // the list after the adapter changes it.
        addressAdapter = new AddressListAdapter(this, addresses, false,
                (v, position, isVisible) -> chooseAddress(addresses.get(position)),
                () -> onAddressListChanged());
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(addressAdapter);

        // A click on a search result saves that place instead of returning it.
        searchAdapter = new AddressSearchAdapter(this, searchResults,
                (v, position, isVisible) -> addAddress(searchResults.get(position)));
        searchList.setAdapter(searchAdapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") in addAddress, which empties the
                // box and so switches back to the saved list.
                searchLocal(s.toString().trim());
            }
        });
        // Only the search action is consumed; returning false leaves any other action to default
        // handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchOnline();
                return true;
            }
            return false;
        });
        findViewById(R.id.btn_search_location).setOnClickListener(v -> searchOnline());
        editButton.setOnClickListener(v -> setEditMode(!editMode));
        deleteButton.setOnClickListener(v -> {
            // With nothing ticked a toast asks for a selection, so the delete dialog never opens
            // empty.
            if (addressAdapter.isSelectionEmpty()) {
                UtilsLib.showToast(this, R.string.my_location_msg_select_to_delete);
            } else {
                addressAdapter.showDeleteDialog(0);
            }
        });
    }

    /**
     * Keeps the flag, the adapter, the button text and the delete button in step; the delete
     * button shows only in edit mode.
     */
    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        addressAdapter.setEditMode(editMode);
        editButton.setText(editMode ? R.string.Done : R.string.my_location_edit);
        deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty box shows the saved list again; any other text shows the local matches.
     */
    private void searchLocal(String key) {
        if (key.isEmpty()) {
            showSearchResults(false);
            return;
        }
        // The callback hands back the key it searched, e.g. typing "lon" then "lond" may let the
        // "lon" answer arrive last, and it no longer matches the box.
        ApplicationModules.getInstants().searchLocal(this, key, (searchKey, found) -> {
            // An answer for text that has changed since is dropped.
            if (searchKey.equals(searchEdit.getText().toString().trim())) {
                showResults(found);
            }
        });
    }

    private void searchOnline() {
        String key = searchEdit.getText().toString().trim();
        // An empty or blank box sends no request and only asks for a name.
        if (key.isEmpty()) {
            UtilsLib.showToast(this, R.string.my_location_msg_enter_name);
            return;
        }
        // The key goes along as the tag, which onSuccess receives back and stores with the
        // results.
        new AddressRequest().requestWithCallback(GeocodeUrls.buildAddressGeocodeUrl(key), "SEARCH_ADDRESS", true,
                this, RequestType.LOCATION_REQUEST, key);
    }

    /**
     * The geocoding answer for the query sent as tag: its places are shown and stored as searched,
     * so that a later local search finds them.
     */
    @Override
    public void onSuccess(RequestType requestType, String json, String key) {
        List<Address> found = new ArrayList<>();
        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = key;
        // A parse failure part-way is logged and keeps the places read so far; if none were read,
        // the not-found toast below shows.
        try {
            for (AddressLocation result : new Gson().fromJson(json, CurrentLocation.class).getResults()) {
                Address address = new Address();
                address.setFormatted_address(result.getFormatted_address());
                address.setGeometry(result.geometry);
                found.add(address);

                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = result.getFormatted_address();
                entity.latitude = result.geometry.getLocation().getLat();
                entity.longitude = result.geometry.getLocation().getLng();
                searchAddress.results.add(entity);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        // Nothing is stored for an empty answer, so a query that found nothing is not offered
        // later by local search.
        if (found.isEmpty()) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }
        // Saving runs on the io scheduler and its outcome is only logged; the results are shown at
        // once without waiting for it.
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress)
                .subscribeOn(Schedulers.io())
                .subscribe(o -> DebugLog.logd("address searched saved: " + key), e -> DebugLog.loge(e));
        showResults(found);
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String error) {
        // Every failure, whatever its status code, shows the same network toast.
        UtilsLib.showToast(this, R.string.network_not_found);
    }

    private void showResults(List<Address> found) {
        // Refilled in place because the search adapter was built on this list object.
        searchResults.clear();
        searchResults.addAll(found);
        searchAdapter.notifyDataSetChanged();
        showSearchResults(true);
    }

    private void showSearchResults(boolean show) {
        searchList.setVisibility(show ? View.VISIBLE : View.GONE);
        savedList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * A place already saved under the same name is not added twice. Clearing the box shows the
     * saved list again.
     */
    private void addAddress(Address address) {
        // Compared by formatted address text only, e.g. two places with the same text but
        // different coordinates count as one.
        for (Address saved : addresses) {
            if (saved.getFormatted_address().equals(address.getFormatted_address())) {
                // A duplicate still clears the box and returns to the saved list, but the result
                // is not marked as changed.
                searchEdit.setText("");
                return;
            }
        }
        Preference.addAddress(this, address);
        onAddressListChanged();
        searchEdit.setText("");
    }

    /**
     * Reloads the saved list after an add or a delete and marks the result as changed.
     */
    private void onAddressListChanged() {
        // Reloaded rather than appended to, so row indexes match Preference's stored order for
        // deletes by index.
        addresses.clear();
        addresses.addAll(Preference.getAddressList(this));
        // Leaves edit mode after any change, so the buttons return to their normal state.
        if (editMode) {
            setEditMode(false);
        }
        addressAdapter.notifyDataSetChanged();
        // setResult is called right away, so the change reaches the caller even if the user leaves
        // with back.
        resultData.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        setResult(RESULT_OK, resultData);
    }

    private void chooseAddress(Address address) {
        // Any KEY_ADDRESS_LIST_BE_CHANGED set earlier stays in resultData, so the caller can get
        // both a changed list and a chosen address.
        resultData.putExtra("KEY_FORMATTED_ADDRESS", address.getFormatted_address());
        setResult(RESULT_OK, resultData);
        finish();
    }
}
