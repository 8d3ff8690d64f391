/*
 * Feeds a RecyclerView one row per DataDay, showing a day label, a weather icon and a rounded high
 * and low temperature. RecyclerView calls onCreateViewHolder, which inflates item_day into a
 * DayViewHolder, and then onBindViewHolder, which casts the holder back and fills it through
 * bindDay. The unit choice, time zone and click listener are set once in the constructor and
 * shared by every row. When a click listener is supplied, each day label is underlined and passes
 * its row position to that listener.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.OnItemClickListener;

import java.util.ArrayList;

public class DailyTemperatureAdapter extends RecyclerView.Adapter {

    /**
     * Passed with each day's time to WeatherFormatter.formatDayLabel, so every label is formatted
     * in this one zone.
     */
    private String timeZone;
    /**
     * True shows the raw temperature values; false shows the rounded toCelsius results, for every
     * row alike.
     */
    private boolean isFahrenheit;
    private OnItemClickListener itemClickListener;
    private ClickTracker dayListener;


    protected Context context;

    /**
     * Stored by reference, not copied. bindDay and getItemCount read it live, so the adapter must
     * be notified after the caller changes the list.
     */
    private ArrayList<DataDay> days;


    public DailyTemperatureAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean isFahrenheit, ClickTracker dayListener,
                                 OnItemClickListener itemClickListener) {
        this.context = context;
        this.timeZone = timeZone;
        this.days = days;
        this.isFahrenheit = isFahrenheit;
        this.dayListener = dayListener;
        this.itemClickListener = itemClickListener;
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    public void bindDay(DayViewHolder dayHolder, final int position) {
        DataDay day = days.get(position);

        String label = WeatherFormatter.formatDayLabel(day.getTime(), timeZone, context);

        // The underline is added only on rows that also get a click listener below. API 24 and
        // later take the flags argument; older releases have only the one-argument fromHtml.
        if (itemClickListener != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                dayHolder.dayLabel.setText(Html.fromHtml("<u>" + label + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dayHolder.dayLabel.setText(Html.fromHtml("<u>" + label + "</u>"));
            }
        } else {
            dayHolder.dayLabel.setText(label);
        }


        int icon = WeatherFormatter.getWeatherIcon(day.getSummary(), day.getIcon(), true);
        dayHolder.iconImage.setImageResource(icon);

        // These rounded values are used only to decide zero padding. For example, a low of 7.4
        // rounds to 7, which lies in 0..9 and is shown as "07"; -3 and 12 are shown unchanged.
        long temperatureMax = Math.round(day.getTemperatureMax());
        long temperatureMin = Math.round(day.getTemperatureMin());

        // These hold the values passed through WeatherFormatter.toCelsius, used when
        // isFahrenheit is false.
        long temperatureMaxCelsius = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax()));
        long temperatureMinCelsius = Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin()));

        if (isFahrenheit) {
            if (temperatureMin < 10 && temperatureMin >= 0) {
                dayHolder.minTemperature.setText("0" +
                        Math.round(day.getTemperatureMin()));
            } else {
                dayHolder.minTemperature.setText("" +
                        Math.round(day.getTemperatureMin()));
            }

            if (temperatureMax < 10 && temperatureMax >= 0) {
                dayHolder.maxTemperature.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                dayHolder.maxTemperature.setText("" + Math.round(day.getTemperatureMax()));
            }

        } else {
            // Same padding rule, applied to the toCelsius results. For example, 4.6 rounds to 5
            // and is shown as "05".
            if (temperatureMaxCelsius < 10 && temperatureMaxCelsius >= 0) {
                dayHolder.maxTemperature
                        .setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMax())));
            } else {
                dayHolder.maxTemperature
                        .setText("" + Math.round
                                (WeatherFormatter.toCelsius(day.getTemperatureMax())));
            }

            if (temperatureMinCelsius < 10 && temperatureMinCelsius >= 0) {
                dayHolder.minTemperature
                        .setText("0" + Math.round(WeatherFormatter.toCelsius(day.getTemperatureMin())));
            } else {
                dayHolder.minTemperature
                        .setText("" + Math.round
                                (WeatherFormatter.toCelsius(day.getTemperatureMin())));
            }
        }
        // itemClickListener never changes after construction, so a recycled holder that got a
        // listener on an earlier bind always gets a fresh one here, capturing its current
        // position.
        if (itemClickListener != null) {
            dayHolder.dayLabel.setOnClickListener(view -> onDayClicked(position, view));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates DayViewHolder, whatever the
        // viewType.
        bindDay((DayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binds avoid repeated
     * findViewById calls. An ID missing from item_day leaves its field null.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView minTemperature;
        public TextView dayLabel;
        public TextView maxTemperature;
        public ImageView iconImage;
        public RelativeLayout dayRow;


        public DayViewHolder(View root) {
            super(root);
            this.dayLabel = root.findViewById(R.id.tvDayItem);
            this.minTemperature = root.findViewById(R.id.tvMinTemperature);
            this.maxTemperature = root.findViewById(R.id.tvMaxTemperature);
            this.iconImage = root.findViewById(R.id.ivIconDay);
            this.dayRow = root.findViewById(R.id.rl_day);
        }
    }

    /**
     * Re-checks the listener, then reports the clicked view and the position captured at bind
     * time, with false as the third argument.
     */
    private void onDayClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position, false);
        }
    }
}
