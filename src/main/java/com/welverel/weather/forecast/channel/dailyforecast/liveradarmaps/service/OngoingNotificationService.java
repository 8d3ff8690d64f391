/*
 * Keeps one ongoing notification, id 1122, showing the time, the first saved address and its
 * current temperature. Each queued job calls refreshWeather, which draws cached weather at once
 * and either stops after a short delay or requests fresh weather. Results arrive through onSuccess
 * or the error callbacks, which redraw the notification. The volatile refreshing flag is shared
 * between the job thread and the handler and network callbacks: it holds onHandleWork open and
 * picks between the static refresh button and the animated one.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.Currently;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {

    /**
     * Reset to null at the start of every refreshWeather, then read again by onSuccess to choose
     * the cache key for the fetched weather.
     */
    private Address address = new Address();
    private WeatherEntity weatherEntity;
    private String formattedAddress;
    private volatile boolean refreshing = false;
    /**
     * Built when the service is constructed, so the posted tasks run on that thread's looper
     * rather than on the job's work thread.
     */
    private Handler handler = new Handler();

    /**
     * JobIntentService needs the same job id, here 121, on every enqueue for this class.
     */
    public static void enqueueNotificationUpdate(Context context, Intent work) {
        enqueueWork(context, OngoingNotificationService.class, 121, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // refreshWeather only starts the work, and the results come back through handler posts and
        // callbacks. The loop keeps this job open until stopRefreshing, onSuccess or an
        // error callback clears the volatile flag. If refreshWeather never sets the flag (no
        // address, or no location), the job returns at once.
        refreshWeather();
        // The loop spins without sleeping, and nothing in this class bounds how long it waits.
        while (refreshing) {
            //do nothing!
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping here makes resource lookups through this service, such as getString for the
        // channel name, use the wrapped locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void refreshWeather() {
        try {
            // Cleared first, so a failed or empty lookup cannot leave the previous run's address
            // in place.
            address = null;
            final List<Address> addresses = ApplicationModules.getAddressList(this);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
            if (address == null) {
                // With no saved address the notification is removed and refreshing stays false, so
                // onHandleWork returns at once.
                NotificationManagerCompat.from(this).cancel(1122);
                return;
            }
            // An address without geometry or location falls through and does nothing, leaving
            // refreshing false.
            if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                formattedAddress = address.getFormatted_address();
                final double lat = address.getGeometry().getLocation().getLat();
                final double lng = address.getGeometry().getLocation().getLng();
                weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));

                // Set before the first updateNotification so that it draws the animated refresh
                // view instead of the button.
                refreshing = true;
                if (weatherEntity != null) {
                    updateNotification();
                    final long currentTime = System.currentTimeMillis();
                    // Cached data younger than 900000 ms (15 minutes) is reused. For example, data
                    // updated 10 minutes ago gives 600000, so no request is sent and the flag is
                    // cleared after 1.5 s.
                    if ((currentTime - weatherEntity.getUpdatedTime()) < 900000L) {
                        DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                        handler.postDelayed(this::stopRefreshing, 1500);
                        return;
                    }
                } else
                    updateNotification();

                handler.post(() -> requestWeather(lat, lng));
            }
        } catch (Exception e) {
            // Clearing the flag here lets the onHandleWork loop end even when the failure happened
            // after refreshing was set.
            e.printStackTrace();
            refreshing = false;
            updateNotification();
            stopSelf();
        }
    }

    /**
     * Clears the flag before redrawing, so the redraw shows the static refresh button.
     */
    private void stopRefreshing() {
        refreshing = false;
        updateNotification();

        this.stopSelf();
    }

    private void requestWeather(double lat, double lng) {
        // The request type NOTIFI_TEMP_WEATHER is what onSuccess checks for before it parses the
        // response.
        new HourlyWeatherLoader(RequestType.NOTIFI_TEMP_WEATHER, this).requestWeather(lat, lng, -1);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {

        // When the user setting is off, any shown notification is cancelled and no refresh state
        // is drawn.
        if (!WeatherFormatter.isOngoingNotificationEnabled(this)) {
            NotificationManagerCompat.from(this).cancel(1122);
            return;
        }

        Context context = LocaleContextWrapper.wrap(this);

        Notification.Builder notificationBuilder = new Notification.Builder(this);
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);

        String time24Hour = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
        notificationView.setTextViewText(R.id.tv_time_system, is12HourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time24Hour);
        notificationView.setTextViewText(R.id.tv_address_name, formattedAddress);

        int icon, temperature;
        String temperatureText;

        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // The setting is stored as a string, so anything other than "true" (ignoring case),
            // including a missing value, means Celsius.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));

            if (isFahrenheit) {
                // The raw temperature is shown as Fahrenheit without conversion, while the Celsius
                // branch converts it. A reading of 72.6 rounds to 73.
                temperature = (int) Math.round(currently.getTemperature());
                temperatureText = temperature + "\u00B0F" + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), context) + ")";

                // The number passed with setSmallIcon is the icon level, and negative readings are
                // moved above the positive range. For example, -5°F becomes 140 - (-5) = 145.
                if (temperature >= -130 && temperature <= -1) {
                    temperature = 140 - temperature;
                }
            } else {
                temperature = (int) Math.round(WeatherFormatter.toCelsius(currently.getTemperature()));
                temperatureText = temperature + "\u00B0C" + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), context) + ")";

                // The same remapping applies for Celsius with base 60: -5°C becomes level 65, and
                // -60 becomes 120.
                if (temperature >= -60 && temperature <= -1) {
                    temperature = 60 - temperature;
                }
            }

            if (isFahrenheit) {
                notificationBuilder.setSmallIcon(R.drawable.temp_image_f, temperature);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.temp_image_c, temperature);
            }

            icon = WeatherFormatter.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);

            notificationView.setTextViewText(R.id.tv_temperature, temperatureText);
            notificationView.setImageViewResource(R.id.iv_large_weather, icon);
        } else {
            // With no weather, placeholder text and a cloudy icon are shown, and no level is set
            // on the small icon.
            notificationView.setTextViewText(R.id.tv_temperature, "--");
            notificationView.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
            notificationBuilder.setSmallIcon(R.drawable.ic_cloudy_min);
        }

        Intent settingsIntent = new Intent(this, SettingActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Tapping the notification body opens the settings screen. FLAG_UPDATE_CURRENT replaces
        // the extras of any matching pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        Intent clockIntent = new Intent(this, ClockReceiver.class);
        clockIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
        // The refresh button sends REFRESH_ONGOING_NOTIFICATION to ClockReceiver instead of
        // calling this service directly.
        notificationView.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, clockIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // AutoCancel
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContent(notificationView);
        // Ongoing
        notificationBuilder.setOngoing(true);

        if (refreshing) {
            notificationView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
            notificationView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
        } else {
            notificationView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
            notificationView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        assert notificationManager != null;

        // Notifications on Android O and later must have a channel. Creating a channel with an id
        // that already exists only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("weather_ongoing_notification", getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
            notificationBuilder.setChannelId("weather_ongoing_notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = notificationBuilder.build();
        // Plain assignment replaces every flag bit the builder set with FLAG_NO_CLEAR alone.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1122, notification);
    }

    public boolean is12HourFormat() {
        // Same string-stored boolean pattern as the Fahrenheit setting: a missing value gives
        // 24-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
        // Cleared for every request type, so the redraw below shows the static refresh button and
        // the onHandleWork loop ends.
        refreshing = false;
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weatherEntity = WeatherFormatter.parseWeather(response);
            // The notification is redrawn even when parsing returns null, which switches it to the
            // "--" placeholder.
            updateNotification();
            if (weatherEntity != null) {
                // Stamping the time here is what lets the next refreshWeather reuse this entry for
                // 15 minutes.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The flag stays set for one more second, so the job and the spinner last until
        // resetAndUpdate runs.
        handler.postDelayed(this::resetAndUpdate, 1000);
    }

    private void resetAndUpdate() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {
        // Same delayed reset as the Volley error path, for errors reported through
        // WeatherCallback.
        handler.postDelayed(this::resetAndUpdateAfterError, 1000);
    }

    private void resetAndUpdateAfterError() {
        refreshing = false;
        updateNotification();
    }
}
