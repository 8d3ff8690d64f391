/*
 * Binds weather forecast rows for an AdapterView. A mode string picks either the hourly list or
 * the daily list, and each row shows that entry's temperature, rain chance, precipitation, wind,
 * pressure, UV, humidity, cloud cover, ozone and moon phase text. getView inflates the row layout
 * once, caches its child views in a ViewHolder kept in the view's tag, and fills them on each
 * bind. The temperature unit and clock style come from the constructor, while precipitation and
 * pressure units are read from SharedPreference on every bind. A per-row button opens one shared
 * DetailsFragment for the tapped entry. Each bind ends in refreshHolder, which hides the detail
 * area and posts a check that shows it again if any detail text came out empty.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.DetailsFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Pressure;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeatherDetailAdapter extends BaseAdapter {
    /**
     * Entries are cast to DataHour in hourly mode and to DataDay in daily mode, so each list must
     * hold only its matching type. Both lists are kept by reference, so a caller that changes them
     * must notify the adapter.
     */
    private ArrayList<Object> hourlyItems;
    private ArrayList<Object> dailyItems;
    /**
     * Numeric offset given to DateFormatter for hourly time and date text and for the daily
     * system-format date; it is also passed to the details view.
     */
    private int timeZoneOffset = 0;
    /**
     * Parsed with Double.parseDouble for every hourly row and passed to the details view; daily
     * rows use each day's own phase instead. It is changed through setMoonPhase.
     */
    private String moonPhase = "0";
    private boolean use12HourClock;
    private boolean useFahrenheit;
    /**
     * Compared against AdConfig.DAILY and AdConfig.HOURLY. getCount and getItem treat any value
     * other than DAILY as hourly, while getView and openDetails test each constant explicitly.
     */
    private String viewMode;
    private Context context;
    /**
     * Zone name used for the daily day-and-date text and passed to the details view; hourly rows
     * format with the numeric offset instead.
     */
    private String timeZone = "";
    /**
     * Created on the first detail tap and reused for every later tap.
     */
    private DetailsFragment detailsFragment;

    public WeatherDetailAdapter(Context context, ArrayList<Object> hourlyItems, ArrayList<Object> dailyItems, String timeZone, int timeZoneOffset, String viewMode, boolean useFahrenheit, boolean use12HourClock) {
        this.context = context;
        this.hourlyItems = hourlyItems;
        this.dailyItems = dailyItems;
        this.timeZoneOffset = timeZoneOffset;
        this.timeZone = timeZone;
        this.viewMode = viewMode;
        this.useFahrenheit = useFahrenheit;
        this.use12HourClock = use12HourClock;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getItemViewType returns 0 for every position, so each row
        // takes the inflating branch of getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Any mode string other than AdConfig.DAILY sizes the list by hourlyItems.
        return this.viewMode.equals(AdConfig.DAILY) ? dailyItems.size() : hourlyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.viewMode.equals(AdConfig.DAILY) ? dailyItems.get(position) : hourlyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays stable only while the selected list is
        // unchanged.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (this.getItemViewType(position) == 1) {
            if (view == null) {
                holder = new ViewHolder();

            } else {
                holder = (ViewHolder) view.getTag();

            }
            holder.container.setBackgroundDrawable(null);
        } else {
            // Inflation happens only when no recycled view is supplied. The holder caches every
            // findViewById result and is stored in the view's tag, so recycled rows skip the
            // lookups.
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.time = view.findViewById(R.id.tvTimeHour);
                holder.date = view.findViewById(R.id.tvDateHourly);
                holder.humidity = view.findViewById(R.id.tvHumidity);
                holder.chanceOfRain = view.findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = view.findViewById(R.id.tvPrecipitation);
                holder.windSpeed = view.findViewById(R.id.tvWidSpeed);
                holder.windChill = view.findViewById(R.id.tvWillChill);
                holder.dewPoint = view.findViewById(R.id.tvDewPoint);
                holder.cloudCover = view.findViewById(R.id.tvCloudCover);

                holder.ozone = view.findViewById(R.id.tv_ozone);
                holder.pressure = view.findViewById(R.id.tvPressure);
                holder.weatherIcon = view.findViewById(R.id.ivWeather);
                holder.temperature = view.findViewById(R.id.tvTemperature);
                holder.minTemperature = view.findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = view.findViewById(R.id.tvMaxTemperature);

                holder.windDirection = view.findViewById(R.id.tvWindDrect);
                holder.day = view.findViewById(R.id.tvDay);
                holder.summary = view.findViewById(R.id.tv_summary_item);
                holder.temperatureUnit = view.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = view.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = view.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = view.findViewById(R.id.tv_uv_index);
                holder.moonPhase = view.findViewById(R.id.tv_moon_phases);
                holder.background = view.findViewById(R.id.img_background);
                holder.blur = view.findViewById(R.id.img_blur);
                holder.detailLayout = view.findViewById(R.id.ll_detail_weather_item);
                holder.detailButton = view.findViewById(R.id.tv_detail_weather_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A recycled row may carry visibility from an earlier bind, so these states are reset
            // before filling.
            holder.blur.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.date.setVisibility(View.VISIBLE);
            // Allows up to three fraction digits and at least one integer digit, e.g. 0.12345
            // formats as 0.123 and 2.0 as 2.
            DecimalFormat df = new DecimalFormat("#0.###");

            // The listener is replaced on every bind because a recycled row must open the entry at
            // its current position, not the one it was first built for.
            holder.detailButton.setOnClickListener(v -> openDetails(position, v));
            StringBuilder windDirectionText, rainChanceText, moonPhaseText;
            int iconRes;
            String speedText, speedLabel;
            // The summary text is only shown for English and Vietnamese
            if (!LocaleContextWrapper.getLocale(context.getResources()).getLanguage().startsWith("en") && !LocaleContextWrapper.getLocale(context.getResources()).getLanguage().startsWith("vi")) {
                holder.summary.setVisibility(View.GONE);
            } else {
                holder.summary.setVisibility(View.VISIBLE);
            }
            // Each of the three texts starts as a localized label plus a space, and the mode
            // branch below appends the value.
            windDirectionText = new StringBuilder();
            windDirectionText.append(context.getString(R.string.details_weather_wind_direct));
            windDirectionText.append(" ");

            rainChanceText = new StringBuilder();
            rainChanceText.append(context.getString(R.string.lbl_rain_probability));
            rainChanceText.append(" ");

            moonPhaseText = new StringBuilder();
            moonPhaseText.append(context.getString(R.string.lbl_moon_phases));
            moonPhaseText.append(" ");
            // Hourly rows show the single temperature block and hide the day label and the min/max
            // block.
            if (viewMode.equals(AdConfig.HOURLY)) {
                DataHour item = (DataHour) hourlyItems.get(position);

                holder.day.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                // The rain text becomes label (type) NN%, where the probability string is scaled
                // by 100 and truncated, e.g. "0.25" gives 25 and "0.999" gives 99. A null string
                // counts as "0", and an unparseable one falls back to 0.
                rainChanceText.append("(");

                rainChanceText.append(WeatherFormatter.getPrecipTypeText(context, item.getPrecipType()));
                rainChanceText.append(")");
                try {
                    rainChanceText.append(" ").append((int) (Float.parseFloat(item.getPrecipProbability() == null ? "0" : item.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");

                holder.summary.setText(WeatherFormatter.getSummaryText(item.getSummary(), context));
                // Values are shown as they come when Fahrenheit is chosen and go through toCelsius
                // otherwise, so item temperatures are treated as Fahrenheit. Each is rounded to a
                // whole number, e.g. 71.6 shows as 72.
                if (useFahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(item.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math.round(item.getTemperature())));
                    holder.temperatureUnit.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(item.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(item.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(item.getTemperature()))));
                    holder.temperatureUnit.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(item.getApparentTemperature()))));
                }
                // The stored intensity is treated as inches. The mm setting, which is also the
                // default when nothing is saved, converts it with inchToMm; any other saved value
                // shows the raw number in inches.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(df.format(WeatherFormatter.inchToMm(item.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitation.setText(df.format(item.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }
                speedLabel = context.getString(R.string.details_weather_wind_speed);
                // Unit handling for wind speed is left to formatWindSpeed; the label and value are
                // joined with one space.
                speedText = WeatherFormatter.formatWindSpeed(context, item.getWindSpeed());
                holder.windSpeed.setText(speedLabel + " " + speedText);
                // The pressure preference is read again for each test and defaults to mbar. mmHg
                // and inHg convert the stored value, while hPa, mbar and any unrecognized value
                // print it unchanged, with only the unit label differing.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(item.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(item.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round(item.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                // The shown number is truncated while formatUvIndex gets the full value for its
                // label, e.g. 5.7 shows as 5 followed by the label in brackets.
                int uvIndex = (int) item.getUvIndex();
                String uvLevel = WeatherFormatter.formatUvIndex(context, item.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");
                // getTime is widened to long before multiplying by 1000, since a Unix time such as
                // 1,700,000,000 seconds times 1000 would overflow an int. HH:mm gives 24-hour text
                // like 14:05, and hh:mm a gives 02:05 PM.
                if (!use12HourClock) {
                    holder.time.setText(DateFormatter.formatDateLocalized(context, (long) item.getTime() * 1000, timeZoneOffset, "HH:mm"));
                } else {

                    holder.time.setText(DateFormatter.formatDateLocalized(context, (long) item.getTime() * 1000, timeZoneOffset, "hh:mm a"));
                }
                holder.date.setText(DateFormatter.formatDateLocalized(context, (long) item.getTime() * 1000, timeZoneOffset, WeatherFormatter.getDateFormatSetting(context)));
                // Cloud cover and humidity arrive as fractions and are shown as rounded
                // percentages, e.g. 0.734 shows as 73 %.
                holder.cloudCover.setText(Math.round(item.getCloudCover() * 100.0) + " %");
                holder.humidity.setText(Math.round(item.getHumidity() * 100.0) + " %");
                holder.ozone.setText(item.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconRes = WeatherFormatter.getWeatherIcon(item.getSummary(), item.getIcon(), true);
                windDirectionText.append(WeatherFormatter.getWindDirection(item.getWindBearing(), context));
                // Hourly rows take the phase from the adapter-wide field, which must parse as a
                // double for the row to bind.
                moonPhaseText.append(WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            } else {
                // Non-hourly modes start from this icon. Daily mode replaces it below, so only a
                // mode matching neither constant keeps it.
                iconRes = R.drawable.ic_cloudy_max;
            }
            if (viewMode.equals(AdConfig.DAILY)) {
                // Daily rows show the day label and the min/max block and hide the single
                // temperature block.
                DataDay dayItem = (DataDay) dailyItems.get(position);

                holder.day.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);

                // The rain text follows the same format and parse fallback as hourly rows.
                rainChanceText.append("(");
                rainChanceText.append(WeatherFormatter.getPrecipTypeText(context, dayItem.getPrecipType())).append(")");
                try {
                    rainChanceText.append(" ").append((int) (Float.parseFloat((dayItem.getPrecipProbability() == null ? "0" : dayItem.getPrecipProbability())) * 100));
                } catch (NumberFormatException e) {
                    rainChanceText.append(" 0");
                }
                rainChanceText.append("%");
                holder.summary.setText(WeatherFormatter.getSummaryText(dayItem.getSummary(), context));

                if (useFahrenheit) {
                    // The feels-like field shows the day's maximum apparent temperature and
                    // converts it the same way as the other temperatures.
                    holder.windChill.setText(String.valueOf(Math.round(dayItem.getApparentTemperatureMax())));
                    holder.dewPoint.setText(String.valueOf(Math.round(dayItem.getDewPoint())));
                    holder.maxTemperature.setText(String.valueOf(Math.round(dayItem.getTemperatureMax())));
                    holder.minTemperature.setText(String.valueOf(Math.round(dayItem.getTemperatureMin())));
                } else {

                    holder.windChill.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getApparentTemperatureMax()))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getDewPoint()))));
                    holder.maxTemperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getTemperatureMax()))));
                    holder.minTemperature.setText(String.valueOf(Math.round(WeatherFormatter.toCelsius(dayItem.getTemperatureMin()))));
                }
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitation.setText(String.valueOf(df.format(WeatherFormatter.inchToMm(dayItem.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitation.setText(df.format(dayItem.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }
                speedLabel = context.getString(R.string.details_weather_wind_speed);
                speedText = WeatherFormatter.formatWindSpeed(context, dayItem.getWindSpeed());

                holder.windSpeed.setText(speedLabel + " " + speedText);

                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toMmHg(dayItem.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round(WeatherFormatter.toInHg(dayItem.getPressure()))) + " " + context.getString(R.string.unit_inHg));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressure.setText(String.valueOf(Math.round((dayItem.getPressure()))) + " " + context.getString(R.string.unit_hPa));
                } else {
                    holder.pressure.setText(String.valueOf(Math.round((dayItem.getPressure()))) + " " + context.getString(R.string.unit_mbar));
                }

                int uvIndex = (int) dayItem.getUvIndex();
                String uvLevel = WeatherFormatter.formatUvIndex(context, dayItem.getUvIndex());

                holder.uvIndex.setText(uvIndex + " (" + uvLevel + ")");
                holder.cloudCover.setText(Math.round(dayItem.getCloudCover() * 100.0) + " %");
                // Unlike hourly rows, this day-and-date text is built from the zone name rather
                // than the numeric offset.
                String dayDate = WeatherFormatter.formatDayDate(dayItem.getTime(), timeZone, context);
                // Daily rows put the formatted day-and-date string in the date field and the
                // system-format date in the time field, leaving this one empty.
                holder.day.setText("");
                holder.date.setText(dayDate);
                // Multiplying by 1000L keeps the seconds-to-milliseconds product in long
                // arithmetic.
                holder.time.setText(DateFormatter.formatDateWithSystemSetting(context, dayItem.getTime() * 1000L, timeZoneOffset));
                holder.humidity.setText(Math.round(dayItem.getHumidity() * 100.0) + " %");
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(dayItem.getOzone() + " " + context.getString(R.string.unit_dobson));

                iconRes = WeatherFormatter.getWeatherIcon(dayItem.getSummary(), dayItem.getIcon(), true);
                windDirectionText.append(WeatherFormatter.getWindDirection(dayItem.getWindBearing(), context));
                // Daily rows use each day's own phase string, which must also parse as a double.
                moonPhaseText.append(WeatherFormatter.getMoonPhaseName(Double.parseDouble(dayItem.getMoonPhase()), context));
            }

            // This is set after both branches so the icon from whichever branch ran, or the
            // fallback, is applied once.
            holder.weatherIcon.setImageResource(iconRes);

            // trim removes the separator space left after a label when no value was appended, so a
            // mode matching neither constant shows bare labels.
            holder.windDirection.setText(windDirectionText.toString().trim());
            holder.chanceOfRain.setText(rainChanceText.toString().trim());
            holder.moonPhase.setText(moonPhaseText.toString().trim());

        }
        // Every bind ends by hiding the detail area and scheduling its empty-text check.
        refreshHolder(holder);
        return view;
    }

    private void openDetails(int position, View v) {
        // One fragment instance serves all taps, and each show call receives the tapped entry.
        if (detailsFragment == null) {
            detailsFragment = new DetailsFragment();
        }
        DataHour dataHour = null;
        DataDay dataDay = null;
        // In hourly or daily mode exactly one of the two entries is filled and the other stays
        // null; a mode matching neither constant passes both as null.
        if (viewMode.equals(AdConfig.HOURLY)) {
            dataHour = (DataHour) hourlyItems.get(position);
        } else if (viewMode.equals(AdConfig.DAILY)) {
            dataDay = (DataDay) dailyItems.get(position);
        }
        detailsFragment.show(context, dataDay, dataHour, this.timeZoneOffset, timeZone, moonPhase);
    }

    // Shows the detail button when any of the detail texts is empty
    private static void updateDetailVisibility(ViewHolder viewHolder) {
        // This check only ever makes the area visible. refreshHolder hides the area before posting
        // this check, so each bind starts from hidden.
        if (WeatherFormatter.isEmpty(viewHolder.humidity) ||
                WeatherFormatter.isEmpty(viewHolder.chanceOfRain) ||
                WeatherFormatter.isEmpty(viewHolder.precipitation) ||
                WeatherFormatter.isEmpty(viewHolder.windSpeed) ||
                WeatherFormatter.isEmpty(viewHolder.windChill) ||
                WeatherFormatter.isEmpty(viewHolder.dewPoint) ||
                WeatherFormatter.isEmpty(viewHolder.cloudCover) ||
                WeatherFormatter.isEmpty(viewHolder.pressure) ||
                WeatherFormatter.isEmpty(viewHolder.ozone) ||
                WeatherFormatter.isEmpty(viewHolder.summary) ||
                WeatherFormatter.isEmpty(viewHolder.uvIndex) ||
                WeatherFormatter.isEmpty(viewHolder.moonPhase) ||
                WeatherFormatter.isEmpty(viewHolder.windDirection)) {
            viewHolder.detailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only rows bound after this call use the new value; rows already on screen keep their text
     * until they are bound again.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void refreshHolder(ViewHolder viewHolder) {
        // A null holder is ignored.
        if (viewHolder == null) {
            return;
        }

        viewHolder.detailLayout.setVisibility(View.GONE);
        // new Handler() attaches to the calling thread's Looper, which that thread must have.
        // Posting defers the empty-text check until after the current bind returns, so it sees the
        // texts just set.
        new Handler().post(() -> updateDetailVisibility(viewHolder));
    }

    /**
     * Holds the cached child views of one inflated row; they are looked up once per inflation and
     * reused while the view is recycled.
     */
    public class ViewHolder {

        TextView temperatureUnit;
        TextView time;
        TextView date;
        TextView humidity;
        TextView chanceOfRain;
        TextView precipitation;
        TextView windSpeed;
        TextView windChill;
        TextView dewPoint;
        TextView cloudCover;
        TextView ozone;
        TextView pressure;
        TextView temperature;
        TextView minTemperature;
        TextView maxTemperature;
        TextView windDirection;
        TextView day;
        TextView summary;
        TextView moonPhase;
        TextView uvIndex;
        ImageView weatherIcon;

        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;

        /**
         * blur and detailLayout are set to GONE at the start of each bind, and the posted check
         * may show detailLayout again.
         */
        View blur;
        View detailLayout;

        ViewGroup container;
        ImageView background;
        View detailButton;
    }
}
