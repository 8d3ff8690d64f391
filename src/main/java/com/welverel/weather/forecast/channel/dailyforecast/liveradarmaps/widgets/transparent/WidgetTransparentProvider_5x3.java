/*
 * Redraws one 5x3 transparent weather widget and pushes it to the host. updateWidget finds the
 * address for this widget id through the inherited navigator. If there is no address, it sends the
 * empty view. Otherwise it builds the layout chosen by getLayoutResource and either fills current
 * conditions and today's figures from stored weather, or shows dashes and may start a refresh.
 * After either branch it binds list adapters, notifies list changes, updates the refresh state,
 * may show the spinner and attaches click intents. The temperatureUnit and timeFormat fields come
 * from BaseWidgetProvider.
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

public class WidgetTransparentProvider_5x3 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The first height test that passes wins, so a screen that matches more than one test gets
        // the earlier layout. If none pass, the plain layout is used.
        if (hasExtendedRowHeight(context)) {
            return R.layout.view_widget_transparent_5x3_note8;
        } else if (hasRowHeightThreshold(context)) {
            return R.layout.view_widget_transparent_5x3_s8;
        } else if (hasMinimumRowHeight(context)) {
            return R.layout.view_widget_transparent_5x3_hl;
        } else {
            return R.layout.view_widget_transparent_5x3;
        }
    }

    @Override
    public int getRowCount() {
        // This widget size has three rows.
        return 3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Created on first use and kept in the inherited field, so later updates reuse it.
        if (navigator == null) {
            navigator = new WidgetAddressCycler();
        }
        int pos = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        // The saved position for this widget id picks the address. A null result leads to the
        // empty view below.
        Address address = navigator.selectAddress(context, pos, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                getLayoutResource(context));
        // On the no-address path rv is replaced below, so this alpha takes effect only when an
        // address is found.
        setBackgroundAlpha(context, rv, appWidgetId, WidgetSettings.getBackgroundAlpha(context));
        if (address == null) {
            rv = buildTransparentEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity conditions = navigator.loadWeather(context, address);
            rv.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
            // Non-zero when a refresh was started and the loading animation should be shown
            int showLoading;
            if (conditions != null) {
                // This offset is passed to formatCurrentDate to build the clock text further down.
                int timezoneOffset = getTimeZoneOffset(address, conditions);
                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, conditions.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(conditions.getCurrently().getSummary(), context));
                // Humidity is multiplied by 100 and rounded, e.g. 0.734 becomes 73.4 and shows as
                // "73%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(conditions.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, conditions.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, getIconResource(conditions.getCurrently().getSummary(),
                        conditions.getCurrently().getIcon()));
                // Entry 0 of the daily list supplies the moon phase here and today's max and min
                // below. Its phase text is parsed as a double.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(conditions.getDaily().getData().get(0).getMoonPhase())));
                if (temperatureUnit.equals("C")) {
                    // For unit C each reading is rounded, passed through toCelsius and rounded
                    // again. For F it is only rounded.
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getCurrently().getTemperature())))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getDaily().getData().get(0).getTemperatureMax())))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(conditions.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(conditions.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(conditions.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // A 12h setting shows hh:mm with the AM/PM marker in tv_time_type. A 24h setting
                // uses HH:mm and clears that field.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timezoneOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
                // Builds "(type) NN%". A probability of "0.5" gives 50, and the int cast
                // truncates, so "0.257" gives 25.
                StringBuilder rainPossibility = new StringBuilder();
                rainPossibility.append("(").append(WeatherFormatter.getPrecipTypeText(context, conditions.getCurrently().getPrecipType())).append(")");
                try {
                    rainPossibility.append(" ");
                    // A null probability counts as "0". Text that fails to parse is caught and
                    // shows as 0, after the space that was already added.
                    String precipProbability = conditions.getCurrently().getPrecipProbability() == null ? "0" : conditions.getCurrently().getPrecipProbability();
                    rainPossibility.append((int) (Float.parseFloat(precipProbability) * 100));
                } catch (NumberFormatException ignored) {
                    rainPossibility.append("0");
                }
                rainPossibility.append("%");
                rv.setTextViewText(R.id.tv_rain_probability, rainPossibility.toString());
                rv.setTextViewText(R.id.tv_wind, formatWindSpeed(context, conditions.getCurrently().getWindSpeed()));
                refreshIfStale(context, address, conditions);
                showLoading = 0;
            } else {
                // A refresh starts only when this address's update is due and a network connection
                // exists. Only then is the spinner shown.
                if (WidgetStateStore.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    showLoading = 1;
                    requestWidgetRefresh(context, address);
                } else {
                    showLoading = 0;
                }
                // Without weather, the date and the clock come from the device time.
                rv.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed placeholder icon is shown while no weather is stored.
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Runs for both branches, after all text fields are set.
            bindRemoteAdapters(context, rv, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            updateRefreshState(context, appWidgetId);
            // The icon swap runs on rv after all other setup. The spinner replaces the
            // refresh icon only when a refresh was started during this update.
            if (showLoading != 0) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound with the selected address, after the spinner swap.
            bindClickIntents(context, rv, appWidgetId, address);
        }
        // The single push to the host. On the no-address path it sends the view from
        // buildTransparentEmptyView.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}
