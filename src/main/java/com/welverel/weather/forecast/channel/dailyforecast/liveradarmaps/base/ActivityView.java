/*
 * Marker extending MvpView with no methods; BaseActivity implements it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

public interface ActivityView extends MvpView {
}
