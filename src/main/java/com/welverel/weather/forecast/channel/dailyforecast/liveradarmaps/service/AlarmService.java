/*
 * Builds a once-a-day weather notification for a chosen hour, delivered as an intent carrying
 * HOUR_OF_DAY. onHandleIntent accepts it only within the first five minutes of that hour, and only
 * once per date and hour, tracked by a flag string in shared preferences. loadWeather picks the
 * address and shows a notification at once from cached weather. When the cache is missing or older
 * than 15 minutes and the network is up, it posts a fetch; onSuccess then parses, re-shows and
 * caches the fresh data. Fields carry the address, title and weather between these steps.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import android.app.IntentService;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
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

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Set to null at the start of each loadWeather, then read in onSuccess to store the fetched
     * weather under that address's id.
     */
    private Address address = new Address();
    private static String notificationChannelId = "weather_daily_notification";
    private String formattedAddress;
    private WeatherEntity weatherEntity;
    /**
     * Bound to the looper of the thread that constructed this service, so requestWeather runs
     * there and not on the onHandleIntent worker thread.
     */
    private Handler handler = new Handler();
    private String notificationFlag;
    private static int notificationImportance = NotificationManager.IMPORTANCE_HIGH;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
                int hour = intent.getExtras().getInt("HOUR_OF_DAY");
                int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
                int currentMinute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
                DebugLog.loge("hour: " + hour);
                DebugLog.loge("currentHour: " + currentHour);
                DebugLog.loge("currentMinutes: " + currentMinute);
                // The flag is the current date as dd/MM/yyyy, a space and the scheduled hour, so
                // two deliveries for the same hour on one day produce equal flags.
                notificationFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
                // Example with hour 7: a delivery at 07:03 matches the hour and 3 <= 5, so it
                // proceeds if today's flag is not stored yet. A delivery at 07:06 or 08:00 does
                // nothing, and a repeat at 07:04 finds the stored flag equal and stops.
                if (hour == currentHour) {
                    if (currentMinute <= 5) {
                        String currentFlag = SharedPreference.getString(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG", "");
                        if (!currentFlag.equals(notificationFlag)) {
                            // The flag is saved before loading, so a load that finds no address or
                            // whose request fails still counts as today's notification for that
                            // hour.
                            SharedPreference.setString(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.DAILY_NOTIFICATION_FLAG", notificationFlag);
                            loadWeather();
                        }
                    }
                }
            }
        }
    }

    private void showNotification() {
        Intent intentMain = new Intent(this, MainActivity.class);
        intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // Celsius is the default text. A KEY_FAHRENHEIT_TEMPERATURE string that
            // Boolean.parseBoolean reads as true (case-insensitive "true") replaces it with the
            // raw temperature, rounded and marked °F.
            String temperature = Math.round(WeatherFormatter.toCelsius(currently.getTemperature())) + "°C (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                temperature = Math.round(currently.getTemperature()) + "°F (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            }
            int icon = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
            // MainActivity intent before creating a new one. A tap opens MainActivity in a new
            // task with the activities above it cleared.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperature)
                    .setColor(Color.WHITE)
                    .setSmallIcon(icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = getString(R.string.txt_notification);
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, channelName, notificationImportance);
                mBuilder.setChannelId(notificationChannelId);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            Notification notification = mBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // The fixed id 1100 makes each daily notification replace the previous one, and lets
            // loadWeather cancel it by the same id.
            mNotificationManager.notify(1100, notification);
        }
    }

    private void loadWeather() {
        // With KEY_CURRENT_LOCATION on, the address is the stored KEY_OBJECT_ADDRESS object.
        // Otherwise it is the first entry of the saved address list, or null when that list is
        // null or empty.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }
        // No address clears any earlier daily notification. An address without geometry or
        // location keeps that notification and does nothing else.
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            final double latitude = address.getGeometry().getLocation().getLat();
            final double longitude = address.getGeometry().getLocation().getLng();

            String addressId = ApplicationModules.getAddressId(address);
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, addressId);
            showNotification();
            // 15 * 60 * 1000 is 900000 ms: weather updated 10 minutes ago is kept, while weather
            // 20 minutes old, or none at all, triggers a fetch if the network is connected.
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
     * Handles only NOTIFI_WEATHER results. The parsed weather is shown, stamped with the current
     * time so the 15-minute check in loadWeather accepts it, and saved under the address id. A
     * null parse leaves the notification as it was.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String key) {
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weatherEntity = WeatherFormatter.parseWeather(response);
            showNotification();
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null){
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    String addressId = ApplicationModules.getAddressId(address);
                    ApplicationModules.getInstants().saveWeatherData(this, addressId, weatherEntity);
                }
            }
        }
    }

    /**
     * Volley and request errors are ignored, leaving any notification already shown from cached
     * data.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
