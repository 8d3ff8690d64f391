package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.presenter;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.WeatherFragment;

/**
 * Presenter of a weather page; it keeps the page it was built for.
 */
public class WeatherPresenter {
    private final WeatherFragment view;

    public WeatherPresenter(WeatherFragment view) {
        this.view = view;
    }
}
