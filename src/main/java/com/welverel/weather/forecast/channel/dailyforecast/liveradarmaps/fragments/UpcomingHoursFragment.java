/*
 * Shows an hour-by-hour forecast list for one place, giving the list adapter the moon phase of the
 * first day. onCreateView inflates the layout, increments AdConfig.viewCount and runs initViews,
 * which wires the toolbar into the host activity's action bar, shows the bottom banner and unpacks
 * hours, days, time zone, offset and address from the arguments. The hours are copied into items,
 * and items and days together feed a WeatherDetailAdapter. The temperature, date and time format
 * callbacks each rebuild that adapter from the stored fields, since its display flags are fixed at
 * construction. A shared boolean preference toggles the dark overlay.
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

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.WeatherDetailAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.SharedPreference;

import java.util.ArrayList;

public class UpcomingHoursFragment extends WeatherFragment {
    private View rootView;
    private Toolbar toolbar;
    private TextView timeView;
    private TextView addressView;
    private ListView hourList;
    private WeatherDetailAdapter adapter;
    /**
     * Hours copied for the adapter; stays empty when KEY_HOURLY yields null, which then hides the
     * list.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Day list from KEY_DAY; its first element must be a DataDay, because every adapter build
     * reads that element's moon phase.
     */
    private ArrayList<Object> days = new ArrayList<>();
    private ArrayList<DataHour> hours = new ArrayList<>();
    private int offset = 0;
    private String timeZone;
    private String addressName;
    private LinearLayout bannerBottom;
    private ImageView darkBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        AdConfig.viewCount++;
        initViews();
        return rootView;
    }

    /**
     * A null hours list returns early and leaves items untouched, empty on the first run, so
     * initViews treats it like a forecast with no hours.
     */
    private void copyHoursToItems() {
        if (hours == null) return;
        items.clear();
        items.addAll(hours);
    }

    /**
     * Needs rootView inflated first and a host that is an AppCompatActivity, otherwise the casts
     * throw ClassCastException.
     */
    private void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        hourList = rootView.findViewById(R.id.lvHour);
        bannerBottom = rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = rootView.findViewById(R.id.iv_dark_background);

        ((android.support.v7.app.AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadBannerBackground();

        Bundle bundleFromHome = getArguments();
        // Hours are read before copyHoursToItems, which copies from this field.
        hours = (ArrayList<DataHour>) bundleFromHome.getSerializable("KEY_HOURLY");
        // Not null-checked: a missing KEY_DAY or an empty list makes days.get(0) throw when the
        // adapter is built.
        days = (ArrayList<Object>) bundleFromHome.getSerializable("KEY_DAY");
        copyHoursToItems();
        timeZone = bundleFromHome.getString("KEY_TIMEZONE");
        offset = bundleFromHome.getInt("KEY_OFFSET");
        addressName = bundleFromHome.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));
        // Tagged with AdConfig.HOURLY; items carries the hours and days the daily data, whereas
        // DailyForecastFragment passes null for the hours.
        adapter = new WeatherDetailAdapter(getActivity(), items, days, timeZone, offset, AdConfig.HOURLY, isFahrenheit(), isTwelveHourFormat());
        // Only the first day's moon phase is passed, e.g. days holding seven entries still gives
        // the adapter just days.get(0).getMoonPhase().
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // items is empty both when KEY_HOURLY was missing and when it held no hours; either way
        // the list is hidden and the host background set to bg_search_location.
        if (items.size() == 0) {
            hourList.setVisibility(View.GONE);
            activity.setBackgroundRes(R.drawable.bg_search_location);
        } else {
            hourList.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    public void updateDarkBackground(){
        // Defaults to false, so without a saved preference the overlay stays hidden.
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
     * Rebuilt rather than refreshed because isFahrenheit is a constructor value; the moon phase
     * must be set again on each new adapter.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        adapter = new WeatherDetailAdapter(getActivity(), items, days, timeZone, offset, AdConfig.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as for a unit change, using the current isTwelveHourFormat value.
     */
    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();
        adapter = new WeatherDetailAdapter(getActivity(), items, days, timeZone, offset, AdConfig.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * DailyForecastFragment has no such override; here the change reaches the list only through
     * the new adapter's isTwelveHourFormat argument.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        adapter = new WeatherDetailAdapter(getActivity(), items, days, timeZone, offset, AdConfig.HOURLY, isFahrenheit(), isTwelveHourFormat());
        adapter.setMoonPhase(((DataDay) days.get(0)).getMoonPhase());
        hourList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
