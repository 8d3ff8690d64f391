/*
 * Renders the two-row transparent 5x2 weather widget and pushes it to the AppWidgetManager.
 * updateWidget takes the widget's stored address position, resolves the address and its cached
 * weather through the inherited navigator, and fills the layout picked by getLayoutResource. With
 * weather it shows summary, temperatures, humidity, UV, moon phase, rain chance and wind. Without
 * weather it shows "--" placeholders and may start a fetch. Unlike the 4x4 provider it binds no
 * remote adapters, and all changes are sent in one updateAppWidget call at the end.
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

public class WidgetTransparentProvider_5x2 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    @Override
    public int getLayoutResource(Context context) {
        // The tests run from the tallest case down and the first match wins. Only when all three
        // fail is the plain 5x2 layout used.
        if (hasExtendedRowHeight(context))
            return R.layout.view_widget_transparent_5x2_note8;
        if (hasRowHeightThreshold(context))
            return R.layout.view_widget_transparent_5x2_s8;
        return hasMinimumRowHeight(context) ? R.layout.view_widget_transparent_5x2_hl : R.layout.view_widget_transparent_5x2;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        // The navigator is made on first use and kept for later updates.
        if (this.navigator == null) this.navigator = new WidgetAddressCycler();
        // The position is read per widget id, so separate 5x2 widgets can cycle through addresses
        // independently.
        int currentPosition = WidgetStateStore.getWidgetAddressPosition(context, widgetId);
        Address address = this.navigator.selectAddress(context, currentPosition, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));
        // The background alpha is a single app-wide setting applied to this widget's views.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        // The views built above are replaced by the empty-state view, and the method returns
        // before reading weather or binding clicks.
        if (address == null) {
            remoteViews = buildTransparentEmptyView(context, widgetId);
            manager.updateAppWidget(widgetId, remoteViews);
            return;
        }

        // The address id is only used to ask whether an update is due in the no-data branch.
        String addressKey = ApplicationModules.getAddressId(address);
        WeatherEntity weather = this.navigator.loadWeather(context, address);
        remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        // This device-zone header is a fallback; both branches below set the date again.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        boolean showingLoading = false;
        if (weather != null) {
            // The offset from address and forecast feeds the clock text here. The no-data branch
            // uses the device clock instead.
            int timezoneOffset = getTimeZoneOffset(address, weather);
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));
            remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
            // The humidity fraction is scaled and rounded, so 0.48 shows as "48%".
            remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((weather.getCurrently().getHumidity() * 100.0))) + "%");
            remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weather.getCurrently().getUvIndex()));
            remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
            // The moon phase, parsed from a string, and the max and min temperatures all come from
            // index 0 of the daily data.
            remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // For "C", the value is rounded, converted by WeatherFormatter.toCelsius, and rounded
            // again, so a raw 49.5 is converted as 50. Other units show the rounded raw value
            // unchanged.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));

            }
            // Exactly "12h" gives hh:mm plus an AM/PM marker view. Any other value gives HH:mm and
            // an empty marker.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timezoneOffset, "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, "");
            }
            // The result reads "(type) NN%". A probability string "0.5" becomes 50, and fractions
            // are truncated by the int cast, not rounded.
            StringBuilder rainPossibility = new StringBuilder();
            rainPossibility.append("(");
            rainPossibility.append(WeatherFormatter.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
            rainPossibility.append(")");
            // Because the space is added before parsing, a null probability (parsed as "0") or an
            // unparsable one still produces "(type) 0%".
            try {
                rainPossibility.append(" ");
                rainPossibility.append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100.0f));
            } catch (NumberFormatException e) {
                rainPossibility.append("0");
            }
            rainPossibility.append("%");
            remoteViews.setTextViewText(R.id.tv_rain_probability, rainPossibility.toString());
            remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            // This is called only with cached weather, after all fields are set. The branch below
            // requests a refresh directly instead.
            refreshIfStale(context, address, weather);
        } else {
            // A refresh is requested, and the loading animation shown, only if the update is due
            // for this address and a network is connected.
            if (WidgetStateStore.isUpdateDue(addressKey) && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address);
                showingLoading = true;
            }
            // Every value field gets "--", the icon falls back to the cloudy drawable, and the
            // date and clock use the device's current time.
            remoteViews.setTextViewText(R.id.tv_widget_date, UtilsLib.getDateTime(System.currentTimeMillis(), "EEEE, MMMM dd"));
            remoteViews.setTextViewText(R.id.tv_summary, "--");
            remoteViews.setTextViewText(R.id.tv_temp, "--");
            remoteViews.setTextViewText(R.id.tv_temp_max, "--");
            remoteViews.setTextViewText(R.id.tv_temp_min, "--");
            remoteViews.setTextViewText(R.id.tv_wind, "--");
            remoteViews.setTextViewText(R.id.tv_rain_probability, "--");
            remoteViews.setTextViewText(R.id.tv_humidity, "--");
            remoteViews.setTextViewText(R.id.tv_uv_index, "--");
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
        // Click intents get the resolved address, which cannot be null here.
        bindClickIntents(context, remoteViews, widgetId, address);

        // Views are sent once, so every change must come before this call.
        manager.updateAppWidget(widgetId, remoteViews);
    }
}
