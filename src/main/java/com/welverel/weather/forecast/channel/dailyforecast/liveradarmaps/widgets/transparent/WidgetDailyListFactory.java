/*
 * Feeds rows to a widget's daily-forecast list. loadItems gets the widget's address through
 * WidgetAddressCycler, using the position kept in WidgetStateStore, then fetches that address's
 * stored weather from ApplicationModules and copies a window of days into dayItems. getViewAt
 * turns each entry into a row. onCreate and onDataSetChanged both reload, and onDataSetChanged
 * first consumes any paging request for this widget id. addressName, addressId and timeZoneId are
 * set by each load that finds weather, and every later row reads them.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetAddressCycler;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.hourly.WidgetDayItem;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Row factory for the transparent widget's daily list. It shows a page of up to 5 days and moves
 * to the next page each time this widget's id is found in dailyNextWidgetIds.
 */
public class WidgetDailyListFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * loadItems refills this list in place. A null entry stands for a day with no data and is
     * drawn as dashes.
     */
    private volatile List<WidgetDayItem> dayItems = new ArrayList<>();
    private volatile String addressId = "";
    private volatile String addressName = "";
    /**
     * Holds the device zone until a load with weather data replaces it with the forecast's zone,
     * which is used to name each row's weekday.
     */
    private volatile String timeZoneId = TimeZone.getDefault().getID();
    private volatile String tempUnit = "C";
    /**
     * Taken from the launching intent; it is 0 when the intent carries no widget id.
     */
    private volatile int appWidgetId;
    private Context context;
    /**
     * Holds the last row built by getViewAt so that getLoadingView can hand it back.
     */
    private RemoteViews  remoteViews;
    private WidgetAddressCycler addressLoader;
    /**
     * Zero-based page of five days. onDataSetChanged raises it, and loadItems resets it when it
     * runs past the data or when no data exists.
     */
    private int pageIndex = 0;

    public WidgetDailyListFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        this.addressId = WidgetStateStore.getWidgetAddressId(this.context, appWidgetId);
        this.tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        this.addressLoader = new WidgetAddressCycler();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {
        // The unit is read again on every refresh, so a changed setting shows on the next redraw
        // without recreating the factory.
        this.tempUnit = WeatherFormatter.isFahrenheit(context) ? "F" : "C";
        if (WidgetStateStore.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            // Removing the id means one request advances exactly one page, even if the host
            // refreshes again before another request is added.
            WidgetStateStore.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            pageIndex += 1;
        }
        loadItems();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_daily_item);
        // A row past the end of dayItems keeps the bare layout and gets only the click intent.
        if (i <= dayItems.size() - 1) {
            WidgetDayItem dayItem = dayItems.get(i);
            if (dayItem != null) {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, WeatherFormatter.formatDate(dayItem.time, timeZoneId,"EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(dayItem.icon));
                // Temperatures go through toCelsius only for unit C. For F they are shown as
                // stored, rounded to whole numbers.
                if (tempUnit.equals("C")) {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.tempMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.tempMin))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(dayItem.tempMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(dayItem.tempMin)));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Every row, filled or not, gets the same extras from the last load, so a tap carries the
        // same address whichever row was hit.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return remoteViews;
    }

    private WidgetDayItem toDayItem(DataDay dayForecast) {
        WidgetDayItem dayItem = new WidgetDayItem();
        dayItem.icon = dayForecast.getIcon();
        // Seconds are scaled to milliseconds, e.g. 1,000 becomes 1,000,000.
        dayItem.time = dayForecast.getTime() * 1000L;
        dayItem.tempMin = dayForecast.getTemperatureMin();
        dayItem.tempMax = dayForecast.getTemperatureMax();
        return dayItem;
    }

    private void loadItems() {
        int pos = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
        Address address = addressLoader.selectAddress(context, pos, appWidgetId);
        WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        int step = 5;
        // The same list object is emptied here and refilled from list at the end, rather than
        // being replaced.
        dayItems.clear();
        List<WidgetDayItem> list = new ArrayList<>();
        if (weatherData != null && address != null) {
            timeZoneId = weatherData.getTimezone();
            addressName = address.getFormatted_address();
            addressId = ApplicationModules.getAddressId(address);
            // Wrap back to the first page once the page runs past the available days
            if ((pageIndex - 1) * step >= weatherData.getDaily().getData().size() || pageIndex * step >= weatherData.getDaily().getData().size()) {
                // With 8 days, page 2 would start at day 10, which is at or past 8, so paging
                // wraps to 0. With 12 days, page 2 starts at 10 and is kept.
                pageIndex = 0;
            }
            int startPosition = pageIndex * step ;
            int endPosition = (pageIndex + 1) * step ;
            // Shift the page back so that it ends at the last available day
            if (endPosition >= weatherData.getDaily().getData().size()) {
                // With 12 days on page 2, endPosition 15 is 3 past 12, so startPosition drops from
                // 10 to 7 and days 7 to 11 are shown.
                startPosition -= endPosition - weatherData.getDaily().getData().size();
            }
            for (int i = startPosition; i <= endPosition; i++) {
                // On page 0 with 8 days, days 0 to 5 are added, and the sixth item falls outside
                // getCount; the last page holds days 3 to 7.
                if (i < weatherData.getDaily().getData().size()) {
                    list.add(toDayItem(weatherData.getDaily().getData().get(i)));
                }
            }
        } else {
            // With no address or no weather, paging restarts. Six null entries make the five
            // visible rows show dashes.
            pageIndex = 0;
            for (int i = 0; i <= step; i++) {
                list.add(null);
            }
        }
        dayItems.addAll(list);
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returns the most recent row from getViewAt, or null if no row has been built yet, in
        // which case the host shows its default loading view.
        return remoteViews;
    }

    @Override
    public int getCount() {
        // The count is fixed at five whatever dayItems holds; getViewAt leaves any row beyond the
        // list blank.
        return 5;
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so with hasStableIds an id belongs to a row slot rather than to a
        // particular day.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDestroy() {
    }
}
