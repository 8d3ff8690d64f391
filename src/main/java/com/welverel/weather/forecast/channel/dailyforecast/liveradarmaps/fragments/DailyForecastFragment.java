/*
 * Shows a scrolling list of daily forecasts for one place, built from the fragment's arguments
 * when its view is created. onCreateView inflates the layout, bumps the shared AdConfig.viewCount
 * and calls initViews. initViews finds the views, installs the toolbar as the host activity's
 * action bar, shows the bottom banner, reads the days, offset, time zone and address, and hands
 * them to a WeatherDetailAdapter. Because the adapter takes the display flags as constructor
 * values, each settings callback builds a new adapter from the same stored fields. A shared
 * boolean preference decides whether the dark overlay shows.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BuildFlags;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.WeatherDetailAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class DailyForecastFragment extends WeatherFragment {
    private View rootView;
    private Toolbar toolbar;
    private ListView dayList;
    private WeatherDetailAdapter adapter;
    /**
     * List the adapter is built from; resetItems clears and refills it from days, so the same list
     * object is passed to every adapter rebuild.
     */
    private ArrayList<Object> dayItems = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    /**
     * Read from KEY_OFFSET; Bundle.getInt returns 0 when the key is absent, the same as this
     * initial value.
     */
    private int offset = 0;
    private String timeZone;

    private String addressName;
    private TextView addressView;
    private LinearLayout bannerBottom;
    private ImageView darkBackground;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Static counter shared through AdConfig, raised once per view creation, including when
        // the view is recreated.
        AdConfig.viewCount++;
        initViews();
        return rootView;
    }

    /**
     * Copies days into dayItems in place instead of assigning a new list; days must be non-null
     * here, since addAll on null throws.
     */
    private void resetItems() {
        dayItems.clear();
        dayItems.addAll(days);
        if(BuildFlags.ADS_ENABLED){
        }
    }

    /**
     * Must run after rootView is inflated because every lookup goes through it; the casts assume
     * the host is an AppCompatActivity and throw ClassCastException otherwise.
     */
    private void initViews(){
        toolbar = rootView.findViewById(R.id.toolbar_daily);
        addressView = rootView.findViewById(R.id.tv_address_name);
        dayList = rootView.findViewById(R.id.lvDay);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);
        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBannerBackground();
        // The reads below dereference the arguments directly, so the fragment must be created with
        // them set; KEY_DAY is cast to a DataDay list unchecked.
        Bundle bundleFromHome = getArguments();
        days = (ArrayList<DataDay>) bundleFromHome.getSerializable("KEY_DAY");
        offset = bundleFromHome.getInt("KEY_OFFSET");
        timeZone = bundleFromHome.getString("KEY_TIMEZONE");
        addressName = bundleFromHome.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        // Runs only after days has been loaded; calling it earlier would copy the empty initial
        // list.
        resetItems();
        // Passes null where UpcomingHoursFragment passes its hour list, and dayItems where that
        // screen passes its days, tagged with AdConfig.DAILY.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems, timeZone, offset, AdConfig.DAILY, isFahrenheit(), isTwelveHourFormat());
        dayList.setAdapter(adapter);

        // With no days the list is hidden and the host background switched to bg_search_location
        // through the activity field inherited from WeatherFragment.
        if (dayItems.size() == 0) {
            dayList.setVisibility(View.GONE);
            activity.setBackgroundRes(R.drawable.bg_search_location);
        } else {
            dayList.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
        updateDarkBackground();
    }

    public void updateDarkBackground(){
        // Defaults to false, so the overlay stays hidden until the preference has been set to
        // true.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadBannerBackground(){
        AdHelper.showBanner(bannerBottom, AdConfig.bannerAd);
    }

    /**
     * A fresh adapter is needed because isFahrenheit is handed over as a constructor value, not
     * read again on refresh.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems, timeZone, offset, AdConfig.DAILY, isFahrenheit(), isTwelveHourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as for a unit change, so the adapter picks up the current isTwelveHourFormat
     * value.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        adapter = new WeatherDetailAdapter(getActivity(), null, dayItems, timeZone, offset, AdConfig.DAILY, isFahrenheit(), isTwelveHourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
