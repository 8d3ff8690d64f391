/*
 * Builds a plain-text message line by line in a StringBuilder and shows it in an AlertDialog
 * titled with the formatted time. The current-weather path runs showWeatherDetails into
 * showCurrentlyDetails, which uses the first daily entry as today only for its moon phase; show
 * handles one hour or one day. All of them share appendCommon for the values every DataPoint has,
 * with temperatures converted by temperature and each line written by appendLine. No state is kept
 * between calls.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataDay;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataHour;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.DataPoint;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Shows every detail value of the current weather, of one hour or of one day in a dialog, for
 * rows whose texts do not fit.
 */
public class DetailsFragment {

    /**
     * A null currently shows nothing; a null today only drops the moon phase line.
     */
    public void showCurrentlyDetails(Context context, Currently currently, int offsetMs, DataDay today) {
        if (currently == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        appendCommon(context, text, currently, currently.getTemperature(), currently.getApparentTemperature());
        if (today != null) {
            appendLine(text, context.getString(R.string.lbl_moon_phases), moonPhase(context, today.getMoonPhase()));
        }
        // Times are multiplied by 1000 to turn seconds into the milliseconds the formatter takes.
        showDialog(context, DateFormatter.formatDateWithSystemSetting(context, currently.getTime() * 1000L, offsetMs), text);
    }

    public void showWeatherDetails(Context context, WeatherEntity weatherEntity, Currently currently, int offsetMs) {
        DataDay today = null;
        // Each level is checked so a missing daily block or an empty day list leaves today null
        // instead of throwing.
        if (weatherEntity != null && weatherEntity.getDaily() != null && !weatherEntity.getDaily().getData().isEmpty()) {
            today = weatherEntity.getDaily().getData().get(0);
        }
        showCurrentlyDetails(context, currently, offsetMs, today);
    }

    /**
     * Exactly one of dataDay and dataHour is expected; with neither nothing is shown. An hour
     * takes the moon phase given, a day its own.
     */
    public void show(Context context, DataDay dataDay, DataHour dataHour, int offsetMs, String timeZone, String moonPhase) {
        StringBuilder text = new StringBuilder();
        String title;
        // The hour is checked first, so if both are passed the hour wins and the day is ignored.
        if (dataHour != null) {
            // Gives titles such as "Mon 03:00 PM" in 12-hour mode or "Mon 15:00" otherwise.
            String pattern = WeatherFormatter.is12HourFormat(context) ? "EEE hh:mm a" : "EEE HH:mm";
            title = DateFormatter.formatDateLocalized(context, dataHour.getTime() * 1000L, offsetMs, pattern);
            appendCommon(context, text, dataHour, dataHour.getTemperature(), dataHour.getApparentTemperature());
            appendLine(text, context.getString(R.string.lbl_ozone), dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            appendLine(text, context.getString(R.string.lbl_moon_phases), moonPhase(context, moonPhase));
        } else if (dataDay != null) {
            title = DateFormatter.formatDateWithSystemSetting(context, dataDay.getTime() * 1000L, offsetMs);
            // A day has no single temperature, so it shows min / max, e.g. "50°F / 68°F" in
            // Fahrenheit mode, and passes NaN so appendCommon skips its own temperature line.
            appendLine(text, context.getString(R.string.settings_temperature),
                    temperature(context, dataDay.getTemperatureMin()) + " / " + temperature(context, dataDay.getTemperatureMax()));
            appendCommon(context, text, dataDay, Double.NaN, dataDay.getApparentTemperatureMax());
            appendLine(text, context.getString(R.string.lbl_ozone), dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            appendLine(text, context.getString(R.string.lbl_moon_phases), moonPhase(context, dataDay.getMoonPhase()));
        } else {
            return;
        }
        showDialog(context, title, text);
    }

    /**
     * The values every kind of row has; a NaN temperature is left out.
     */
    private void appendCommon(Context context, StringBuilder text, DataPoint item, double temperature, double feelsLike) {
        String summary = item.getSummary();
        String precipType = item.getPrecipType();
        String precipProbability = item.getPrecipProbability();
        double precipIntensity = item.getPrecipIntensity();
        double dewPoint = item.getDewPoint();
        double humidity = item.getHumidity();
        double windSpeed = item.getWindSpeed();
        double windBearing = item.getWindBearing();
        double pressure = item.getPressure();
        double cloudCover = item.getCloudCover();
        double uvIndex = item.getUvIndex();
        text.append(WeatherFormatter.getSummaryText(summary, context)).append('\n');
        // NaN never equals itself, so isNaN is the only way to test for the day's missing value.
        if (!Double.isNaN(temperature)) {
            appendLine(text, context.getString(R.string.settings_temperature), temperature(context, temperature));
        }
        appendLine(text, context.getString(R.string.lbl_fell_live), temperature(context, feelsLike));
        appendLine(text, context.getString(R.string.lbl_dew_point), temperature(context, dewPoint));
        // Humidity comes as a fraction, e.g. 0.634 shows as "63 %"; cloud cover below uses the
        // same scaling.
        appendLine(text, context.getString(R.string.details_weather_humidity), Math.round(humidity * 100.0) + " %");
        int probability = 0;
        try {
            // Probability arrives as text: null counts as 0, text that is not a number leaves 0,
            // and "0.5" gives 50.
            probability = (int) (Float.parseFloat(precipProbability == null ? "0" : precipProbability) * 100);
        } catch (NumberFormatException ignore) {
        }
        appendLine(text, context.getString(R.string.lbl_rain_probability),
                "(" + WeatherFormatter.getPrecipTypeText(context, precipType) + ") " + probability + "%");
        // Up to three decimals with trailing zeros dropped, e.g. 2.5 shows as "2.5" and 0 as "0".
        DecimalFormat df = new DecimalFormat("#0.###");
        // Millimetres are the default when the setting is unset; only then is the intensity
        // converted with inchToMm, otherwise it is shown as stored in inches.
        if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            appendLine(text, context.getString(R.string.details_weather_precipitation),
                    df.format(WeatherFormatter.inchToMm(precipIntensity)) + " " + context.getString(R.string.unit_mm));
        } else {
            appendLine(text, context.getString(R.string.details_weather_precipitation),
                    df.format(precipIntensity) + " " + context.getString(R.string.unit_in));
        }
        appendLine(text, context.getString(R.string.details_weather_wind_speed), WeatherFormatter.formatWindSpeed(context, windSpeed));
        appendLine(text, context.getString(R.string.details_weather_wind_direct), WeatherFormatter.getWindDirection(windBearing, context));
        appendLine(text, context.getString(R.string.lbl_pressure), WeatherFormatter.getPressureText(context, pressure));
        appendLine(text, context.getString(R.string.lbl_clouds), Math.round(cloudCover * 100.0) + " %");
        // The number is truncated, e.g. 6.8 shows as 6, while the label text is given the
        // unrounded value.
        appendLine(text, context.getString(R.string.lbl_index_uv), (int) uvIndex + " (" + WeatherFormatter.formatUvIndex(context, uvIndex) + ")");
    }

    /**
     * Values arrive in Fahrenheit; in Celsius mode they are converted first, so rounding happens
     * once, on the unit shown.
     */
    private String temperature(Context context, double fahrenheit) {
        if (WeatherFormatter.isFahrenheit(context)) {
            return Math.round(fahrenheit) + "\u00b0F";
        }
        return Math.round(WeatherFormatter.toCelsius(fahrenheit)) + "\u00b0C";
    }

    /**
     * A missing or non-numeric phase, or any failure in the lookup, gives an empty value, so the
     * line still appears with nothing after the colon.
     */
    private String moonPhase(Context context, String moonPhase) {
        try {
            return WeatherFormatter.getMoonPhaseName(Double.parseDouble(moonPhase), context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * One "label: value" line; a colon already ending the label is not doubled.
     */
    private void appendLine(StringBuilder text, String label, String value) {
        // Either "Humidity:" or "Humidity" as the label yields the same line "Humidity: 63 %".
        String name = label.trim();
        if (name.endsWith(":")) {
            name = name.substring(0, name.length() - 1);
        }
        text.append(name).append(": ").append(value).append('\n');
    }

    private void showDialog(Context context, String title, StringBuilder text) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.lbl_ok, null)
                .show();
    }
}
