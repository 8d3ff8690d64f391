/*
 * Screen contract driven by RadarPresenter: it shows an address, toggles address navigation, and
 * takes radar type and radar menu callbacks.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base.MvpView;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.NavigationMenuRadar;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, NavigationMenuRadar.RadarMenuListener {

    public void showAddress(Address address);

    void setNavigationVisible(boolean visible);
}
