/*
 * Renders the one-row transparent 5x1 widget: address, date, clock, summary icon and text, and
 * current, max and min temperatures. It has no humidity, UV, moon, rain or wind fields, unlike the
 * 4x4 and 5x2 providers. updateWidget picks the address from the widget's stored position through
 * the inherited navigator. It then fills the chosen layout from cached weather, or with "--"
 * placeholders, showing a loading indicator when a fetch starts. Formatting follows the inherited
 * temperatureUnit and timeFormat fields, and everything is sent in one updateAppWidget call at the
 * end.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetAddressCycler;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetSettings;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

public class WidgetTransparentProvider_5x1 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The first matching row-height test wins, checked from note8 down to the hl layout. The
        // plain layout is used only when none match.
        if (hasExtendedRowHeight(context))
            return R.layout.view_widget_transparent_5x1_note8;
        if (hasRowHeightThreshold(context))
            return R.layout.view_widget_transparent_5x1_s8;
        return hasMinimumRowHeight(context) ? R.layout.view_widget_transparent_5x1_hl : R.layout.view_widget_transparent_5x1;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        // The navigator is created lazily, then kept for later updates by this provider instance.
        if (this.navigator == null) this.navigator = new WidgetAddressCycler();
        int currentPosition = WidgetStateStore.getWidgetAddressPosition(context, widgetId);
        // The stored position is keyed by widget id, so each 5x1 instance can show its own
        // address.
        Address address = this.navigator.selectAddress(context, currentPosition, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));
        // Alpha is read from app-wide widget settings, not per widget.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        // No address means the empty-state view replaces the built layout, and no weather is read
        // or fetched.
        if (address == null) {
            remoteViews = buildTransparentEmptyView(context, widgetId);
            manager.updateAppWidget(widgetId, remoteViews);
            return;
        }

        // This key is used only by the update-due check when no weather is cached.
        String addressKey = ApplicationModules.getAddressId(address);
        WeatherEntity weather = this.navigator.loadWeather(context, address);
        remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        // This is a fallback header from the device zone; each branch below overwrites it.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        boolean showingLoading = false;
        if (weather != null) {
            // The address and forecast give the offset used for the clock text, instead of the
            // device time used in the no-data branch.
            int timezoneOffset = getTimeZoneOffset(address, weather);
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));
            remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
            remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
            // Rounding happens before and after WeatherFormatter.toCelsius, so a raw 58.4 is
            // converted as 58 and the result rounded again. Other units show the rounded raw
            // value.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                // Max and min come from the first entry of the daily list.
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));

            }
            // Only "12h" splits the time into hh:mm and a separate AM/PM view. Otherwise HH:mm is
            // used and the marker view is emptied.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timezoneOffset, "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, "");
            }
            // This runs only when cached weather exists. The branch below starts a refresh itself
            // instead.
            refreshIfStale(context, address, weather);
        } else {
            // The loading swap happens only when an update is due for this address and a network
            // is available. Otherwise the placeholders show without animation.
            if (WidgetStateStore.isUpdateDue(addressKey) && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address);
                showingLoading = true;
            }
            // The date and clock fall back to the device's current time.
            remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            remoteViews.setTextViewText(R.id.tv_summary, "--");
            remoteViews.setTextViewText(R.id.tv_temp, "--");
            remoteViews.setTextViewText(R.id.tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.tv_temp_min, "--");
            remoteViews.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, "");
            }
        }

        updateRefreshState(context, widgetId);
        // Swap the refresh button for its animation while data is being fetched
        if (showingLoading) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        // The address passed to the click intents is non-null, since the empty case returned
        // earlier.
        bindClickIntents(context, remoteViews, widgetId, address);

        // One push sends all the changes above to this widget id.
        manager.updateAppWidget(widgetId, remoteViews);
    }
}
