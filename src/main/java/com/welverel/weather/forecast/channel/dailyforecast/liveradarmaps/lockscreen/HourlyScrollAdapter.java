/*
 * Feeds a horizontal RecyclerView one cell per DataHour, each with a time label, a weather icon
 * and a precipitation chance; no temperature is bound. onCreateViewHolder inflates item_hourly
 * into an HourlyViewHolder, and onBindViewHolder fills it through bindHourly, which also resizes
 * the time label. The clock format and time offset are set once in the constructor and shared by
 * every cell.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.WeatherHomeFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.HourListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * Horizontal hourly strip adapter. The 12-hour format gives each cell the chartItemDp width and a
 * 12-hour time label.
 */
public class HourlyScrollAdapter extends RecyclerView.Adapter {
    public int position = 0;
    private int timeOffset = 0;
    private boolean is12Hour;
    private boolean isFahrenheit;
    protected Context context;
    /**
     * Stored by reference, not copied. bindHourly and getItemCount read it live, so changes need
     * an adapter notification.
     */
    private ArrayList<DataHour> hours;
    private ClickTracker itemListener;
    private HourListener hourListener;


    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeLabel;
        public ImageView summaryIcon;
        private LinearLayout hourRow;
        public TextView rainText;
        public ImageView rainIcon;


        public HourlyViewHolder(View itemView) {
            super(itemView);
            this.timeLabel = itemView.findViewById(R.id.tvHourItem);
            this.summaryIcon = itemView.findViewById(R.id.ivIconHourly);
            this.hourRow = itemView.findViewById(R.id.ll_hour);
            this.rainText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            this.rainIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);

        }
    }

    public HourlyScrollAdapter(Context context, ArrayList<DataHour> hours, int timeOffset,
                               boolean isFahrenheit,
                               boolean is12Hour, ClickTracker itemListener, HourListener hourListener) {

        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.is12Hour = is12Hour;
        this.isFahrenheit = isFahrenheit;
        this.itemListener = itemListener;
        this.hourListener = hourListener;

    }

    public HourlyViewHolder createHourlyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(view);
    }

    /**
     * Binds one hourly cell. The label width is set on every bind because holders are recycled
     * between 12-hour and 24-hour layouts.
     */
    public void bindHourly(HourlyViewHolder hourHolder, final int position) {
        DataHour hour = hours.get(position);
        // The cast requires the time label's parent in item_hourly to be a LinearLayout. This same
        // params object is edited below and then set back on the view.
        LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams) hourHolder.timeLabel.getLayoutParams();

        int icon = WeatherFormatter.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        hourHolder.summaryIcon.setImageResource(icon);

        // 24-hour cells are 50dp wide with a 24-hour label. 12-hour cells take
        // WeatherHomeFragment.chartItemDp and a 12-hour label.
        if (!is12Hour) {
            // The 50 dp width is converted to pixels for the device. getTime is treated as seconds
            // and multiplied by 1000L to get milliseconds.
            layoutParams.width = UtilsLib.convertDPtoPixel(context, 50);
            hourHolder.timeLabel.setText(
                DateFormatter.formatDateLocalized(context, hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // chartItemDp is read from WeatherHomeFragment on every bind, so a changed value
            // affects only cells bound afterwards.
            layoutParams.width = UtilsLib
                .convertDPtoPixel(context, WeatherHomeFragment.chartItemDp);
            // The localized text is lowercased and every period is removed, so a marker rendered
            // as "P.M." ends up as "pm".
            hourHolder.timeLabel.setText(
                DateFormatter.formatDateLocalized(context, hour.getTime() * 1000L, timeOffset, "hh:mm a")
                    .toLowerCase().replaceAll("\\.", ""));
        }
        // Setting the params back, rather than only changing the object, makes the view lay itself
        // out again with the new width.
        hourHolder.timeLabel.setLayoutParams(layoutParams);

        StringBuilder rain = new StringBuilder();


        // The parse follows the same rule as the other hourly adapter: null counts as "0", a
        // parsed value is scaled by 100 and truncated, so "0.5" gives 50, and text that cannot be
        // parsed gives 0.
        try {
            rain.append((int) (Float
                .parseFloat((hour.getPrecipProbability() == null) ? "0" : hour.getPrecipProbability()) * 100f));
        } catch (NumberFormatException e) {
            rain.append("0");
        }

        rain.append("%");
        // The icon comes from the precipitation type alone, independent of the percentage shown
        // next to it.
        hourHolder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        hourHolder.rainText.setText(rain.toString());


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates HourlyViewHolder.
        bindHourly((HourlyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The cell count follows the current size of the shared hours list.
        return hours.size();
    }
}
