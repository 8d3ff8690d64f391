/*
 * Redraws one 5x4 transparent weather widget and sends it to the host. updateWidget finds this
 * widget's address through the inherited navigator. With no address it sends the empty view.
 * Otherwise it fills the chosen layout from stored weather, or shows dashes and may start a
 * refresh when no weather is stored. Both branches then bind list adapters, notify list changes,
 * update the refresh state, possibly show the spinner and attach click intents before the final
 * update. Unit and clock format come from the temperatureUnit and timeFormat fields of
 * BaseWidgetProvider.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent;

import android.app.Dialog;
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

public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // Tests run in order and the first one that passes picks the layout. The plain layout is
        // used when none pass.
        if (hasExtendedRowHeight(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        } else if (hasRowHeightThreshold(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        } else if (hasMinimumRowHeight(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        } else {
            return R.layout.view_widget_transparent_5x4;
        }
    }

    @Override
    public int getRowCount() {
        // This widget size has four rows.
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // The address cycler is created once and then reused through the inherited field.
        if (navigator == null) {
            navigator = new WidgetAddressCycler();
        }
        int pos = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        // The position saved for this widget id picks the address. A null address switches to the
        // empty view.
        Address address = navigator.selectAddress(context, pos, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                getLayoutResource(context));
        // Only rv on the address path keeps this alpha, because the no-address path replaces rv.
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
                // This offset feeds formatCurrentDate for the clock text below.
                int timezoneOffset = getTimeZoneOffset(address, conditions);
                rv.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, conditions.getTimezone()));
                rv.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(conditions.getCurrently().getSummary(), context));
                // Humidity is scaled by 100 and rounded, e.g. 0.412 becomes 41.2 and shows as
                // "41%".
                rv.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(conditions.getCurrently().getHumidity() * 100.0)) + "%");
                rv.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, conditions.getCurrently().getUvIndex()));
                rv.setImageViewResource(R.id.iv_summary, getIconResource(conditions.getCurrently().getSummary(),
                        conditions.getCurrently().getIcon()));
                // The first daily entry gives the moon phase here and today's max and min below.
                // Its phase text is parsed as a double.
                rv.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(conditions.getDaily().getData().get(0).getMoonPhase())));
                // Unit C rounds each reading, converts it with toCelsius and rounds again. Unit F
                // only rounds.
                if (temperatureUnit.equals("C")) {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getCurrently().getTemperature())))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getDaily().getData().get(0).getTemperatureMax())))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getDaily().getData().get(0).getTemperatureMin())))));
                } else {
                    rv.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(conditions.getCurrently().getTemperature()))));
                    rv.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(conditions.getDaily().getData().get(0).getTemperatureMax()))));
                    rv.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(conditions.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // In 12h mode tv_time_type carries the AM/PM marker. In 24h mode it is emptied.
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timezoneOffset, "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
                // Produces "(type) NN%". "0.8" gives 80, and the int cast drops fractions, so
                // "0.349" gives 34.
                StringBuilder rainPossibility = new StringBuilder();
                rainPossibility.append("(").append(WeatherFormatter.getPrecipTypeText(context, conditions.getCurrently().getPrecipType())).append(")");
                try {
                    rainPossibility.append(" ");
                    // Null becomes "0". An unparseable value is caught and written as 0 after the
                    // space that was already appended.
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
                // A refresh is requested only if this address is due for an update and the device
                // is online. That request alone turns on the spinner.
                if (WidgetStateStore.isUpdateDue(addressId) && UtilsLib.isNetworkConnect(context)) {
                    showLoading = 1;
                    requestWidgetRefresh(context, address);
                } else {
                    showLoading = 0;
                }
                // With no weather, the date and the clock use the device time.
                rv.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                rv.setTextViewText(R.id.tv_summary, "--");
                rv.setTextViewText(R.id.tv_temp, "--");
                rv.setTextViewText(R.id.tv_temp_max, "--");
                rv.setTextViewText(R.id.tv_temp_min, "--");
                rv.setTextViewText(R.id.tv_wind, "--");
                rv.setTextViewText(R.id.tv_rain_probability, "--");
                rv.setTextViewText(R.id.tv_humidity, "--");
                rv.setTextViewText(R.id.tv_uv_index, "--");
                // A fixed placeholder icon is shown until weather is stored.
                rv.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    rv.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    rv.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    rv.setTextViewText(R.id.tv_time_type, "");
                }
            }
            // Runs on both branches once the text fields are filled.
            bindRemoteAdapters(context, rv, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            WeatherFormatter.formatUvIndex(context, appWidgetId);
            new Dialog(context);
            updateRefreshState(context, appWidgetId);
            // This check comes after the other setup calls, so when a refresh was started the
            // spinner replaces the refresh icon in the views that are sent.
            if (showLoading != 0) {
                rv.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                rv.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound last with the chosen address.
            bindClickIntents(context, rv, appWidgetId, address);
        }
        // The only push to the host. On the no-address path it sends the view from
        // buildTransparentEmptyView.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}
