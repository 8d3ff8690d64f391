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
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetAddressCycler;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetSettings;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

/**
 * Widget provider for the 5x4 transparent layout. It fills the same current-conditions views as
 * the 5x3 widget and pushes one RemoteViews per widget id.
 */
public class WidgetTransparentProvider_5x4 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The first condition that holds picks the layout, so the order of these checks matters.
        // The plain 5x4 layout is the fallback.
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
        return 4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        // The address cycler is built lazily once and then shared by later updates of this
        // provider.
        if (navigator == null) {
            navigator = new WidgetAddressCycler();
        }
        // The saved position for this widget id selects the address to display.
        int pos = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        Address address = navigator.selectAddress(context, pos, appWidgetId);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                getLayoutResource(context));
        // The alpha applies to rv. When no address is found, rv is replaced by the empty view and
        // this setting goes with it.
        setBackgroundAlpha(context, rv, appWidgetId, WidgetSettings.getBackgroundAlpha(context));
        if (address == null) {
            rv = buildTransparentEmptyView(context, appWidgetId);
        } else {
            String addressId = ApplicationModules.getAddressId(address);
            WeatherEntity conditions = navigator.loadWeather(context, address);
            RemoteViews content = rv;
            content.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
            content.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
            // Non-zero when a refresh was started and the loading animation should be shown
            int uvIndex;
            if (conditions != null) {
                int timeZoneId = getTimeZoneOffset(address, conditions);
                // Overrides the device-zone date set above with the date in the forecast's own
                // zone.
                content.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, conditions.getTimezone()));
                content.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(conditions.getCurrently().getSummary(), context));
                // Humidity is a fraction, so 0.45 becomes "45%".
                content.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(conditions.getCurrently().getHumidity() * 100.0)) + "%");
                content.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, conditions.getCurrently().getUvIndex()));
                content.setImageViewResource(R.id.iv_summary, getIconResource(conditions.getCurrently().getSummary(),
                        conditions.getCurrently().getIcon()));
                // Index 0 of the daily list is today. An empty list or a non-numeric moon phase
                // throws here, and the widget is then left without this update.
                content.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(((DataDay) conditions.getDaily().getData().get(0)).getMoonPhase())));
                // Conversion happens only for "C". The temperature is rounded before conversion
                // and again after, so the shown value is a whole degree.
                if (temperatureUnit.equals("C")) {
                    content.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(conditions.getCurrently().getTemperature())))));
                    content.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(((DataDay) conditions.getDaily().getData().get(0)).getTemperatureMax())))));
                    content.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(((DataDay) conditions.getDaily().getData().get(0)).getTemperatureMin())))));
                } else {
                    content.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(conditions.getCurrently().getTemperature()))));
                    content.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(((DataDay) conditions.getDaily().getData().get(0)).getTemperatureMax()))));
                    content.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(((DataDay) conditions.getDaily().getData().get(0)).getTemperatureMin()))));
                }
                // The time is formatted with the offset from getTimeZoneOffset. In 24h mode the
                // marker view gets empty text.
                if (timeFormat.equals("12h")) {
                    content.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timeZoneId, "hh:mm"));
                    content.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timeZoneId, "a"));
                } else {
                    content.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timeZoneId, "HH:mm"));
                    content.setTextViewText(R.id.tv_time_type, "");
                }
                // Produces "(<type>) <percent>%". For example "0.25" gives 25, and a null
                // probability is treated as "0".
                StringBuilder weatherDescBuilder = new StringBuilder();
                weatherDescBuilder.append("(").append(WeatherFormatter.getPrecipTypeText(context, conditions.getCurrently().getPrecipType())).append(")");
                try {
                    weatherDescBuilder.append(" ");
                    String rainPercent = conditions.getCurrently().getPrecipProbability() == null ? "0" : conditions.getCurrently().getPrecipProbability();
                    int percent = (int) (Float.parseFloat(rainPercent) * 100);
                    weatherDescBuilder.append(percent);
                } catch (NumberFormatException ignored) {
                    weatherDescBuilder.append("0");
                }
                weatherDescBuilder.append("%");
                content.setTextViewText(R.id.tv_rain_probability, weatherDescBuilder.toString());
                content.setTextViewText(R.id.tv_wind, formatWindSpeed(context, conditions.getCurrently().getWindSpeed()));
                refreshIfStale(context, address, conditions);
                // When data is present, the refresh animation is not shown.
                uvIndex = 0;
            } else {
                // With no cached weather, a refresh is requested only if one is due and a network
                // is connected. In every case the fields below show "--".
                boolean needUpdate = WidgetStateStore.isUpdateDue(addressId);
                if (needUpdate && UtilsLib.isNetworkConnect(context)) {
                    uvIndex = 1;
                    requestWidgetRefresh(context, address);
                } else {
                    uvIndex = 0;
                }
                // The location's zone is unknown without data, so the date and time use the device
                // clock.
                content.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
                content.setTextViewText(R.id.tv_summary, "--");
                content.setTextViewText(R.id.tv_temp, "--");
                content.setTextViewText(R.id.tv_temp_max, "--");
                content.setTextViewText(R.id.tv_temp_min, "--");
                content.setTextViewText(R.id.tv_wind, "--");
                content.setTextViewText(R.id.tv_rain_probability, "--");
                content.setTextViewText(R.id.tv_humidity, "--");
                content.setTextViewText(R.id.tv_uv_index, "--");
                content.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    content.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    content.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    content.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    content.setTextViewText(R.id.tv_time_type, "");
                }
            }
            bindRemoteAdapters(context, content, appWidgetId);
            WeatherFormatter.notifyWidgetListChanged(context, appWidgetId);
            WeatherFormatter.formatUvIndex(context, appWidgetId);
            new Dialog(context);
            updateRefreshState(context, appWidgetId);
            // The icon swap comes last, so the spinner appears only when this update started a
            // refresh.
            if (uvIndex != 0) {
                content.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                content.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            bindClickIntents(context, content, appWidgetId, address);
            rv = content;
        }
        // A single push per call. A missing address pushes the empty view instead.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }
}
