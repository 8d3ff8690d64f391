package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.i;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.presenter.WeatherPresenter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock.ClockTickListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.hourly.WeatherHourlyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.daily.WeatherDailyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.screen.ScreenStateListener;

/**
 * Registers with five AdConfig event holders. Most listener callbacks here are intentionally
 * empty.
 */
public class WeatherFragment extends i implements p.a_2, WeatherCallback,
        ClockTickListener,
        WeatherHourlyListener,
        WeatherDailyListener,
        PageVisibilityListener,
        ScreenStateListener {

    /**
     * Read once when the fragment is constructed. A later change to the MainActivity instance is
     * not picked up.
     */
    public MainActivity activity = MainActivity.getInstance();
    public Context context;

    private WeatherPresenter presenter;

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        // Kept so k() can return it. k() returns null until this has run.
        context = m();
        presenter = new WeatherPresenter(this);

        // Lắng nghe dữ liệu Thời Tiết Hiện Tại
        AdConfig.CurrentWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết theo Giờ
        AdConfig.HourlyWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết theo Ngày
        AdConfig.DailyWeatherEvents.register(this);

        // Lắng nghe dữ liệu Thời Tiết Cảnh Báo Bất Thường
        AdConfig.AlertWeatherEvents.register(this);

        // Lắng nghe dữ liệu Đơn Vị Lượng Mưa/Lượng Tuyết
        AdConfig.PrecipitationUnitEvent.register(this);
    }

    @Override
    public void onLocationError(RequestType requestType, int errorCode, String message) {

    }

    @Override
    public void onLocationResult(RequestType requestType, String country, String state) {

    }

    @Override
    public void a(u response) {

    }

    /**
     * Must unregister exactly the five holders registered in a(), so keep both lists matched.
     * Unregistering happens before super.y().
     */
    @Override
    public void y() {
        AdConfig.CurrentWeatherEvents.unregister(this);
        AdConfig.HourlyWeatherEvents.unregister(this);
        AdConfig.DailyWeatherEvents.unregister(this);
        AdConfig.AlertWeatherEvents.unregister(this);
        AdConfig.PrecipitationUnitEvent.unregister(this);
        super.y();
    }

    @Override
    public void onDailyWeatherUpdated() {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public Context k() {
        return context;
    }

    public boolean isTwelveHourFormat() {
        // parseBoolean gives false for a missing value or anything other than "true", ignoring
        // case. The same applies to isFahrenheit.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", k()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", k()));
    }

    public void showToast(String str) {
        // "" + str turns null into the text "null" instead of failing. The toast uses
        // MainActivity's instance, not this fragment's context.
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
