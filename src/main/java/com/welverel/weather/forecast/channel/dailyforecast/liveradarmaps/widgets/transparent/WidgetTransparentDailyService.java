package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Service class to handle creating the view factory for the forecast
 * RemoteViewAdapter.
 */
public class WidgetTransparentDailyService extends RemoteViewsService {

    /**
     * The system calls this when a list bound to this service needs items; the request intent is
     * handed to the factory.
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDailyListFactory(this, intent);
    }
}
