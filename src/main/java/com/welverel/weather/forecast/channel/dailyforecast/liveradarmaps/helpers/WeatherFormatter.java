package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.util.ULocale;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.utility.DataUtils;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LiveBackgroundRes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Precipitation;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Pressure;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.WindSpeed;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.OngoingNotificationJob;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.LockScreenService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetAddressCycler;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetProvider_5x3;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetProvider_5x4;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x1;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x2;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x3;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x4;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_5x1;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_5x2;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_5x3;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_5x4;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * The app's shared helpers. Weather values arrive in forecast.io's US units (°F, mph, in/h, hPa)
 * and are converted here for display in the units the user chose.
 */
public class WeatherFormatter {
    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProvider_5x3.class, WidgetProvider_5x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};
    private static final String[] DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final String[] MOON_PHASES = {"New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
            "Full moon", "Waning gibbous", "Last quarter", "Waning crescent"};
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

    private static ProgressDialog progressDialog;
    private static boolean subScreenShowing;
    private static int currentValue;

    // ---- Proxy requests ----

    /**
     * The proxy's "param" value: the request text in URL-safe Base64 without padding or line
     * breaks.
     */
    public static String encodeRequest(String request) {
        return Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The proxy answers in the same encoding. A body that is not in it (such as plain JSON) is
     * returned as it came.
     */
    public static String decodeResponse(String response) {
        try {
            return new String(Base64.decode(response, Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return response;
        }
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Returns null when the text is not a forecast.
     */
    public static WeatherEntity parseWeather(String json) {
        return DataUtils.parserObject(json, WeatherEntity.class);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    // ---- Settings ----

    public static boolean isFahrenheit(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FAHRENHEIT_TEMPERATURE", context);
    }

    public static boolean is12HourFormat(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FORMAT_TIME_12H", context);
    }

    /**
     * Called after a unit setting was saved: the widgets are redrawn in the new unit.
     */
    public static void reloadSettings(Context context) {
        refreshWidgets(context);
    }

    public static boolean isCurrentLocationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isOngoingJobScheduled(Context context) {
        return !JobManager.create(context).getAllJobRequestsForTag(OngoingNotificationJob.JOB_TAG).isEmpty();
    }

    public static boolean isDailyNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context);
    }

    /**
     * The ongoing notification follows the first address of the list, which is a saved address
     * only while the current location is off.
     */
    public static boolean isNotifyFirstAddress(Context context) {
        return !isCurrentLocationEnabled(context);
    }

    public static boolean isFullAddressEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_FULL_ADDRESS", context);
    }

    public static boolean shouldRetryAds() {
        return true;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    /**
     * The live background is the home screen's default (its page listener drives the video layer).
     */
    public static boolean isLiveBackgroundEnabled() {
        return true;
    }

    /**
     * The key's colour, taken from its background art, and its clip of that colour, raw/live_<key>
     * in lower case with '_' for '-' (0 for a key without one, such as DEFAULT_BACKGROUND).
     */
    public static LiveBackgroundRes getLiveBackground(String key, Context context) {
        Bitmap art = BitmapFactory.decodeResource(context.getResources(), getBackgroundRes(key));
        String clip = "live_" + String.valueOf(key).toLowerCase(Locale.US).replace('-', '_');
        return new LiveBackgroundRes(art.getPixel(0, 0), context.getResources().getIdentifier(clip, "raw", context.getPackageName()));
    }

    public static void setSubScreenShowing(Context context, boolean showing) {
        subScreenShowing = showing;
    }

    // ---- Units ----

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double convertToKmh(double mph) {
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        return mph * 1.466667;
    }

    public static double toMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double toInHg(double hPa) {
        return hPa * 0.02953;
    }

    public static double inchToMm(double inch) {
        return inch * 25.4;
    }

    public static String formatUnit(Context context, WindSpeed unit) {
        switch (unit) {
            case Kmh:
                return context.getString(R.string.distance_km);
            case Ms:
                return context.getString(R.string.distance_ms);
            case Knot:
                return context.getString(R.string.distance_knot);
            case Fts:
                return context.getString(R.string.distance_fts);
            default:
                return context.getString(R.string.distance_mi);
        }
    }

    public static String formatUnit(Context context, Pressure unit) {
        switch (unit) {
            case mmHg:
                return context.getString(R.string.unit_mmHg);
            case inHg:
                return context.getString(R.string.unit_inHg);
            case hPa:
                return context.getString(R.string.unit_hPa);
            default:
                return context.getString(R.string.unit_mbar);
        }
    }

    public static String formatUnit(Context context, Precipitation unit) {
        return context.getString(unit == Precipitation.in ? R.string.unit_in : R.string.unit_mm);
    }

    /**
     * A wind speed in mph, rounded in the user's unit (WIND_SPEED_UNIT, km/h by default), with
     * the unit's label.
     */
    public static String formatWindSpeed(Context context, double mph) {
        WindSpeed unit = WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()));
        double value = unit == WindSpeed.Kmh ? convertToKmh(mph) : unit == WindSpeed.Ms ? convertToMs(mph)
                : unit == WindSpeed.Knot ? convertToKnot(mph) : unit == WindSpeed.Fts ? convertToFts(mph) : mph;
        return Math.round(value) + " " + formatUnit(context, unit);
    }

    /**
     * A pressure in hPa, in the user's unit (PRESSURE_UNIT, mbar by default), with its label.
     */
    public static String getPressureText(Context context, double hPa) {
        Pressure unit = Pressure.valueOf(SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()));
        String value = unit == Pressure.mmHg ? String.valueOf(Math.round(toMmHg(hPa)))
                : unit == Pressure.inHg ? String.format(Locale.US, "%.2f", toInHg(hPa)) : String.valueOf(Math.round(hPa));
        return value + " " + formatUnit(context, unit);
    }

    // ---- Texts ----

    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    public static String formatUvIndex(Context context, double uvIndex) {
        return uvIndex < 3 ? "Low" : uvIndex < 6 ? "Moderate" : uvIndex < 8 ? "High" : uvIndex < 11 ? "Very high" : "Extreme";
    }

    /**
     * "Rain", "Snow" or "Sleet"; forecast.io gives no type when nothing falls, which reads as rain.
     */
    public static String getPrecipTypeText(Context context, String precipType) {
        return capitalize(precipType == null ? "rain" : precipType);
    }

    public static String getWindDirection(double bearing, Context context) {
        return DIRECTIONS[(int) Math.round(bearing / 22.5) % 16];
    }

    public static String getMoonPhaseName(double moonPhase, Context context) {
        return MOON_PHASES[moonPhaseIndex(moonPhase)];
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_ICONS[moonPhaseIndex(moonPhase)];
    }

    // 0 and 1 are the new moon, 0.5 the full moon; each phase spans an eighth around its center.
    private static int moonPhaseIndex(double moonPhase) {
        return (int) Math.round(moonPhase * 8) % 8;
    }

    public static String capitalize(String text) {
        return TextUtils.isEmpty(text) ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The search form of a name: lower case, without accents, trimmed.
     */
    public static String normalizeText(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    public static boolean hasText(TextView textView) {
        return !TextUtils.isEmpty(textView.getText());
    }

    public static boolean isEmpty(TextView textView) {
        return TextUtils.isEmpty(textView.getText());
    }

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    // ---- Icons and backgrounds ----

    /**
     * The large icon for a forecast.io icon name.
     */
    public static int getWeatherIcon(String icon) {
        return getWeatherIcon("", icon, false);
    }

    /**
     * The icon for a forecast.io icon name, small or large; a summary that mentions humidity gets
     * the humidity icon.
     */
    public static int getWeatherIcon(String summary, String icon, boolean small) {
        if (summary != null && summary.contains("Humid")) {
            return R.drawable.humidity;
        }
        switch (icon == null ? "" : icon) {
            case "clear-day":
                return R.drawable.ic_uv_index;
            case "rain":
            case "sleet":
            case "snow":
                return R.drawable.ic_rain;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_low_cloud;
            default:
                return small ? R.drawable.ic_cloudy_min : R.drawable.ic_cloudy_max;
        }
    }

    public static int getPrecipIcon(String precipType) {
        return R.drawable.ic_rain;
    }

    /**
     * The page background for a forecast.io icon name, or for DEFAULT_BACKGROUND and
     * ADD_LOCATION_BACKGROUND.
     */
    public static int getBackgroundRes(String key) {
        if ("DEFAULT_BACKGROUND".equals(key)) {
            return R.drawable.bg1;
        }
        if ("ADD_LOCATION_BACKGROUND".equals(key)) {
            return R.drawable.bg_search_location;
        }
        return WidgetBackgrounds.getWidgetBackground(key);
    }

    public static void loadBackground(Context context, int drawable, ImageView imageView) {
        imageView.setImageResource(drawable);
    }

    // ---- Dates ----

    /**
     * In the device's time zone.
     */
    public static String formatDate(long timeMillis, String pattern) {
        return DateTimeFormat.forPattern(pattern).print(timeMillis);
    }

    public static String formatDate(long timeMillis, String timeZoneId, String pattern) {
        return DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.forID(timeZoneId)).print(timeMillis);
    }

    /**
     * In the user's date format and the app's language, in the device's time zone.
     */
    public static String formatDate(Context context, long timeMillis) {
        return DateTimeFormat.forPattern(getDateFormatSetting(context)).withLocale(locale(context)).print(timeMillis);
    }

    public static String formatDayDate(long timeSeconds, String timeZoneId, Context context) {
        return DateTimeFormat.forPattern("EEE, " + getDateFormatSetting(context)).withLocale(locale(context))
                .withZone(DateTimeZone.forID(timeZoneId)).print(timeSeconds * 1000L);
    }

    public static String formatDayLabel(long timeSeconds, String timeZoneId, Context context) {
        return DateTimeFormat.forPattern("EEE").withLocale(locale(context))
                .withZone(DateTimeZone.forID(timeZoneId)).print(timeSeconds * 1000L);
    }

    /**
     * The date pattern the user chose (DATE_FORMAT), else the device's.
     */
    public static String getDateFormatSetting(Context context) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        if (!pattern.isEmpty() && !pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            return pattern;
        }
        pattern = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(pattern)) {
            pattern = ((SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context)).toPattern();
        }
        return pattern;
    }

    private static Locale locale(Context context) {
        return LocaleContextWrapper.getLocale(context.getResources());
    }

    /**
     * The country's likely language as a bare code among the app's languages (key_language_support,
     * BR gives "pt"); "en" when the app offers none (or before API 24).
     */
    public static String getLanguageCodeForCountry(Context context, String countryCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "en";
        }
        String language = ULocale.addLikelySubtags(new ULocale("und", countryCode)).getLanguage();
        for (String item : context.getResources().getStringArray(R.array.key_language_support)) {
            if (item.equalsIgnoreCase(language)) {
                return item;
            }
        }
        return "en";
    }

    // ---- Widgets ----

    /**
     * Redraws every placed widget of every kind.
     */
    public static void refreshWidgets(Context context) {
        for (Class<?> provider : WIDGET_PROVIDERS) {
            new WidgetAddressCycler().sendUpdateBroadcast(context, provider);
        }
    }

    public static void notifyAddressListChanged(Context context) {
        refreshWidgets(context);
    }

    /**
     * The current location's weather is stored under one id wherever the device is, so a new
     * current place (another name, or more than 1 km away) drops it and the pages load the new
     * place's weather; a fix at the same place keeps it.
     */
    public static void handleCurrentAddressChanged(Context context) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
        if (weather != null && !isSamePlace(weather, ApplicationModules.getCurrentAddress(context))) {
            ApplicationModules.getInstants().removeWeatherData(context, "CURRENT_ADDRESS");
        }
        refreshWidgets(context);
    }

    private static boolean isSamePlace(WeatherEntity weather, Address address) {
        float[] distance = new float[1];
        Location.distanceBetween(Double.parseDouble(weather.getLatitude()), Double.parseDouble(weather.getLongitude()),
                address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng(), distance);
        return distance[0] <= 1000 && (weather.getAddressFormatted() == null || weather.getAddressFormatted().equals(address.getFormatted_address()));
    }

    /**
     * Makes the widget's hourly and daily lists load their rows again.
     */
    public static void notifyWidgetListChanged(Context context, int widgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_hourly_list);
        manager.notifyAppWidgetViewDataChanged(widgetId, R.id.widget_daily_list);
    }

    /**
     * Widgets are redrawn only while the screen is on.
     */
    public static boolean canUpdateWidgets(Context context) {
        return isScreenOn(context);
    }

    /**
     * True when some address has no stored weather, or weather older than 30 minutes.
     */
    public static boolean isDataOutdated(Context context) {
        for (Address address : ApplicationModules.getAddressList(context)) {
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
            if (weather == null || System.currentTimeMillis() - weather.getUpdatedTime() >= 30 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * A running number, one more on each call.
     */
    public static int getCurrentValue() {
        return currentValue++;
    }

    public static void openCalendarApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    public static void openAlarmApp(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    // ---- Device, permissions and screens ----

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isAppRunning(Context context, String packageName) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the draw-over-other-apps settings; the answer comes back to the activity as 1102.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 1102);
        }
    }

    public static boolean shouldStartLockScreen(Context context) {
        return PreferenceHelper.isLockScreenEnable(context) && RuntimePermissions.checkOverlayPermission(context);
    }

    public static void stopLockScreenService(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    /**
     * The setup form of SettingActivity is the app's introduction; there is no other screen to
     * open before it.
     */
    public static void openIntro(Context context) {
    }

    public static void showFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        FragmentHelper.showFragment(fragment, false, tag, fragmentManager, containerId);
    }

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static MaterialDialog createMaterialDialog(Context context) {
        return new MaterialDialog.Builder(context).content(R.string.lbl_please_wait).progress(true, 0).build();
    }

    /**
     * Sizes a dialog's content: widthPercent of the screen width, and the given height.
     */
    public static void setDialogSize(Context context, View content, int widthPercent, int height) {
        int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        content.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        content.setMinimumWidth(width);
    }

    public static String readAssetFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
