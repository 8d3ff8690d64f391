/*
 * A support-library fragment that, when created, builds a WeatherPresenter around itself and
 * subscribes to five weather event holders. The same five are released in onDestroy. It implements
 * several request and event callbacks, but every callback body is empty, so nothing here reacts to
 * results. Two helpers read the 12-hour and Fahrenheit settings as booleans through the context
 * captured in onCreate, and a toast helper shows messages through the main activity.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.AlertWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.DailyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.HourlyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.PrecipitationUnitEvent;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.presenter.WeatherPresenter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock.ClockTickListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.hourly.WeatherHourlyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.daily.WeatherDailyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.screen.ScreenStateListener;

/**
 * Registers with five weather event holders. Most listener callbacks here are intentionally
 * empty.
 */
public class WeatherFragment extends Fragment implements Response.ErrorListener, WeatherCallback,
        ClockTickListener,
        WeatherHourlyListener,
        WeatherDailyListener,
        PageVisibilityListener,
        ScreenStateListener {

    /**
     * Read once, when the fragment object is constructed, and never refreshed afterwards.
     */
    public MainActivity activity = MainActivity.getInstance();
    public Context context;

    private WeatherPresenter presenter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept so getContext() can return it. getContext() returns null until this has run.
        context = getActivity();
        // The presenter is handed this fragment, which implements the request callback interfaces
        // below.
        presenter = new WeatherPresenter(this);

        // Lắng nghe dữ liệu Thời Tiết Hiện Tại
        CurrentWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết theo Giờ
        HourlyWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết theo Ngày
        DailyWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết Cảnh Báo Bất Thường
        AlertWeatherEvents.register(this);

        // Lắng nghe dữ liệu Đơn Vị Lượng Mưa/Lượng Tuyết
        PrecipitationUnitEvent.register(this);
    }

    /**
     * Request failures reported here are dropped, and nothing is shown to the user.
     */
    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    /**
     * Successful responses reach this method and are discarded.
     */
    @Override
    public void onSuccess(RequestType requestType, String json, String tag) {

    }

    /**
     * Volley network errors are ignored as well.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Must unregister exactly the five holders registered in onCreate(), so keep both lists matched.
     * Unregistering happens before super.onDestroy().
     */
    @Override
    public void onDestroy() {
        CurrentWeatherEvents.unregister(this);
        HourlyWeatherEvents.unregister(this);
        DailyWeatherEvents.unregister(this);
        AlertWeatherEvents.unregister(this);
        PrecipitationUnitEvent.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDailyWeatherUpdated() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * parseBoolean is true only for the text "true" in any letter case; a missing key or any other
     * stored text yields false.
     */
    public boolean isTwelveHourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    /**
     * Stored the same way as the time format, so only "true" selects Fahrenheit.
     */
    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public void showToast(String str) {
        // Uses the main activity rather than this fragment's context. Concatenating with "" turns
        // a null argument into the text "null" instead of throwing.
        Toast.makeText(MainActivity.getInstance(), "" + str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onClockTick() {
    }

    @Override
    public void onHourlyWeatherUpdated() {
    }
}
