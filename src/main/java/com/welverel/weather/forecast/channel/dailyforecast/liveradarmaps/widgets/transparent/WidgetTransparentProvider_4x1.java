/*
 * Renders the one-row transparent weather widget for a single widget id. It picks the stored
 * address for that id, loads the address's cached forecast, fills a RemoteViews with place, date,
 * condition, temperatures and clock, and pushes it with one updateAppWidget call. Layout checks,
 * background alpha, refresh requests, click intents and the unit and clock settings all come from
 * inherited members. A null address gives the empty view. An address without a forecast gets
 * dashes and may start a download.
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

public class WidgetTransparentProvider_4x1 extends BaseWidgetProvider {

    @Override
    public Class getProviderClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    /**
     * The checks run in order and the first that passes picks the layout, so a context passing
     * several gets the earliest one; the plain layout is used when none pass.
     */
    @Override
    public int getLayoutResource(Context context) {
        if (hasExtendedRowHeight(context)) {
            return R.layout.view_widget_transparent_4x1_note8;
        } else if (hasRowHeightThreshold(context)) {
            return R.layout.view_widget_transparent_4x1_s8;
        } else if (hasMinimumRowHeight(context)) {
            return R.layout.view_widget_transparent_4x1_hl;
        } else {
            return R.layout.view_widget_transparent_4x1;
        }
    }

    /**
     * Each call builds a fresh RemoteViews from the layout, so nothing set by an earlier update
     * carries over.
     */
    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        // The inherited address cycler is created on the first update that finds it null, then
        // reused by later calls.
        if (navigator == null) {
            navigator = new WidgetAddressCycler();
        }
        // Check for the current address index for the app widget.
        int addressIndex = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);

        // Fetch the current address to use for the app widget.
        Address currentAddress = navigator.selectAddress(context, addressIndex, appWidgetId);

        // Create a remote view for the widget.
        RemoteViews mainView = new RemoteViews(context.getPackageName(), getLayoutResource(context));

        // The header starts in the device time zone; the forecast branch below replaces it with
        // the forecast's own zone.
        String currentDate = formatDateHeader(context, TimeZone.getDefault().getID());
        mainView.setTextViewText(R.id.tv_widget_date, currentDate);

        // Set the background alpha
        setBackgroundAlpha(context, mainView, appWidgetId, WidgetSettings.getBackgroundAlpha(context));

        // Check if we have an address that we can update the widget for.
        if (currentAddress == null) {
            // Without an address, show the empty widget view.
            mainView = buildEmptyView(context, appWidgetId);
        } else {

            // Reached only with an address. For a null address the branch above swaps mainView for
            // the empty view, so the date and alpha set earlier are not part of what gets pushed.
            // The id is read only by the no-forecast branch's isUpdateDue check.
            String mAddressId = ApplicationModules.getAddressId(currentAddress);
            // Get the forecast for the address.
            WeatherEntity mForecast = navigator.loadWeather(context, currentAddress);
            // Becomes true only when a download is requested below; it later swaps the static
            // refresh icon for the animated one.
            boolean startWidgetUpdate = false;

            mainView.setTextViewText(R.id.tv_address_name, currentAddress.getFormatted_address());
            // Check if a forecast exists for the address.
            if (mForecast != null) {
                // The offset comes from the address and the forecast, so the clock text shows the
                // location's time rather than the device's.
                int mTimeZoneOffset = getTimeZoneOffset(currentAddress, mForecast);

                mainView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, mForecast.getTimezone()));

                mainView.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(mForecast.getCurrently().getSummary(), context));
                mainView.setImageViewResource(R.id.iv_summary, getIconResource(mForecast.getCurrently().getSummary(), mForecast.getCurrently().getIcon()));

                // Only the exact string "C" converts; any other unit value shows the reading as
                // is. The reading is rounded before toCelsius, so 71.6 becomes 72 first, and the
                // result is rounded again. High and low come from the first daily entry.
                if (temperatureUnit.equals("C")) {
                    // Set the current temperature.
                    mainView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.toCelsius(Math.round(mForecast.getCurrently().getTemperature())))));
                    // Set the current high and low temperatures.
                    mainView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.toCelsius((Math.round(mForecast.getDaily().getData().get(0).getTemperatureMax()))))));
                    mainView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.toCelsius((Math.round(mForecast.getDaily().getData().get(0).getTemperatureMin()))))));

                } else {
                    // Set the current temperature.
                    mainView.setTextViewText(R.id.tv_temp, String.valueOf(Math.round((Math.round(mForecast.getCurrently().getTemperature())))));
                    // Set the current high and low temperatures.
                    mainView.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round((Math.round(mForecast.getDaily().getData().get(0).getTemperatureMax())))));
                    mainView.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round((Math.round(mForecast.getDaily().getData().get(0).getTemperatureMin())))));
                }

                // Any value other than "12h" takes the 24-hour branch. In 12-hour mode the hh:mm
                // text and the AM/PM marker go to separate views, and 24-hour mode blanks the
                // marker view.
                if (timeFormat.equals("12h")) {
                    mainView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(mTimeZoneOffset, "hh:mm"));
                    mainView.setTextViewText(R.id.tv_time_type, DateFormatter.formatCurrentDate(mTimeZoneOffset, "a"));
                } else {
                    mainView.setTextViewText(R.id.tv_widget_hour, DateFormatter.formatCurrentDate(mTimeZoneOffset, "HH:mm"));
                    mainView.setTextViewText(R.id.tv_time_type, "");
                }

                // Runs after the view is filled from cached data; whether a new download starts is
                // left to refreshIfStale.
                refreshIfStale(context, currentAddress, mForecast);
            } else {

                // No weather data for this address yet; request an update.
                if (WidgetStateStore.isUpdateDue(mAddressId) && UtilsLib.isNetworkConnect(context)) {
                    // Request that the latest weather for this address be downloaded.
                    startWidgetUpdate = true;
                    // Both conditions must hold. When offline or not yet due, no request is made
                    // and startWidgetUpdate stays false.
                    requestWidgetRefresh(context, currentAddress);
                }

                // With no forecast there is no location offset, so the date and the clock below
                // use the device zone and System.currentTimeMillis.
                mainView.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
                mainView.setTextViewText(R.id.tv_summary, "--");

                // Set the current temperature.
                mainView.setTextViewText(R.id.tv_temp, "--");
                // Set the current high and low temperatures.
                mainView.setTextViewText(R.id.tv_temp_max, "--");
                mainView.setTextViewText(R.id.tv_temp_min, "--");

                // A fixed fallback icon stands in for the missing condition.
                mainView.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);

                if (timeFormat.equals("12h")) {
                    mainView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
                    mainView.setTextViewText(R.id.tv_time_type, UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
                } else {
                    mainView.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    mainView.setTextViewText(R.id.tv_time_type, "");
                }

            }

            // Determine if the updating state should be displayed to the user or not.
            updateRefreshState(context, appWidgetId);

            // Applied to this view after updateRefreshState, and only when this call itself
            // requested a download.
            if (startWidgetUpdate) {
                mainView.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                mainView.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }


            // Click intents are bound last, with the chosen address; the empty-view path skips
            // this.
            bindClickIntents(context, mainView, appWidgetId, currentAddress);
        }
        // Update the widget with the remote view.
        appWidgetManager.updateAppWidget(appWidgetId, mainView);
    }

    @Override
    public int getRowCount() {
        // One row for this size.
        return 1;
    }
}
