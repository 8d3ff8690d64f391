/*
 * Draws the three-row weather widget for the saved address the widget currently points at.
 * updateWidget asks WidgetAddressCycler to pick and re-save the address and picks a layout by row
 * height. It fills that layout with current conditions, today's high and low, sunrise, sunset,
 * rain chance and wind, or with "--" placeholders when no weather is stored. It then hands the
 * views to AppWidgetManager. Settings such as timeFormat, temperatureUnit and addressCount, and
 * the drawing helpers, are inherited.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetProvider_5x3 extends BaseWidgetProvider {

    @Override
    public int getLayoutResource(Context context) {
        // The checks run in order and the first that passes picks the layout. A device passing
        // several checks gets the earliest match, and a device passing none gets the plain layout.
        if(hasExtendedRowHeight(context)) return R.layout.view_widget_5x3_note8;
        else if(hasRowHeightThreshold(context)) return R.layout.view_widget_5x3_s8;
        else if(hasMinimumRowHeight(context)) return R.layout.view_widget_5x3_hl;
        else return R.layout.view_widget_5x3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews;
        // Created lazily when the inherited navigator field is still null on this update.
        if (navigator == null) {
            navigator = new WidgetAddressCycler();
        }

        int addressPosition = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        // Position -1 (never saved) is clamped to 0 and saved back. A null result means the
        // address list is empty.
        Address address = navigator.selectAddress(context, addressPosition, appWidgetId);
        // Built before the address check; the no-address branch below replaces it with the
        // empty-state view.
        remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));

        if (address == null) {
            // No Address
            remoteViews = buildEmptyView(context, appWidgetId);
        } else {
            // Has Addresses
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity weather = navigator.loadWeather(context, address);

            // The device clock fills the time first, so a time still shows when no weather is
            // stored. When weather exists, the location's offset overwrites these fields below.
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
            remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");

            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_widget_hour_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            }

            // The date header starts in the device time zone and is rewritten with the weather's
            // own time zone when weather is present.
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
            remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());

            // default background widget
            remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));

            // Becomes true only when a network refresh is actually started in the no-weather
            // branch. It later swaps the refresh icon for its animation view.
            boolean isUpdating = false;
            if(weather != null) {
                // weather found
                int timeZoneOffset = getTimeZoneOffset(address, weather);
                // The first daily entry is used as today for sunrise, sunset, high and low, so the
                // daily list must hold at least one entry.
                DataDay dataDay = weather.getDaily().getData().get(0);

                remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));
                // Humidity arrives as a fraction: 0.634 * 100 = 63.4, which rounds to 63 and shows
                // as 63%.
                remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100d)) + "%");
                remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weather.getCurrently().getUvIndex()));
                remoteViews.setTextViewText(R.id.tv_widget_address_name, address.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_widget_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_widget_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, weather.getCurrently().getIcon()));

                if (timeFormat.equals("12h")) {
                    // Sunrise and sunset are in seconds, so multiplying by 1000L gives
                    // milliseconds. They are formatted with the location's offset rather than the
                    // device zone.
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDate(dataDay.getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDate(dataDay.getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timeZoneOffset, "hh:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, DateFormatter.formatCurrentDate(timeZoneOffset, "a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_sunrise, DateFormatter.formatDate(dataDay.getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_sunset, DateFormatter.formatDate(dataDay.getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timeZoneOffset, "HH:mm"));
                    remoteViews.setTextViewText(R.id.tv_widget_hour_type, "");
                }

                // Temperatures are shown as stored under "F", rounded so 71.5 becomes 72. Under
                // "C" each value is rounded, converted with toCelsius, then rounded again.
                if (temperatureUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "C");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_widget_temperature, String.valueOf(Math.round(weather.getCurrently().getTemperature())));
                    remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "F");
                    remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }

                // clear background bitmap
                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // For a probability string "0.5", 0.5 * 100 = 50 after the int cast truncates,
                // giving "(<type text>) 50%". A null probability shows 0. Text that fails to parse
                // appends 0 without the leading space.
                StringBuilder rainPossibility = new StringBuilder();
                rainPossibility.append("(");
                rainPossibility.append(WeatherFormatter.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
                rainPossibility.append(")");
                try {
                    String precipProbability = weather.getCurrently().getPrecipProbability() == null ? "0" :
                            weather.getCurrently().getPrecipProbability();
                    rainPossibility.append(" ").append((int)(Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException e) {
                    rainPossibility.append(0);
                }
                rainPossibility.append("%");
                remoteViews.setTextViewText(R.id.tv_rain_probability, rainPossibility.toString());
                remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
                // With weather present, refreshIfStale decides on its own whether to request newer
                // data for this address.
                refreshIfStale(context, address, weather);
            } else {
                // No stored weather: a refresh is requested only when isUpdateDue allows it and
                // the device is online. isUpdateDue allows it when the address was never marked or
                // two minutes have passed since markUpdated. Otherwise only placeholders are
                // drawn.
                if (WidgetStateStore.isUpdateDue(addressId)) {
                    if (UtilsLib.isNetworkConnect(context)) {
                        isUpdating = true;
                        requestWidgetRefresh(context, address);
                    }
                }

                // Placeholders replace every field that needs weather data. The unit is blanked so
                // no C or F sits beside the "--" temperature.
                remoteViews.setTextViewText(R.id.tv_widget_summary, "--");
                remoteViews.setTextViewText(R.id.tv_humidity, "--");
                remoteViews.setTextViewText(R.id.tv_uv_index, "--");
                remoteViews.setTextViewText(R.id.tv_wind, "--");
                remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
                remoteViews.setTextViewText(R.id.tv_temp_max, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min, "--");
                remoteViews.setTextViewText(R.id.tv_sunrise, "--");
                remoteViews.setTextViewText(R.id.tv_sunset, "--");
                remoteViews.setImageViewResource(R.id.iv_widget_summary, WeatherFormatter.getWeatherIcon(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, getBackgroundResource(context, ""));
                remoteViews.setTextViewText(R.id.tv_widget_temperature, "--");
                remoteViews.setTextViewText(R.id.tv_widget_temp_unit, "");
            }

            // Runs for any selected address, with or without weather.
            bindRemoteAdapters(context, remoteViews, appWidgetId);

            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            boolean showPrev = true, showNext = true;

            //check address of widget and remove the next or prev button.
            if (addressCount <= 1) {
                showPrev = false;
                showNext = false;
            }
            if (showNext) {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
            }
            if (showPrev) {
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
            }
            updateRefreshState(context, appWidgetId);
            // Set after updateRefreshState. When a refresh was started above, the static refresh
            // icon is hidden and the animation view shown.
            if (isUpdating) {
                remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click handlers are attached last, with the selected address passed in.
            bindClickIntents(context, remoteViews, appWidgetId, address);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public Class getProviderClass() {
        return WidgetProvider_5x3.class;
    }

    @Override
    public int getRowCount() {
        return 3;
    }
}
