/*
 * Marker extending ActivityView with no methods; BaseFrameView implements it.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

public interface ActivityAwareView extends ActivityView {
}
