/*
 * Feeds a RecyclerView one cell per DataHour, each showing the time, a weather icon, a rounded
 * temperature and a precipitation chance with its icon. onCreateViewHolder inflates item_hour_view
 * into an HourViewHolder, and onBindViewHolder fills it through bindHour. The unit, clock format
 * and time offset are set once in the constructor and apply to every cell.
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
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.HourListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends
    RecyclerView.Adapter {
    /**
     * Handed with each hour's time to DateFormatter.formatDate, so all labels share one time
     * basis.
     */
    private int timeOffset = 0;
    private boolean use12Hour;
    private boolean isFahrenheit;
    protected Context context;
    /**
     * Stored by reference, not copied. bindHour and getItemCount read it live.
     */
    private ArrayList<DataHour> hours;
    private ClickTracker itemListener;
    private HourListener hourListener;

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourLabel;
        public TextView temperatureText;
        public ImageView summaryIcon;
        private LinearLayout hourRow;
        public TextView rainText;
        public ImageView rainIcon;

        public HourViewHolder(View root) {
            super(root);

            this.hourLabel = root.findViewById(R.id.tvHourItem);
            this.temperatureText = root.findViewById(R.id.tvTemperature);
            this.summaryIcon = root.findViewById(R.id.iv_hourly_summary);
            this.rainText = root.findViewById(R.id.tv_hourly_rain_probability);
            this.rainIcon = root.findViewById(R.id.iv_hourly_rain_probability);
            this.hourRow = root.findViewById(R.id.ll_hour);
        }
    }

    public HourlyForecastAdapter(Context context,
                                 ArrayList<DataHour> hours,
                                 int timeOffset,
                                 boolean isFahrenheit,
                                 boolean use12Hour,
                                 ClickTracker itemListener,
                                 HourListener hourListener) {

        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12Hour = use12Hour;
        this.isFahrenheit = isFahrenheit;
        this.itemListener = itemListener;
        this.hourListener = hourListener;
    }

    public HourViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_hour_view, parent, false);
        return new HourViewHolder(view);
    }

    public void bindHour(final HourViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        int icon = WeatherFormatter.getWeatherIcon(hour.getSummary(), hour.getIcon(), true);
        holder.summaryIcon.setImageResource(icon);
        // When isFahrenheit is true the raw value is shown. Otherwise it goes through
        // WeatherFormatter.toCelsius first, then rounds.
        if (isFahrenheit) {
            // Unlike the daily rows, no zero padding is added here, so 7.4 is shown as "7".
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherFormatter
                .toCelsius(hour.getTemperature()))));
        }

        // getTime is treated as seconds: multiplying by 1000L gives milliseconds in long
        // arithmetic. False selects the 24-hour "HH:mm" pattern; true selects "hh:mm a", which
        // adds an AM/PM marker.
        if (!use12Hour) {
            holder.hourLabel.setText(DateFormatter
                .formatDate(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            holder.hourLabel.setText(DateFormatter
                .formatDate(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
        }

        StringBuilder rain = new StringBuilder();

        // The probability arrives as a string, and null is read as "0". A parsed value is scaled
        // by 100 and truncated by the int cast, so "0.5" gives 50 and "0.25" gives 25. Text that
        // cannot be parsed falls back to 0.
        try {
            rain.append((int) (Float
                .parseFloat((hour.getPrecipProbability() == null) ? "0" : hour
                    .getPrecipProbability()) * 100f));
        } catch (NumberFormatException e) {
            rain.append("0");
        }

        // The percent sign is appended whether the parse succeeded or not.
        rain.append("%");
        // The icon depends only on the precipitation type, not on the probability, so an hour
        // showing 0% can still show a type icon.
        holder.rainIcon.setImageResource(WeatherFormatter.getPrecipIcon(hour.getPrecipType()));
        holder.rainText.setText(rain.toString());

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates HourViewHolder.
        bindHour((HourViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The cell count follows the current size of the shared hours list.
        return hours.size();
    }
}
