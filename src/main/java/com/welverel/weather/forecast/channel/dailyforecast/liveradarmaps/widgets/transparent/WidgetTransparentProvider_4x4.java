/*
 * Renders one transparent 4x4 weather widget into RemoteViews and pushes it to the
 * AppWidgetManager. updateWidget reads the widget's stored address position and asks the inherited
 * navigator for that address and its cached weather. It then fills the layout picked by
 * getLayoutResource, with live values or with "--" placeholders. The inherited temperatureUnit and
 * timeFormat fields decide how temperatures and the clock are formatted. Every view change is made
 * on one RemoteViews object that is sent once at the end.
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

public class WidgetTransparentProvider_4x4 extends BaseWidgetProvider {
    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getRowCount() {
        return 4;
    }

    /**
     * The checks run from the tallest row-height case down, and the first match wins. A device
     * that passes both hasExtendedRowHeight and hasRowHeightThreshold gets the note8 layout. The
     * plain layout is used only when all three tests fail.
     */
    @Override
    public int getLayoutResource(Context context) {
        if (hasExtendedRowHeight(context))
            return R.layout.view_widget_transparent_4x4_note8;
        if (hasRowHeightThreshold(context))
            return R.layout.view_widget_transparent_4x4_s8;
        return hasMinimumRowHeight(context) ? R.layout.view_widget_transparent_4x4_hl : R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
        // The navigator is created on the first update and reused after that for both address
        // selection and weather loading.
        if (this.navigator == null) this.navigator = new WidgetAddressCycler();
        // The position is stored per widget id, so two 4x4 widgets can each show a different
        // address.
        int currentPosition = WidgetStateStore.getWidgetAddressPosition(context, widgetId);
        Address address = this.navigator.selectAddress(context, currentPosition, widgetId);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));
        // Transparency comes from an app-wide widget setting, since the getter takes no widget id,
        // and is applied to this widget's views.
        setBackgroundAlpha(context, remoteViews, widgetId, WidgetSettings.getBackgroundAlpha(context));

        // With no address there is nothing to show. The layout built above is thrown away, the
        // empty-state view is pushed instead, and the method returns before any weather lookup.
        if (address == null) {
            remoteViews = buildTransparentEmptyView(context, widgetId);
            manager.updateAppWidget(widgetId, remoteViews);
            return;
        }

        // The address id keys the update-due check in the no-data branch below.
        String addressKey = ApplicationModules.getAddressId(address);
        WeatherEntity weather = this.navigator.loadWeather(context, address);
        remoteViews.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
        // The device time zone gives a first header, but both branches below overwrite it: the
        // weather branch uses the forecast's zone, and the other branch uses the device clock.
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        boolean showingLoading = false;
        if (weather != null) {
            // The offset from the address and forecast drives the clock text in this branch, while
            // the no-data branch reads the device clock.
            int timezoneOffset = getTimeZoneOffset(address, weather);
            remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, weather.getTimezone()));
            remoteViews.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
            // Humidity is scaled by 100 and rounded, so 0.634 displays as "63%".
            remoteViews.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((weather.getCurrently().getHumidity() * 100.0))) + "%");
            remoteViews.setTextViewText(R.id.tv_uv_index, WeatherFormatter.formatUvIndex(context, weather.getCurrently().getUvIndex()));
            remoteViews.setImageViewResource(R.id.iv_summary, getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
            // Today's entry, index 0 of the daily list, supplies the moon phase (parsed from its
            // string form) and the max and min temperatures below.
            remoteViews.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));
            // For Celsius, the raw value is rounded to a whole number before
            // WeatherFormatter.toCelsius and rounded again after it, so 71.6 is converted as 72.
            // Any other unit shows the rounded raw value.
            if (temperatureUnit.equals("C")) {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getCurrently().getTemperature())))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())))));
            } else {
                remoteViews.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                remoteViews.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                remoteViews.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));

            }
            // Only the exact value "12h" gives the 12-hour clock, with the AM/PM marker in its own
            // view. Any other value gives 24-hour time and blanks that view.
            if (timeFormat.equals("12h")) {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "hh:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(timezoneOffset, "a"));
            } else {
                remoteViews.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(timezoneOffset, "HH:mm"));
                remoteViews.setTextViewText(R.id.tv_time_type, "");
            }
            // Builds text of the form "(type) NN%". For example, a probability string "0.255"
            // becomes 25.5, which the int cast truncates to 25.
            StringBuilder rainPossibility = new StringBuilder();
            rainPossibility.append("(");
            rainPossibility.append(WeatherFormatter.getPrecipTypeText(context, weather.getCurrently().getPrecipType()));
            rainPossibility.append(")");
            // The space is appended before parsing. A null probability (read as "0") and an
            // unparsable one both end up as "(type) 0%".
            try {
                rainPossibility.append(" ");
                rainPossibility.append((int) (Float.parseFloat(weather.getCurrently().getPrecipProbability() == null ? "0" : weather.getCurrently().getPrecipProbability()) * 100.0f));
            } catch (NumberFormatException e) {
                rainPossibility.append("0");
            }
            rainPossibility.append("%");
            remoteViews.setTextViewText(R.id.tv_rain_probability, rainPossibility.toString());
            remoteViews.setTextViewText(R.id.tv_wind, formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            refreshIfStale(context, address, weather);
        } else {
            // A fetch starts only when this address is due for an update and a network is
            // connected. Only then is the loading animation shown below.
            if (WidgetStateStore.isUpdateDue(addressKey) && UtilsLib.isNetworkConnect(context)) {
                requestWidgetRefresh(context, address);
                showingLoading = true;
            }
            // Without cached weather, the date and clock come from the device's current time.
            // Every value field gets "--" and the icon falls back to the cloudy drawable.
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

        // Unlike the 5x1 and 5x2 providers, this layout also binds its remote adapters and tells
        // the list for this widget id that its data changed.
        bindRemoteAdapters(context, remoteViews, widgetId);
        WeatherFormatter.notifyWidgetListChanged(context, widgetId);
        updateRefreshState(context, widgetId);
        // Swap the refresh button for its animation while data is being fetched
        if (showingLoading) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        }
        // Click intents receive the selected address, which is non-null here because the empty
        // case has already returned.
        bindClickIntents(context, remoteViews, widgetId, address);

        // This single push carries every change made above, so any view change made after it would
        // not reach the widget.
        manager.updateAppWidget(widgetId, remoteViews);
    }
}
