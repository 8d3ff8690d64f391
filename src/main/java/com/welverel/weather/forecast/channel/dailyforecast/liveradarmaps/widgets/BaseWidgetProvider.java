/*
 * Base class for the app's home-screen weather widget providers; subclasses supply the row count,
 * the layout, the provider class and the per-widget drawing. It stores the widget's reported
 * maximum height per row count in SharedPreference, and three size checks compare that height
 * against fixed cut-offs. It builds click PendingIntents that broadcast back to the concrete
 * provider, and onReceive routes them to address cycling, manual refresh, hourly and daily list
 * paging, or the calendar and alarm shortcuts. onUpdate loads the time format and temperature unit
 * into fields before calling updateWidget for each id, so subclasses and the empty views read
 * those fields already set. The formatting helpers (date header, wind speed, icon, background,
 * timezone offset, staleness refresh) are for subclasses to use while drawing.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.SettingActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.custom.BlurDrawable;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AutoStartChecker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WidgetBackgrounds;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.WindSpeed;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.WidgetService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentDailyService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    /**
     * Created lazily in onReceive on the first custom action broadcast; it moves a widget to the
     * next or previous saved address.
     */
    protected WidgetAddressCycler navigator;
    /**
     * Defaults until updateFormatSettings runs in onUpdate; it is set to "F" or "C".
     */
    protected String temperatureUnit = "C";
    /**
     * Read by the empty views to choose "hh:mm a" or "HH:mm"; any value other than "12h" gives the
     * 24-hour pattern.
     */
    protected String timeFormat = "12h";
    /**
     * Set in onUpdate to the size of the saved address list before any widget is drawn.
     */
    protected int addressCount = 0;

    /**
     * Runs when the first widget of this provider is placed; posts the auto-start event on
     * EventBus only if AutoStartChecker asks for it.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartChecker.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    /**
     * Runs when the last widget of this provider is removed, and makes the same auto-start check
     * as onEnabled.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartChecker.shouldShowEnableAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The wrapped context is reassigned so the preference writes and refreshWidgets below use
        // it.
        context = LocaleContextWrapper.wrap(context);
        // OPTION_APPWIDGET_MAX_HEIGHT is in dp; the cast unboxes the Integer stored in the bundle.
        int maxHeight = (Integer) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        // Each row count writes its own preference key, so providers of different sizes keep
        // separate heights. The large-resolution cut-offs match hasRowHeightThreshold; for
        // example, a two-row widget at 230 dp stores 230 under the two-row key and sets large
        // resolution to true, since 230 >= 224. A row count outside 1 to 4 stores nothing, but the
        // widgets are still refreshed.
        if (getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if (maxHeight >= 100)
                WidgetStateStore.setLargeResolution(context, true);
            else
                WidgetStateStore.setLargeResolution(context, false);
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if (maxHeight >= 224)
                WidgetStateStore.setLargeResolution(context, true);
            else
                WidgetStateStore.setLargeResolution(context, false);
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if (maxHeight >= 345)
                WidgetStateStore.setLargeResolution(context, true);
            else
                WidgetStateStore.setLargeResolution(context, false);
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468)
                WidgetStateStore.setLargeResolution(context, true);
            else
                WidgetStateStore.setLargeResolution(context, false);
        }
        // Redraws the widgets so the layouts can use the new size tier.
        WeatherFormatter.refreshWidgets(context);
        DebugLog.loge("\n---------------\nRow: " + getRowCount() + "\nmaxHeight: " + maxHeight + "\n---------------");
    }

    /**
     * check row exceed height threshold or not
     */
    protected boolean hasMinimumRowHeight(Context context) {
        // Lowest of three size tiers (89, 198, 308, 417 dp for 1 to 4 rows). The stored default of
        // 1 makes every tier false until a resize has been recorded. For one and two rows, a
        // device whose model string starts with the listed prefix passes whatever its stored
        // height.
        String device = Build.MODEL;
        // Example: a one-row widget stored at 95 dp passes this tier but fails
        // hasRowHeightThreshold (100) and hasExtendedRowHeight (125).
        if (getRowCount() == 1) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (mMaxHeight >= 89 || device.startsWith("SM-G950F"))
                return true;
            else return false;
        } else if (getRowCount() == 2) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (mMaxHeight >= 198 || device.startsWith("SM-G950F"))
                return true;
            else return false;
        } else if (getRowCount() == 3) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (mMaxHeight >= 308)
                return true;
            else return false;
        } else if (getRowCount() == 4) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (mMaxHeight >= 417)
                return true;
            else return false;
        }
        // Reached only when getRowCount returns something other than 1 to 4.
        return false;
    }

    /**
     * check row exceed height threshold or not
     */
    protected boolean hasRowHeightThreshold(Context context) {
        // Middle tier. Its cut-offs (100, 224, 345, 468 dp) are the same ones
        // onAppWidgetOptionsChanged uses for the large-resolution flag, so both agree on the last
        // stored height.
        if (getRowCount() == 1) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (mMaxHeight >= 100)
                return true;
            else return false;
        } else if (getRowCount() == 2) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (mMaxHeight >= 224)
                return true;
            else return false;
        } else if (getRowCount() == 3) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (mMaxHeight >= 345)
                return true;
            else return false;
        } else if (getRowCount() == 4) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (mMaxHeight >= 468)
                return true;
            else return false;
        }
        return false;
    }

    /**
     * check row exceed height threshold or not
     */
    protected boolean hasExtendedRowHeight(Context context) {
        // Highest tier (125, 270, 415, 560 dp). For example, a three-row widget stored at 420 dp
        // passes all three tiers, because 420 is at least 308, 345 and 415.
        if (getRowCount() == 1) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1);
            if (mMaxHeight >= 125)
                return true;
            else return false;
        } else if (getRowCount() == 2) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1);
            if (mMaxHeight >= 270)
                return true;
            else return false;
        } else if (getRowCount() == 3) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1);
            if (mMaxHeight >= 415)
                return true;
            else return false;
        } else if (getRowCount() == 4) {
            int mMaxHeight = SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1);
            if (mMaxHeight >= 560)
                return true;
            else return false;
        }
        return false;
    }

    /**
     * Compares the device-local weekday abbreviation with the date text formatted in the given
     * zone. When the zone's text does not start with that weekday, for example local "Mon" against
     * zone text starting with "Tue", the result becomes "Mon, " followed by the zone text.
     */
    protected String formatDateHeader(Context context, String timezoneId) {
        StringBuilder dateHeader = new StringBuilder();
        String defaultDate = WeatherFormatter.formatDate(System.currentTimeMillis(), "EEE");
        String timeZoneDate = DateFormatter.formatDateInTimeZone(context, System.currentTimeMillis(), timezoneId);
        if (!timeZoneDate.startsWith(defaultDate)) {
            dateHeader.append(defaultDate).append(", ");
        }
        dateHeader.append(timeZoneDate);
        // trim drops leading or trailing spaces from the formatted text.
        return dateHeader.toString().trim();
    }

    /**
     * The unit comes from the WIND_SPEED_UNIT preference, which defaults to km/h. Each known unit
     * converts the input through WeatherFormatter, rounds it to a whole number with Math.round and
     * appends that unit's label.
     */
    protected String formatWindSpeed(Context context, double windSpeedInKPH) {
        StringBuilder windSpeed = new StringBuilder();
        String speedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (speedUnit.equals(WindSpeed.Kmh.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.convertToKmh(windSpeedInKPH))))
                    .append(" ")
                    .append(context.getString(R.string.distance_km));
        } else if (speedUnit.equals(WindSpeed.Ms.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.convertToMs(windSpeedInKPH))))
                    .append(" ")
                    .append(context.getString(R.string.distance_ms));
        } else if (speedUnit.equals(WindSpeed.Knot.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.convertToKnot(windSpeedInKPH))))
                    .append(" ")
                    .append(context.getString(R.string.distance_knot));
        } else if (speedUnit.equals(WindSpeed.Fts.toString())) {
            windSpeed.append(String.valueOf(Math.round(WeatherFormatter.convertToFts(windSpeedInKPH))))
                    .append(" ")
                    .append(context.getString(R.string.distance_fts));
        } else {
            // Any stored unit not matched above ends here and appends the rounded input as given,
            // e.g. 12.6 becomes "13" followed by the mi label.
            windSpeed.append(String.valueOf(Math.round(windSpeedInKPH)))
                    .append(" ")
                    .append(context.getString(R.string.distance_mi));
        }
        return windSpeed.toString().trim();
    }

    /**
     * weatherType must not be null, since contains is called on it; the match is case-sensitive.
     */
    protected int getIconResource(String weatherType, String icon) {
        int weatherResource = WeatherFormatter.getWeatherIcon(icon);
        // Any type containing "Humid" replaces the icon mapping's result with the humidity
        // drawable.
        if (weatherType.contains("Humid")) {
            weatherResource = R.drawable.humidity;
        }
        return weatherResource;
    }

    protected void refreshIfStale(Context context, Address address, WeatherEntity weather) {
        // Any null argument skips the check without error.
        if (context == null || address == null || weather == null) {
            return;
        }
        String addressId = ApplicationModules.getAddressId(address);
        // A refresh is requested only when all three hold: the state store reports an update due
        // for this address, the network is connected, and the data is at least 30 minutes old.
        boolean dataStale = false;
        if (WidgetStateStore.isUpdateDue(addressId)) {
            if (UtilsLib.isNetworkConnect(context)) {
                // abs makes an update time in the future count by its distance too; for example,
                // data updated 40 minutes ago is 2,400,000 ms old, which is over the limit and
                // triggers requestWidgetRefresh.
                long weatherAgeMillis = Math.abs(System.currentTimeMillis() - weather.getUpdatedTime());
                dataStale = weatherAgeMillis >= 1800000L; // 30 minutes
            }
        }
        if (dataStale) {
            requestWidgetRefresh(context, address);
        }
    }

    protected int getBackgroundResource(Context context, String weatherType) {
        // The empty views pass "" as the weather type.
        int resource = WidgetBackgrounds.getWidgetBackground(weatherType);
        // When the dark-background preference is on, it overrides the weather-based background for
        // every weather type.
        if (SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            resource = R.drawable.dark_widget_bg;
        }
        return resource;
    }

    /**
     * Returns an offset in milliseconds. The weather's offset is parsed as hours, so "5.5" gives
     * 5.5 * 3,600,000 = 19,800,000. If the chosen zone is in daylight time right now, raw offset
     * plus DST savings replaces it. The chosen zone is the device zone for the current-location
     * address, otherwise the weather's timezone id.
     */
    protected int getTimeZoneOffset(Address mDefaultAddress, WeatherEntity mWeatherEntity) {
        try {
            int offset = (int) (Float.parseFloat(mWeatherEntity.getOffset()) * 60 * 60 * 1000);
            if (mDefaultAddress.isCurrentAddress) {
                int timeZoneOffSet = TimeZone.getDefault().getRawOffset();
                if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffSet += TimeZone.getDefault().getDSTSavings();
                    if (offset != timeZoneOffSet) {
                        offset = timeZoneOffSet;
                    }
                }
            } else {
                // An unknown id makes TimeZone return GMT, which has no daylight time, so the
                // parsed offset is kept.
                TimeZone mTimeZone = TimeZone.getTimeZone(mWeatherEntity.getTimezone());
                int timeZoneOffSet = mTimeZone.getRawOffset();
                if (mTimeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    timeZoneOffSet += mTimeZone.getDSTSavings();
                    if (offset != timeZoneOffSet) {
                        offset = timeZoneOffSet;
                    }
                }
            }
            return offset;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // When updates are not allowed, this returns before super.onUpdate as well.
        if (!WeatherFormatter.canUpdateWidgets(context))
            return;
        context = LocaleContextWrapper.wrap(context);
        // This and updateFormatSettings run before the loop, so every updateWidget call sees the
        // current address count and formats.
        addressCount = ApplicationModules.getAddressList(context).size();

        updateFormatSettings(context);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is wrapped on its own, so one that throws does not stop the rest from
            // updating.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    protected void bindClickIntents(Context context, RemoteViews remoteViews, int appWidgetId, Address mDefaultAddress) {
        // These three action strings have no dot before WIDGET, while the hourly and daily ones
        // have one; each must match the string onReceive compares against, character for
        // character.
        PendingIntent pendingNext = createBroadcastIntent(context, appWidgetId, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_NEXT");
        PendingIntent pendingPrevious = createBroadcastIntent(context, appWidgetId, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_PREVIOUS");
        PendingIntent pendingRefresh = createBroadcastIntent(context, appWidgetId, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH");
        // Uses widget id 11 and the action "fake". onReceive matches no branch for it, so tapping
        // the refresh animation does nothing.
        PendingIntent fakePendingIntent = createBroadcastIntent(context, 11, "fake");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, pendingNext);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPrevious);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefresh);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, fakePendingIntent);

        // The lists merge their item click intents into these templates, and onReceive then pages
        // the hourly or daily list.
        PendingIntent pendingHourlyTemplate = createBroadcastIntent(context, appWidgetId,
                "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_HOURLY_NEXT");
        PendingIntent pendingDailyTemplate = createBroadcastIntent(context, appWidgetId,
                "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_DAILY_NEXT");
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, pendingHourlyTemplate);
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, pendingDailyTemplate);
        bindDateAndHourClicks(context, remoteViews, appWidgetId);

		// The action holds the widget id, so each widget gets its own PendingIntent, since Intent
		// equality compares the action but not the extras. mDefaultAddress must not be null.
		Intent clickIntent = new Intent(context, SettingActivity.class);
		clickIntent.setAction(String.valueOf(appWidgetId));
		clickIntent.putExtra("KEY_LOCATION_WIDGET", mDefaultAddress.getFormatted_address());
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
				PendingIntent.FLAG_UPDATE_CURRENT, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		// The settings icon opens MainActivity with the OPEN_WIDGET_SETTINGS extra.
		Intent clickSettingIntent = new Intent(context, MainActivity.class);
		clickSettingIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
		clickSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context,
				PendingIntent.FLAG_UPDATE_CURRENT, clickSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        //WIDGET_SETTING
        if (WidgetSettings.isSettingsButtonEnabled(context)) {
            // The icon is shown or hidden according to the user's widget setting, so its click
            // intent can be bound either way.
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Date and time taps go to onReceive, which decides between the system app and the settings
     * screen.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent pendingDateClick = createBroadcastIntent(context, appWidgetId,
                "WIDGET_OPEN_CALENDAR");
        PendingIntent pendingHourClick = createBroadcastIntent(context, appWidgetId,
                "WIDGET_OPEN_ALARM");
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, pendingDateClick);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, pendingHourClick);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super comes first so the standard widget broadcasts still reach onUpdate, onEnabled,
        // onDisabled and onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        if (intent == null) {
            return;
        }
        // The action is read from the extra rather than intent.getAction(), because
        // createBroadcastIntent appends the widget id to the intent action. widgetId stays -1 when
        // the extra is missing.
        String action = "";
        int widgetId = -1;
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION"))
                action = extras.getString("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION", "");
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + action);
                if (navigator == null)
                    navigator = new WidgetAddressCycler();

                // The checks are separate ifs, but the action strings differ, so at most one
                // branch runs for each broadcast.
                if (action.equals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_NEXT")) {
                    navigator.showNextAddress(context, widgetId, getProviderClass());
                }

                if (action.equals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_PREVIOUS")) {
                    navigator.showPreviousAddress(context, widgetId, getProviderClass());
                }

                if (action.equals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH")) {
                    // The address id is read from the widget's stored mapping and its update time
                    // is cleared before the lookup.
                    String id = WidgetStateStore.getWidgetAddressId(context, widgetId);
                    WidgetStateStore.clearUpdateTime(id);
                    DebugLog.loge("address_id: " + id);

                    Address mDefaultAddress = ApplicationModules.getAddressByName(context, id);
                    // If no saved address matches the id, the tap does nothing further. Otherwise
                    // the mapping is rewritten, a refresh is queued and the refresh icon is
                    // swapped.
                    if (mDefaultAddress != null) {
                        WidgetStateStore.setWidgetAddress(widgetId, ApplicationModules.getAddressId(mDefaultAddress));
                        requestWidgetRefresh(context, mDefaultAddress);
                        updateRefreshState(context, widgetId);
                    }
                }

                if (action.equals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_HOURLY_NEXT")) {
                    // This marks the widget in hourlyNextWidgetIds and then tells its list to
                    // reload.
                    WidgetStateStore.hourlyNextWidgetIds.add(String.valueOf(widgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, widgetId);
                }

                // Works like the hourly branch: the widget id is added to dailyNextWidgetIds
                // before its list is told to reload.
                if (action.equals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.WIDGET_DAILY_NEXT")) {
                    WidgetStateStore.dailyNextWidgetIds.add(String.valueOf(widgetId));
                    WeatherFormatter.notifyWidgetListChanged(context, widgetId);
                }

                // When the calendar shortcut is turned off, a tap on the date opens this widget's
                // settings instead.
                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    if (WidgetSettings.isCalendarShortcutEnabled(context)) {
                        WeatherFormatter.openCalendarApp(context);
                    } else {
                        openSettingsActivity(context, widgetId);
                    }
                }

                // When the alarm shortcut is turned off, a tap on the time opens this widget's
                // settings instead.
                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetSettings.isAlarmShortcutEnabled(context)) {
                        WeatherFormatter.openAlarmApp(context);
                    } else {
                        openSettingsActivity(context, widgetId);
                    }
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context. Here the
     * location extra holds the stored address id, and any failure to start is only printed.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try {
            String addressId = WidgetStateStore.getWidgetAddressId(context, appWidgetId);
            Intent intent = new Intent(context, SettingActivity.class);
            intent.setAction(String.valueOf(appWidgetId));
            intent.putExtra("KEY_LOCATION_WIDGET", addressId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placeholder view for a widget with no location: it shows the current date in the device
     * zone, the time in the cached format, and a background for an empty weather type. The date
     * and time taps are bound; next, previous and refresh are not.
     */
    public RemoteViews buildEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);

        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));

        if (timeFormat.equals("12h"))
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        bindDateAndHourClicks(context, remoteViews, appWidgetId);
        // The whole widget opens SettingActivity with the widget id as an extra; the action is the
        // id so each widget's PendingIntent stays distinct.
        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    /**
     * Transparent placeholder; unlike buildEmptyView it sets no background image and binds the
     * full click set.
     */
    public RemoteViews buildTransparentEmptyView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);

        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDateHeader(context, TimeZone.getDefault().getID()));

        if (timeFormat.equals("12h"))
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        else
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));

        bindDateAndHourClicks(context, remoteViews, appWidgetId);
        // bindClickIntents reads the default address's formatted address, so
        // WidgetSettings.getDefaultAddress must not return null here.
        bindClickIntents(context, remoteViews, appWidgetId, WidgetSettings.getDefaultAddress(context));
        // Set after bindClickIntents; RemoteViews applies its actions in order, so this intent,
        // with the widget id extra, is the one that stays on rl_widget.
        Intent clickIntent = new Intent(context, SettingActivity.class);
        clickIntent.setAction(String.valueOf(appWidgetId));
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, PendingIntent.getActivity(context,
                PendingIntent.FLAG_UPDATE_CURRENT, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        // The data URI is built from the intent itself so intents for different widget ids differ
        // in data, not only in extras. Otherwise the system would treat them as equal and share
        // one list factory across widgets.
        Intent dailyIntent = new Intent(context, WidgetTransparentDailyService.class);
        dailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        dailyIntent.setData(Uri.parse(dailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, dailyIntent);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        // The hourly list is bound the same way as the daily one, through its own service.
        Intent hourlyIntent = new Intent(context, WidgetHourlyService.class);
        hourlyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        hourlyIntent.setData(Uri.parse(hourlyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, hourlyIntent);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Draws a blurred dark background with the given alpha (0..1) into the widget.
     */
    protected void setBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float alpha) {
        // Both gradient ends use the same color, so the drawable is solid dark. An alpha of 0.4
        // becomes Math.round(102.0) = 102 out of 255.
        try {
            Drawable mDrawable = createGradient(context, R.color.dark, R.color.dark);
            mDrawable.setAlpha(Math.round(alpha * 255));
            Bitmap output = BlurDrawable.toBitmap(mDrawable);

            // The blur is drawn onto the same bitmap it was built from, so output holds the
            // blurred result when it is set on the view. Only a missing resource is caught.
            Canvas canvas = new Canvas(output);
            BlurDrawable blurDrawable = new BlurDrawable(output);
            blurDrawable.setBlurRadius(50.0F);
            blurDrawable.draw(canvas);

            remoteViews.setImageViewBitmap(R.id.iv_background_widget, output);
        } catch (Resources.NotFoundException e) {
            DebugLog.loge(e);
        }
    }

    private GradientDrawable createGradient(Context context, int colorStart, int colorEnd) {
        // Turns the two color resource ids into color ints for the gradient.
        int colors[] = {ContextCompat.getColor(context, colorStart),
                ContextCompat.getColor(context, colorEnd)};
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    /**
     * Reads the time format and temperature unit from the app settings.
     */
    protected void updateFormatSettings(Context context) {
        // These fields are read later by the empty views and by subclasses during updateWidget.
        if (WeatherFormatter.is12HourFormat(context))
            timeFormat = "12h";
        else
            timeFormat = "24h";
        if (WeatherFormatter.isFahrenheit(context))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";
    }

    protected PendingIntent createBroadcastIntent(Context context, int widgetId, String action) {
        // Targets the concrete subclass, so the broadcast returns to the provider that built it.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_ACTION", action);
        // Request code 0 is shared by all calls, so appending the widget id to the action keeps
        // each action and widget pair distinct. For example, next for widget 42 becomes
        // "...WIDGET_NEXT42", and FLAG_UPDATE_CURRENT reuses that intent with fresh extras.
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Queues work on WidgetService with the refresh marker and the address id; any failure is
     * logged and not rethrown.
     */
    protected void requestWidgetRefresh(Context context, Address mDefaultAddress) {
        try {
            String addressId = ApplicationModules.getAddressId(mDefaultAddress);
            DebugLog.loge("");
            Intent intentService = new Intent(context, WidgetService.class);
            intentService.putExtra("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH",
                    "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsWIDGET_REFRESH");
            intentService.putExtra("ADDRESS_ID", addressId);
            WidgetService.enqueueWidgetUpdate(context, intentService);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    protected void updateRefreshState(Context context, int widgetId) {
        // A partial update changes only these two visibilities and leaves the widget's other views
        // as they are. getLayoutResource must contain both refresh views.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutResource(context));
        // While the state store holds an address for the widget, the refresh icon is replaced by
        // its animation; otherwise the plain icon shows.
        if (WidgetStateStore.hasWidgetAddress(widgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
    }

    /**
     * Called once per widget id from onUpdate after the format fields are set; anything it throws
     * is caught there.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Selects the height preference key and cut-offs; values other than 1 to 4 make all three size
     * checks false.
     */
    public abstract int getRowCount();

    /**
     * Layout used by updateRefreshState for partial updates.
     */
    public abstract int getLayoutResource(Context context);

    /**
     * Passed to the address cycler when the next or previous address is shown.
     */
    public abstract Class getProviderClass();
}
