/*
 * First-run settings screen. onCreate finishes a duplicate launcher start, runs one-time news
 * setup and starts a background country lookup. It then either forwards to MainActivity, when
 * settings were saved before, or opens the intro and builds the form. Each toggle writes straight
 * into a Settings object, and tapping Done saves it together with separate keys, then schedules or
 * cancels the three daily alarms and the 30-minute ongoing alarm when notifications are enabled,
 * and opens MainActivity. Each resume runs a location lookup whose onSuccess turns on Fahrenheit
 * for codes in CountryCodes.specialCountryCodes.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.CountryCodes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatOptions;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Settings;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.WindSpeed;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.CurrentLocationFetcher;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HttpClient;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.AlarmService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.receiver.AlarmOngoingNotification;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.DailyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.HourlyWeatherEvents;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private ToggleButton temperatureToggle, timeFormatToggle;
    private ToggleButton lockToggle;
    private View windSpeedLayout;
    private TextView windSpeedText;
    /**
     * Holds the form's current choices, filled by the toggle listeners, detectTimeFormat and
     * onSuccess, and saved as a whole under KEY_SETTINGS on Done.
     */
    private Settings settings = new Settings();
    private NotificationPermission permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a launcher start lands on a task that already has an activity below this one, this
        // screen finishes at once instead of stacking a second copy on that task.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_setting);

        AppLinks.appPath = "";
        // The flag defaults to true and is saved as false right after, so NewsHelper.setup runs
        // only on the first launch.
        if (PreferenceHelper.getBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", true)) {
            NewsHelper.setup(getActivityContext());
            PreferenceHelper.saveBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", false);
        }
        // Started before the redirect check, so the lookup runs even when this screen forwards to
        // MainActivity straight away.
        loadCountryCode();

        // A true result means MainActivity has been started and finish called, so no view is
        // bound. A false result means the intro has been opened and the form is built below.
        if (redirectIfRemembered()) {
            return;
        }
        permissionHelper = new NotificationPermission(getActivityContext());
        TextView tvDone = findViewById(R.id.tvDone);
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);
        lockToggle = findViewById(R.id.tgLock_settings);
        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);
        ToggleButton dailyNotification = findViewById(R.id.tgNotifi_settings);
        ToggleButton ongoingNotification = findViewById(R.id.tg_notifi_second_settings);

        // Must follow the findViewById calls, since detectTimeFormat checks timeFormatToggle; a
        // null field would throw inside its try and only be logged.
        detectTimeFormat();
        detectDateFormat();

        // Shows the stored wind unit, with Kmh as the default when none is saved yet.
        windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(),
                WindSpeed.valueOf(SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning the lock option on asks for overlay permission when it is missing. For
                // request code 1102, onActivityResult unchecks this toggle if permission is still
                // not granted, and this listener then writes false back.
                if (isChecked) {
                    // Check for the runtime permission
                    if (!RuntimePermissions.checkOverlayPermission(SettingActivity.this)) {
                        WeatherFormatter.requestOverlayPermission(SettingActivity.this);
                    }
                }
                settings.isLockScreen = isChecked;
            }
        });

        dailyNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });

        ongoingNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // Without notification permission both notification toggles stop reacting to taps, so the
        // user can't change those settings here.
        if (permissionHelper.areNotificationsEnabled()) {
            dailyNotification.setClickable(true);
            ongoingNotification.setClickable(true);
        } else {
            dailyNotification.setClickable(false);
            ongoingNotification.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });
        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                // Saving the string "true" makes redirectIfRemembered forward straight to
                // MainActivity on later launches.
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", true + "", getInstance());
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());
                // The time and temperature choices are also stored as the strings "true" or
                // "false", next to the full object kept under KEY_SETTINGS.
                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, getInstance());
                PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + settings.isTemperatureF, getInstance());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "" + settings.isDailyNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());

                // The two alarm groups each check notification permission on their own, so with
                // notifications off the same toast is shown twice.
                if (permissionHelper.areNotificationsEnabled()) {
                    if (settings.isDailyNotification)
                        scheduleDailyNotifications();
                    else
                        cancelDailyNotifications();
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                if (permissionHelper.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification)
                        startOngoingNotification();
                    else
                        cancelOngoingNotification();
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                HourlyWeatherEvents.logEvent();
                CurrentWeatherEvents.logEvent();
                DailyWeatherEvents.logEvent();
                finish();
            }
        });

    }

    /**
     * set country code by IP from Apple api
     */
    @SuppressLint("CheckResult")
    public void loadCountryCode() {
        // The request runs on an io thread and its value reaches consumeResult on the main thread,
        // where nothing is done with it. The only lasting effect is the country code stored inside
        // requestCountryCode.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            requestCountryCode(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            consumeResult(o);
        });
    }

    private static void consumeResult(Object object) {

    }

    private void requestCountryCode(ObservableEmitter e) {
        try {
            HttpClient httpClient = new HttpClient();
            // The system property country.code.url, when set, replaces the default lookup address.
            String countryCode = httpClient.get(System.getProperty("country.code.url", "http://gsp1.apple.com/pep/gcc"));
            // Only a non-empty response is stored, and it is stored as received, not lowercased.
            if (countryCode != null && !countryCode.isEmpty())
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
            // A null response throws here and lands in the catch. Either way the stream gets
            // exactly one value, the lowercased code or an empty string, and then completes.
            e.onNext(countryCode.toLowerCase());
        } catch (Exception ex) {
            e.onNext("");
        }
        e.onComplete();
    }

    /**
     * set time format from device setting
     */
    public void detectTimeFormat() {
        try {
            java.text.DateFormat sdf = DateFormat.getTimeFormat(getApplicationContext());
            String defaultTimeFormat = sdf.format(System.currentTimeMillis()).trim();

            // A time formatted with a space, such as "2:30 PM", is taken as 12-hour. A time like
            // "14:30" leaves the flag and toggle as they were, so this code never switches to
            // 24-hour.
            if (defaultTimeFormat.contains(" ")) {
                settings.isTimeFormat12 = true;
                // Checking the toggle also fires its listener, which sets the same flag.
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + defaultTimeFormat);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * detect date format from the user settings
     */

    public void detectDateFormat() {
        try {
            // Reads the date pattern the user chose in system settings; when none is set, the
            // locale's medium date format is used.
            String dateConfiguration = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            java.text.DateFormat sdf;
            if (TextUtils.isEmpty(dateConfiguration)) {
                sdf = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                sdf = new SimpleDateFormat(dateConfiguration);
            }
            String currentTime = sdf.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);
            // Formats the current time with each known pattern and stores the first pattern whose
            // output equals the device's output. If none matches, DATE_FORMAT is left unchanged.
            for (int i = 0; i < DateFormatOptions.DATE_FORMATS.length; i++) {
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), DateFormatOptions.DATE_FORMATS[i]);
                if (time.trim().equals(currentTime)) {
                    SharedPreference.setString(this, "DATE_FORMAT", DateFormatOptions.DATE_FORMATS[i]);
                    DebugLog.loge("Date pattern: " + DateFormatOptions.DATE_FORMATS[i]);
                    return;
                }
            }

        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showWindSpeedDialog() {

        final List<String> list = WindSpeed.getList(getActivityContext());
        String selectedWindUnit = SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int selectedIndex = 0;
        // Finds the stored unit's position in WindSpeed.values(); if nothing matches, the dialog
        // preselects item 0.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (selectedWindUnit.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(list)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
                    // Returning true lets the dialog accept the tapped item.
                    onWindSpeedSelected(dialog, view, which, text);
                    return true;
                })
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Maps the dialog position to a unit in the fixed order Mph, Kmh, Ms, Knot, Fts, saves that
     * unit's string and updates the label. Any other position changes nothing and still returns
     * true.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherFormatter.formatUnit(getActivityContext(), WindSpeed.Fts));
        }
        return true;
    }

    public boolean redirectIfRemembered() {
        // redirect to the main screen if the settings were already saved
        boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        // parseBoolean gives false for a missing value or anything other than "true", so a fresh
        // install goes to the intro.
        if (remember) {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity. NO_ANIMATION and
            // the zero transition below make the switch show no animation.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            if (getIntent().getExtras() != null) {
                // A start that carries a widget location passes it on, and KEY_HAS_WIDGET marks
                // the start as coming from a widget.
                if (getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                    i.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                    i.putExtra("KEY_HAS_WIDGET", true);
                }
            }

            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherFormatter.openIntro(getActivityContext());
        }
        return remember;
    }

    @Override
    public void onSuccess(RequestType requestType, String content, String tag) {
        super.onSuccess(requestType, content, tag);

        // Only IP-location replies containing a country_code key are parsed. Any parse failure, or
        // a null model, ends in the empty catch.
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && content.contains("country_code")) {
            String countryCode = "";
            try {
                Gson gson = new Gson();
                JsonObject element = gson.fromJson(content, JsonObject.class);
                LocationNetwork locationModel = gson.fromJson(element, new TypeToken<LocationNetwork>() {
                }.getType());
                countryCode = locationModel.country_code;


                // A country code listed in specialCountryCodes switches the form to Fahrenheit,
                // and checking the toggle fires its listener too. The user can still switch it
                // back before Done.
                for (int i = 0; i < CountryCodes.specialCountryCodes.length; i++) {
                    if (CountryCodes.specialCountryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                for (int i = 0; i < CountryCodes.countryCodes.length; i++) {
                    if (CountryCodes.countryCodes[i].equals(countryCode)) {
                        break;
                    }
                }

            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with this activity as the callback, so a matching country turns
        // Fahrenheit on again each time the screen returns, even after the user switched it off.
        new CurrentLocationFetcher(this).fetch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void startOngoingNotification() {
        Intent alarmIntent = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager manager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Request code 102 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so only one
        // 30-minute repeat exists. It first fires now.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivityContext(), 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Set repeating 30 minutes
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 30 * 60 * 1000L, pendingIntent);
    }

    private void cancelOngoingNotification() {
        Intent alarmIntent = new Intent(getActivityContext(), AlarmOngoingNotification.class);
        AlarmManager manager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Uses the same broadcast Intent and request code 102 as startOngoingNotification (and
        // NotificationAlarms.cancelAlarmNotification) so that the cancel matches that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivityContext(), 102, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
    }

    /**
     * Schedules three alarms, with request codes 111, 112 and 113 at hours 6, 12 and 18;
     * cancelDailyNotifications relies on the same codes.
     */
    private void scheduleDailyNotifications() {
        // 6am
        scheduleDailyAlarm(111, 6, 0, 0);

        // 12md
        scheduleDailyAlarm(112, 12, 0, 0);

        // 6pm
        scheduleDailyAlarm(113, 18, 0, 0);

    }

    private void scheduleDailyAlarm(int requestId, int hour, int min, int sec) {
        Intent myIntent = new Intent(getActivityContext(), AlarmService.class);
        // The hour travels as an extra to AlarmService. PendingIntent matching ignores extras, so
        // the cancel intents, which have no extra, still match.
        myIntent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT drops any pending intent that has this request code, so saving again
        // replaces the alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(this, requestId, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The time of day is replaced; a time already past today starts tomorrow. For example, at
        // 14:00 the 6 o'clock alarm starts from tomorrow's 06:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        // Repeats every INTERVAL_DAY from that start, and RTC_WAKEUP wakes the device at that
        // wall-clock time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    private void cancelDailyNotifications() {
        Intent myIntent = new Intent(this, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivityContext().getSystemService(Context.ALARM_SERVICE);
        // Rebuilds a matching service PendingIntent for each of the three request codes, and
        // cancel uses it to remove that scheduled alarm.
        alarmManager.cancel(PendingIntent.getService(this, 111, myIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 112, myIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(this, 113, myIntent, PendingIntent.FLAG_CANCEL_CURRENT));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1102 the lock toggle is unchecked when overlay permission is still
        // missing, which also clears settings.isLockScreen through its listener.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                lockToggle.setChecked(false);
            }
        }

        // Calling super afterwards still passes the result on to attached fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        super.finishOnce();
        finish();
    }
}
