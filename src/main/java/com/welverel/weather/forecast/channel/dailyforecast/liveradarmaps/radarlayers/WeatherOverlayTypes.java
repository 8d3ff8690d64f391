/*
 * Describes the eight map overlays shown in a WebView radar page and drives that page. Each
 * overlay is identified by its enum constant name; toOverlayId turns that name into the short id
 * the page's script uses. getUnitLabel maps the saved unit preferences to a label for that
 * overlay. applyOverlay switches the page to an overlay by running a javascript: URL and then
 * calls applyUnit, which sends the matching unit label. buildOverlayTypes and getOverlayTitle
 * produce the same localized labels for the menu and the heading.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.radarlayers;

import android.content.Context;
import android.webkit.WebView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Pressure;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.WindSpeed;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class WeatherOverlayTypes {
    /**
     * Constant names are the values stored and passed around; the trailing notes give the id
     * toOverlayId returns for each.
     */
    public enum OverlayType {
        WIND, // wind
        RAIN_SNOW, // rain
        TEMPERATURE, // temp
        CLOUDS, // clouds
        HUMIDITY, // rh
        PRESSURE, // pressure
        WAVES, // waves
        CURRENTS // currents
    }

    /**
     * Holds the text "WIND", not the page id "wind"; pass it through toOverlayId before sending it
     * to the page.
     */
    public static String defaultOverlay = OverlayType.WIND.toString();

    /**
     * A null argument yields "", and a non-null name that matches no constant falls back to
     * "temp". For example, "rain_snow" matches RAIN_SNOW regardless of case and returns "rain".
     */
    public static String toOverlayId(String overlayType) {
        if (overlayType == null) {
            return "";
        } else if (overlayType.equals(OverlayType.WIND.toString())) {
            return "wind";
        } else if (overlayType.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return "rain";
        } else if (overlayType.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return "temp";
        } else if (overlayType.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return "clouds";
        } else if (overlayType.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return "rh";
        } else if (overlayType.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return "pressure";
        } else if (overlayType.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return "waves";
        } else if (overlayType.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return "currents";
        }

        return "temp";
    }

    /**
     * An empty result means the overlay has no unit, which makes applyUnit send nothing; HUMIDITY
     * always ends here.
     */
    private static String getUnitLabel(Context context, String overlayType) {
        if (context == null || overlayType == null) {
            return "";
        }

        if (overlayType.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            if (WeatherFormatter.isFahrenheit(context)) {
                return "°F";
            } else {
                return "°C";
            }
        } else if (overlayType.equalsIgnoreCase(OverlayType.WIND.toString())
                || overlayType.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            // The saved wind unit defaults to Kmh's text when the key is missing. A stored Mph
            // value gives "mph", Ms gives "m/s", and anything else gives "km/h".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (overlayType.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            // The pressure preference defaults to mmHg, so a missing key returns "mmHg". A stored
            // value that matches none of the three names falls through to "hPa".
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString()).equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            } else {
                return "hPa";
            }
        } else if (overlayType.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (overlayType.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            // Only a stored value equal to Precipitation.in selects inches; a missing key or any
            // other value gives "mm".
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (overlayType.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        }

        return "";
    }

    /**
     * Returns a new list of eight entries in enum order. The wind and humidity labels have their
     * colons stripped, so they match the titles from getOverlayTitle.
     */
    public static List<RadarType> buildOverlayTypes(Context context) {
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:",""), OverlayType.WIND.toString(),
                R.drawable.ic_wind, R.drawable.ic_wind_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_rain_snow), OverlayType.RAIN_SNOW.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(context.getString(R.string.settings_temperature), OverlayType.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_clouds), OverlayType.CLOUDS.toString(),
                R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));

        radarTypes.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""), OverlayType.HUMIDITY.toString(),
                R.drawable.ic_humidity, R.drawable.ic_humidity_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_pressure), OverlayType.PRESSURE.toString(),
                R.drawable.ic_perssure, R.drawable.ic_perssure_active));


        radarTypes.add(new RadarType(context.getString(R.string.lbl_waves), OverlayType.WAVES.toString(),
                R.drawable.ic_waves, R.drawable.ic_waves_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_currents), OverlayType.CURRENTS.toString(),
                R.drawable.ic_currents, R.drawable.ic_currents_active));

        return radarTypes;
    }

    /**
     * Must return the same label as buildOverlayTypes for each type, so change both places
     * together. A null or unknown type gives "".
     */
    public static String getOverlayTitle(Context context, String overlayType) {

        if(context == null || overlayType == null) {
            return "";
        }

        if (overlayType.equals(OverlayType.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:","");
        } else if (overlayType.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (overlayType.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (overlayType.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (overlayType.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:","");
        } else if (overlayType.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (overlayType.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (overlayType.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        }

        return "";
    }

    /**
     * If any argument is null, nothing is sent to the page, including the unit.
     */
    public static void applyOverlay(Context context, WebView webViewRadarMap, String overlayType) {
        if (context == null || webViewRadarMap == null || overlayType == null) {
            return;
        }

        // Change Radar Type
        StringBuilder command = new StringBuilder();
        // For "RAIN_SNOW" the script is W.store.set('overlay', 'rain'); an unknown type switches
        // the page to 'temp'.
        command.append("W.store.set('overlay', '").append(toOverlayId(overlayType)).append("')");
        // A javascript: URL runs the script inside the page already loaded in the WebView, so the
        // map page must be loaded before this call.
        webViewRadarMap.loadUrl("javascript:" + command.toString());
        DebugLog.logd("changeLayer\n" + command.toString());

        // The unit is sent after the overlay switch, so setMetric targets the overlay that was
        // just chosen.
        applyUnit(context, webViewRadarMap, overlayType);
    }

    public static void applyUnit(Context context, WebView webViewRadarMap, String overlayType) {
        if (context == null || webViewRadarMap == null || overlayType == null) {
            return;
        }

        String unitLabel = getUnitLabel(context, overlayType);
        // Overlays without a unit label stop here and get no setMetric call.
        if (unitLabel.isEmpty()) {
            return;
        }

        StringBuilder command = new StringBuilder();
        // For TEMPERATURE with Fahrenheit enabled, the script becomes
        // W.overlays.temp.setMetric('°F').
        command.append("W.overlays." + toOverlayId(overlayType) + ".setMetric('").append(unitLabel).append("')");
        webViewRadarMap.loadUrl("javascript:" + command.toString());
        DebugLog.logd("changeMetric:\n" + command.toString());
    }

}
