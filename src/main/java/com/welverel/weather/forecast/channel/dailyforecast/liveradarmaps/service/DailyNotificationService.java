/*
 * Runs as a JobIntentService, so onHandleWork executes on a background thread, and the intent
 * extras drive a once-per-date-and-hour check before any work. Times come from formatDate, which
 * uses Joda-Time rather than UtilsLib. Weather flows from loadWeather (pick the address, show the
 * cache, maybe fetch) to requestWeather on the handler's looper, and back through onSuccess. The
 * address, formattedAddress and weatherEntity fields carry state between those calls.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Same daily-notification flow as AlarmService, entered through onHandleWork(Intent); both share the flag
 * key, channel id and notification id 1100.
 */
public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Constructed with the service, so it is tied to the looper of the constructing thread;
     * posting to it moves the network request off the onHandleWork thread.
     */
    private Handler handler = new Handler();
    /**
     * Reset to null on each load and read again in onSuccess, so a response is saved under the
     * address chosen by the latest load.
     */
    private Address address = new Address();
    private String formattedAddress;
    private String notificationFlag;
    private WeatherEntity weatherEntity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");
        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int currentMinute = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinute);
            // The flag is the date as dd/MM/yyyy, a space and the scheduled hour, so repeated
            // deliveries for one hour on one day yield the same string.
            notificationFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
            // Passes only during minutes 0 to 5 of the scheduled hour. With hour 18, a run at
            // 18:05 continues, while one at 18:06 or 17:59 returns without effect.
            if (hour == currentHour) {
                if (currentMinute <= 5) {
                    String currentFlag = SharedPreference.getString(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG", "");
                    if (!currentFlag.equals(notificationFlag)) {
                        // Writing the flag before loadWeather marks the slot as used even when no
                        // address is found or the fetch fails later, so a retry in the same window
                        // is skipped.
                        SharedPreference.setString(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG", notificationFlag);
                        loadWeather();
                    }
                }
            }
        }
    }

    /**
     * Formats an epoch-millisecond instant with a Joda pattern in the default time zone. "HH"
     * gives 00 to 23 and "mm" gives 00 to 59, which Integer.parseInt reads as 0 to 23 and 0 to 59.
     */
    private String formatDate(long date, String pattern) {
        DateTimeFormatter fmt;
        fmt = DateTimeFormat.forPattern(pattern);
        fmt.withLocale(Locale.ENGLISH);
        return fmt.print(date);
    }

    private void showNotification() {
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // °C by default. The Fahrenheit setting shows the raw temperature rounded, so
            // toCelsius must map raw values to Celsius.
            String temperature = Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "°C (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            // Boolean.parseBoolean is true only for the text "true" in any case, so a missing or
            // different value keeps the Celsius text.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                temperature = Math.round(currently.getTemperature()) + "°F (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            }
            int icon = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A tap opens MainActivity in a new task with the activities above it cleared.
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this
            // intent before making this one.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperature)
                    .setColor(Color.WHITE)
                    .setSmallIcon(icon);
            // Notification channels exist from Android O onward. The channel is created on each
            // call, and re-creating an existing id keeps the importance already set on the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.txt_notification);
                NotificationChannel notificationChannel = new NotificationChannel("weather_daily_notification", channelName, NotificationManager.IMPORTANCE_HIGH);
                mBuilder.setChannelId("weather_daily_notification");
                assert mNotificationManager != null;
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            assert mNotificationManager != null;
            // Id 1100 makes each new daily notification replace the last one, and is the id
            // loadWeather cancels when no address is available.
            mNotificationManager.notify(1100, notification);
        }
    }

    private void loadWeather() {
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new com.google.gson.reflect.TypeToken<Address>() {
        }.getType();
        address = null;
        // The address is the stored KEY_OBJECT_ADDRESS object when KEY_CURRENT_LOCATION is on.
        // Otherwise it is the first saved address, or null if the list is null or empty.
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();
            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, addressId);
            // Shown before any fetch so cached weather appears immediately; with no cache,
            // showNotification does nothing.
            showNotification();
            // The cache lifetime is 15 * 60 * 1000 = 900000 ms. Data 14 minutes old is used as is,
            // while data 16 minutes old or absent leads to a fetch, but only when the network is
            // connected.
            if (weatherEntity != null && (System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else {
                if (UtilsLib.isNetworkConnect(this))
                    handler.post(() -> requestWeather(latitude, longitude));
            }
        }
    }

    private void requestWeather(double lat, double lon) {
        HourlyWeatherLoader weatherLoader = new HourlyWeatherLoader(RequestType.NOTIFI_WEATHER, this);
        weatherLoader.requestWeather(lat, lon, 0L);
    }

    /**
     * Only NOTIFI_WEATHER responses count. They replace the shown weather, take the current time
     * as their updated time so a load within the next 15 minutes reuses them, and are saved under
     * the current address id. A null parse shows and saves nothing.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherEntity = WeatherFormatter.parseWeather(response);
            showNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    String addressId = ApplicationModules.getAddressId(address);
                    ApplicationModules.getInstants().saveWeatherData(this, addressId, weatherEntity);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

    /**
     * Errors are dropped, and whatever notification was shown from the cache stays.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
