/*
 * Shows one row per forecast day. Each row has the short weekday name in the given time zone, an
 * icon from the summary and icon fields, a precipitation-type icon, and the precipitation
 * probability as a whole percent. Only the weekday text is clickable, and a tap passes the row
 * position to listener when one is set.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayViewHolder> {
    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Passed to the date formatter, so weekday names follow this zone and not the device's.
     */
    private String timeZone;
    private OnItemClickListener listener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, OnItemClickListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // getTime is treated as seconds and scaled to milliseconds; the pattern EEE gives the
        // short weekday name.
        String dayOfWeek = WeatherFormatter.formatDate(day.getTime() * 1000L, timeZone, "EEE");
        holder.dayOfWeekText.setText(dayOfWeek);

        holder.summaryIcon.setImageResource(WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true));

        StringBuilder rainProbability = new StringBuilder();
        int rainProbabilityPercent;
        try {
            // The probability string is read as a fraction and scaled to percent, with the cast
            // dropping any fraction: "0.5" becomes 50 and null counts as 0. A string that is not a
            // number falls to the catch and shows "0%".
            rainProbabilityPercent = (int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100);
            rainProbability.append(rainProbabilityPercent);
        } catch (NumberFormatException ex) {
            rainProbability.append("0");
        }
        rainProbability.append("%");

        holder.rainTypeIcon.setImageResource(WeatherFormatter.getPrecipIcon(day.getPrecipType()));
        holder.rainProbabilityText.setText(rainProbability.toString());

        // Only the weekday text gets the click handler, and a null listener makes taps do nothing.
        holder.dayOfWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( listener != null ){
                    listener.onItemClick(v, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeekText;
        public ImageView summaryIcon;
        public TextView rainProbabilityText;
        public ImageView rainTypeIcon;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayOfWeekText = itemView.findViewById(R.id.tv_day_of_week);
            summaryIcon = itemView.findViewById(R.id.iv_summary);
            rainProbabilityText = itemView.findViewById(R.id.tv_hourly_rain_probability);
            rainTypeIcon = itemView.findViewById(R.id.iv_hourly_rain_probability);
        }
    }
}
