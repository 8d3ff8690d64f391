package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetAddressCycler;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetStateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Gives a widget's hourly list its rows: a page of 5 hours of the widget's address, moving to the
 * next page each time the widget's id is found in hourlyNextWidgetIds.
 */
public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyListFactory(this, intent);
    }

    private static class HourlyListFactory implements RemoteViewsFactory {
        private static final int PAGE_SIZE = 5;
        private final List<DataHour> hours = new ArrayList<>();
        private final Context context;
        private final int appWidgetId;
        private final WidgetAddressCycler addressLoader = new WidgetAddressCycler();
        private String addressId = "";
        private String addressName = "";
        private String timeZoneId = TimeZone.getDefault().getID();
        private int pageIndex = 0;

        HourlyListFactory(Context context, Intent intent) {
            this.context = context;
            this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        @Override
        public void onCreate() {
            loadItems();
        }

        @Override
        public void onDataSetChanged() {
            if (WidgetStateStore.hourlyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
                WidgetStateStore.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
                pageIndex += 1;
            }
            loadItems();
        }

        private void loadItems() {
            int pos = WidgetStateStore.getWidgetAddressPosition(context, appWidgetId);
            Address address = addressLoader.selectAddress(context, pos, appWidgetId);
            WeatherEntity weatherData = address == null ? null
                    : ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            hours.clear();
            if (weatherData == null) {
                pageIndex = 0;
                return;
            }
            addressId = ApplicationModules.getAddressId(address);
            addressName = address.getFormatted_address();
            timeZoneId = weatherData.getTimezone();
            List<DataHour> data = weatherData.getHourly().getData();
            // Back to the first page once the page runs past the available hours
            if (pageIndex * PAGE_SIZE >= data.size()) {
                pageIndex = 0;
            }
            for (int i = pageIndex * PAGE_SIZE; i < Math.min((pageIndex + 1) * PAGE_SIZE, data.size()); i++) {
                hours.add(data.get(i));
            }
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_transparent_hourly_item);
            if (position < hours.size()) {
                DataHour hour = hours.get(position);
                String pattern = WeatherFormatter.is12HourFormat(context) ? "hh:mm a" : "HH:mm";
                remoteViews.setTextViewText(R.id.tv_hour_item_widget_hourly, WeatherFormatter.formatDate(hour.getTime() * 1000L, timeZoneId, pattern));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIcon(hour.getIcon()));
                if (WeatherFormatter.isFahrenheit(context)) {
                    remoteViews.setTextViewText(R.id.tv_temp_item_widget_hourly, String.valueOf(Math.round(hour.getTemperature())));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.toCelsius(hour.getTemperature()))));
                }
            } else {
                remoteViews.setTextViewText(R.id.tv_hour_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_item_widget_hourly, "--");
            }
            Intent intent = new Intent();
            intent.putExtra("ADDRESS_NAME", addressName);
            intent.putExtra("ADDRESS_ID", addressId);
            remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
            return remoteViews;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_SIZE;
        }

        @Override
        public long getItemId(int position) {
            return position;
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
}
