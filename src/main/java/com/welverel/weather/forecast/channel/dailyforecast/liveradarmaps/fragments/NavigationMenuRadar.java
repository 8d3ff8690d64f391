/*
 * Runs the app's side navigation drawer. It inflates the drawer layout, sends every row click to
 * one handler that reports the choice to a RadarMenuListener, and ties five toggles (lock screen,
 * daily notification, ongoing notification, weather news, dark background) to stored preferences.
 * Toggle listeners save the new state and start or stop the matching service or job, while
 * onResume and an unlock broadcast receiver re-read the preferences so the switches follow changes
 * made elsewhere. The ignoreCheckChange flag is shared by the lock screen listener, its dialog,
 * onActivityResult and the receiver, so that code which sets the toggle itself does not run the
 * listener again. The language row first finds a country code with RxJava (SIM or network first,
 * then a cached or fetched value) and then shows a language picker; a new choice restarts the main
 * activity.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BuildFlags;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AutoStartChecker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.DateFormatOptions;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.OngoingNotificationJob;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Settings;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HttpClient;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that setupViews can register this fragment on every drawer
 * row, and onClick then switches on the view id.
 */
public class NavigationMenuRadar extends WeatherFragment implements View.OnClickListener {

    /**
     * The five toggles are looked up in setupViews rather than bound by ButterKnife, so they stay
     * null until onCreateView has run.
     */
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private View rootView;
    private RadarMenuListener callback;
    private View fullVersionView;
    /**
     * Kept so that showOverlayPermissionDialog can skip building a second dialog while this one is
     * still on screen.
     */
    private MaterialDialog overlayDialog;
    /**
     * One-shot flag. Code sets it to true just before it changes the lock screen toggle itself;
     * onLockScreenToggled then clears it and returns without showing a dialog or starting the
     * service.
     */
    private boolean ignoreCheckChange = false;
    private NotificationPermission notificationChecker;
    private boolean hideRate = false;
    /**
     * Bound by ButterKnife in onCreateView and released through unbinder in onDestroyView.
     */
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    Unbinder unbinder;

    /**
     * Public no-argument constructor so the framework can recreate the fragment; settings arrive
     * through the arguments set in newInstance.
     */
    public NavigationMenuRadar() {

    }

    /**
     * The "hideRate" key must match the one read in onCreate(Bundle). When no arguments are present,
     * hideRate stays false and the Rate entry is shown.
     */
    public static NavigationMenuRadar newInstance(boolean isHideRate) {
        Bundle args = new Bundle();
        args.putBoolean("hideRate", isHideRate);
        NavigationMenuRadar fragment = new NavigationMenuRadar();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The callback may stay null; dispatchMenuItem checks for that before each use.
     */
    public void setCallback(RadarMenuListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, so that setupViews already knows whether to hide the
        // Rate row.
        if (getArguments()!=null){
            hideRate = getArguments().getBoolean("hideRate");
        }
        // setupViews and the notification toggle listeners use this helper, so it must exist
        // before the view is created.
        notificationChecker = new NotificationPermission(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container,
                false);
        // Binding has to come before setupViews, which reads the bound rlAutoStartManager.
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        try {
            // The receiver keeps the lock screen and daily toggles in step with preferences when
            // the unlock action is broadcast. If registration fails, the error is ignored and only
            // onResume refreshes the toggles.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        } catch (Exception ignored) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after setupViews has attached the listeners, so any toggle whose state differs
        // here fires its listener. The daily value is stored as the string "true" or "false",
        // matching what onDailyNotificationToggled saves.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        weatherNewsToggle.setChecked(NewsHelper.isNewsEnabled(getActivity()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",false));
    }

    /**
     * The order matters: initial checked states are set before the listeners are attached at the
     * end, so restoring them does not schedule jobs, start services or open dialogs.
     */
    public void setupViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        try {
            // If the package lookup fails, the version text view keeps whatever the layout gave
            // it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            String appVersionName = getResources().getString(R.string.app_version) + " " + version;
            tvVersion.setText(appVersionName);
        } catch (Exception e) {

        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llRate = rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSetting = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguages = rootView.findViewById(R.id.ll_languages_settings);
        View ivAutoStartDescription = rootView.findViewById(R.id.iv_auto_start_description);
        // The auto start row, the radar row and the dark background row are always hidden here,
        // even though their click handlers are still registered.
        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) {
            llRate.setVisibility(View.GONE);
        }
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSetting.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguages.setOnClickListener(this);
        ivAutoStartDescription.setOnClickListener(this);
        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);
        // The Settings object is read back using Gson type information; a missing value falls back
        // to a new Settings with its default field values.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null) {
            settings = new Settings();
        }
        // KEY_REMEMBER chooses where the three initial states come from: the separate preferences
        // when it is "true", otherwise the Settings object. Any other stored text parses as false.
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // When system notifications are off, the daily toggle is made unclickable. The ongoing
        // state set here is only provisional, because the branch below sets it again.
        if (!notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        } else {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        }
        if (isRemember) {

            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {

            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }


        // The listeners are attached last; from here on, every setChecked call, including those in
        // onResume and the unlock receiver, runs them.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenToggled(buttonView, isChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNotificationToggled(buttonView, isChecked));
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onOngoingNotificationToggled(buttonView, isChecked));
        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onWeatherNewsToggled(buttonView, isChecked));
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDarkBackgroundToggled(buttonView, isChecked));
        hideFullVersionView();
    }

    /**
     * Turning the toggle off asks for confirmation instead of stopping at once. Turning it on
     * needs the overlay permission; without it, the permission screen is requested and the result
     * is handled in onActivityResult, while nothing is saved yet.
     */
    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        // Clearing the flag here means exactly one change made by code is skipped.
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }

        if (!isChecked) {
            showStopLockScreenDialog();
        } else {

            if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            } else {
                WeatherFormatter.requestOverlayPermission(getActivity());
            }
        }
    }

    /**
     * The daily key is saved as a string, unlike the boolean used for the ongoing and lock screen
     * keys. When notifications are blocked, the toggle keeps its new state on screen but nothing
     * is scheduled or saved.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {

                NotificationAlarms.scheduleDailyNotifications(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {

                NotificationAlarms.cancelDailyNotificationJobs(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }

        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG
            ).show();
        }

    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {

                // The ongoing job is scheduled only if it is not already scheduled, while the
                // service is started every time the toggle turns on.
                if (!WeatherFormatter.isOngoingJobScheduled(getContext())) {

                    OngoingNotificationJob.scheduleOngoing();
                }
                NotificationAlarms.startOngoingService(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {

                NotificationAlarms.cancelOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Turning on enables news at once and then asks for the overlay permission if it is missing;
     * turning off goes through a confirmation dialog. The stored-state check in each branch makes
     * calls that set the toggle to the state already stored do nothing.
     */
    private void onWeatherNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!NewsHelper.isNewsEnabled(getActivity())) {
                NewsHelper.setNewsEnabled(getActivity(), true);

                if (!RuntimePermissions.checkOverlayPermission(getActivity()))
                    showOverlayPermissionDialog();
            }
        } else {
            if (NewsHelper.isNewsEnabled(getActivity())) {
                showTurnOffWeatherNewsDialog();
            }
        }
    }
    /**
     * The preference is written before the event is posted and the widgets are refreshed, so
     * anything reacting to either sees the new value.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked){
        if(isChecked) {
            SharedPreference.setBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        else{
            SharedPreference.setBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherFormatter.refreshWidgets(getContext());
    }
    /**
     * Returns early when news is off, when the permission is already granted, or when this dialog
     * is already showing, so repeated calls show at most one dialog.
     */
    public void showOverlayPermissionDialog() {
        if (!NewsHelper.isNewsEnabled(getActivity()) || RuntimePermissions.checkOverlayPermission(getActivity())) {
            return;
        }
        if (overlayDialog != null && overlayDialog.isShowing()) {
            return;
        }
        overlayDialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .positiveText(R.string.lbl_grant)
                .onPositive((dialog, whichButton) -> {
                    RuntimePermissions.requestOverlayPermission(getActivity());
                }).build();
        overlayDialog.show();
    }

    /**
     * The toggle is put back on first, so it only ends up off if the user confirms. Because news
     * is still enabled at this point, that setChecked re-enters onWeatherNewsToggled, which does
     * nothing. Note that the negative button turns news off and the positive button keeps it.
     */
    public void showTurnOffWeatherNewsDialog() {
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, whichButton) -> {
                    // The preference is cleared before the toggle changes, so the re-entered
                    // listener finds news disabled and opens no second dialog.
                    NewsHelper.setNewsEnabled(getActivity(), false);
                    weatherNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep).build().show();
    }

    /**
     * Called at the end of setupViews; when BuildFlags.FLAG_FIRST is false the full version row
     * keeps its layout visibility.
     */
    public void hideFullVersionView() {
        if (BuildFlags.FLAG_FIRST) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the toggle listener and by onActivityResult; both save KEY_LOCK_SCREEN as true
     * before calling it.
     */
    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG
        ).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons always runs: Turn off stops the
     * service and saves false, and Keep switches the toggle back on.
     */
    private void showStopLockScreenDialog() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@android.support.annotation.NonNull MaterialDialog dialog, @android.support.annotation.NonNull DialogAction which) {
                        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
                        getActivity().stopService(intent);
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The flag is set first so that switching the toggle back on does not run
                        // onLockScreenToggled again, which would save true and start the service a
                        // second time.
                        ignoreCheckChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the overlay permission request made for the lock screen
        if (requestCode == 1102) {
            // On denial the flag is set before unchecking, so the listener does not open the stop
            // dialog. On a grant the toggle is already checked from the user's tap, so only the
            // preference and the service remain to be handled.
            if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                ignoreCheckChange = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            }

        }
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws, for example after a failed
        // registration in onCreateView(LayoutInflater, ...).
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every registered row lands here. Rows handled inside the drawer first notify the
        // callback with null, while Home, Location and Radar pass their MenuAction for the
        // listener to act on.
        switch (v.getId()) {
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            // The drawer container also has this listener; its clicks are consumed with no action.
            case R.id.llNavigation:
                break;
            case R.id.llHome:
                dispatchMenuItem(DateFormatOptions.MenuAction.HOME);
                break;

            case R.id.llShare:
                dispatchMenuItem(null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llRate:
                dispatchMenuItem(null);
                AppLinks.openAppListing(getActivity());
                break;

            case R.id.llMoreApp:
                dispatchMenuItem(null);
                AppLinks.openMoreApps(getActivity());
                break;


            case R.id.llLocation:
                dispatchMenuItem(DateFormatOptions.MenuAction.MANAGER_LOCATION);
                break;

            case R.id.ll_get_full_version:
                dispatchMenuItem(null);
                AppLinks.openAppListing(getActivity());
                break;

            case R.id.llWeatherRadar:
                dispatchMenuItem(DateFormatOptions.MenuAction.WEATHER_FORECAST);
                break;

            case R.id.ll_unit_settings:
                dispatchMenuItem(null);
                showUnitSettingsDialog();
                break;

            case R.id.ll_report_problem:
                dispatchMenuItem(null);
                AppLinks.sendProblemReport(getContext());
                break;
            case R.id.ll_weather_widgets:
                dispatchMenuItem(null);
                Intent intent = new Intent(getContext(), AppWidgetsGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_languages_settings:
                dispatchMenuItem(null);
                detectCountryAndShowLanguages();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; the bound auto start views must
        // not be used after this.
        unbinder.unbind();
    }
    /**
     * A null menuAction still reaches the listener, which tells it a row was chosen that the
     * drawer handles by itself.
     */
    private void dispatchMenuItem(DateFormatOptions.MenuAction menuAction) {
        if (callback != null) {
            callback.onMenuItemSelected(menuAction);
        }
    }

    /**
     * Removes any fragment already tagged "dialog", adds the transaction to the back stack, and
     * shows the unit settings dialog after 500 ms. DialogFragment.show commits the prepared
     * transaction.
     */
    private void showUnitSettingsDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("dialog");
        // The Handler is created on the thread running onClick, which is the main thread, so the
        // delayed show runs there too.
        new Handler().postDelayed(() -> {
            showDialogFragment(ft);
        }, 500);
    }

    private static void showDialogFragment(FragmentTransaction ft) {
        UnitSettingsDialogFragment df = UnitSettingsDialogFragment.newInstance();
        df.show(ft, "dialog");
    }

    public interface RadarMenuListener {
        void onMenuItemSelected(DateFormatOptions.MenuAction menuAction);
    }

    private void showLanguageDialog(String code) {
        // Entries are named with each locale's own display name. English is kept out of the sorted
        // part because it is always inserted near the top. For example, with keys en, fr and de
        // and country language fr, the list becomes Auto, English, the French name, then the
        // German and French names in sorted order.
        String[] locales = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> list = new ArrayList<>();

        String defaultName = getContext().getString(R.string.lbl_auto);
        // found becomes true only if this country language is one of the supported keys.
        String countryLanguage = WeatherFormatter.getLanguageCodeForCountry(getContext(), code);

        // The final list order is: Auto, English, the country's language when it is supported and
        // not English, then the other languages sorted. The country's language therefore also
        // appears a second time in the sorted part.
        boolean found = false;
        for (String key : locales) {
            // A key like lang-COUNTRY becomes a two-part Locale. defaultName becomes the display
            // name of the currently set language, and stays the Auto label when no key matches.
            String[] splitKey = key.split("-");
            Locale locale;
            if (splitKey.length > 1) {
                locale = new Locale(splitKey[0], splitKey[1]);
            } else {
                locale = new Locale(key);
            }
            if (key.equalsIgnoreCase(LocaleContextWrapper.getLanguage(getContext()))) {
                // defaultName is not capitalised, but the matching loop below compares without
                // case, so it still matches the capitalised list entries.
                defaultName = locale.getDisplayName(locale);
            }
            if (!(key.equalsIgnoreCase("en"))) {
                if (key.equalsIgnoreCase(countryLanguage))
                    found = true;
                list.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
            }

        }
        Collections.sort(list);

        // Inserted at index 0 first, then moved to index 2 by the two inserts that follow.
        if (!countryLanguage.equalsIgnoreCase("en") && found) {
            list.add(0, WeatherFormatter.capitalize(new Locale(countryLanguage).getDisplayName(new Locale(countryLanguage))));
        }
        list.add(0, WeatherFormatter.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        list.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));
        // Stays 0, which selects Auto, when no entry matches the current language.
        int index = 0;
        // The first match wins. With Auto at 0 and English at 1, a current setting equal to the
        // country's language is found at 2 before its duplicate in the sorted part.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(defaultName)) {
                index = i;
                break;
            }
        }

        // A final copy is needed because the lambda below captures it.
        int finalDefault = index;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(list)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) -> {
                    return true;
                })
                .positiveText(R.string.Done)
                .onPositive((dialogInterface, i) -> {
                    // Choosing the entry that was already selected does nothing. Index 0 saves
                    // "auto"; any other entry is mapped back to a key by comparing its name with
                    // each key's display name, and the first match wins, so both copies of the
                    // country language lead to the same key. If no key matches, nothing is saved
                    // and there is no restart.
                    if (dialogInterface.getSelectedIndex() != finalDefault) {
                        if (dialogInterface.getSelectedIndex() == 0) {
                            LocaleContextWrapper.setLanguage(getContext(), "auto");
                            showRestartPrompt();
                        } else {
                            String selectedName = list.get(dialogInterface.getSelectedIndex());
                            for (String key : locales) {
                                String[] splitKey = key.split("-");
                                Locale locale;
                                if (splitKey.length > 1) {
                                    locale = new Locale(splitKey[0], splitKey[1]);
                                } else {
                                    locale = new Locale(key);
                                }
                                if (selectedName.equalsIgnoreCase(locale.getDisplayName(locale))) {
                                    LocaleContextWrapper.setLanguage(getContext(), key);
                                    showRestartPrompt();
                                    break;
                                }
                            }

                        }
                    }

                }).show();
    }

    private void showRestartPrompt() {
        // The notice cannot be cancelled and stays for 3 seconds before restartApp dismisses it.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> {
            restartApp(dialog);
        }, 3000);
    }

    /**
     * Restarts the ongoing service if its toggle is on and refreshes the widgets before
     * relaunching MainActivity. NEW_TASK together with CLEAR_TASK clears the existing task before
     * the new activity starts.
     */
    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        if (ongoingNotificationToggle.isChecked())
            NotificationAlarms.startOngoingService(getContext());
        WeatherFormatter.refreshWidgets(getContext());
        Intent i = new Intent(getContext(), MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(i);
    }

    // refreshes the toggles when the lock screen is unlocked
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag covers the lock screen toggle only, and is cleared in case that toggle did
            // not change. Changing the daily toggle here runs onDailyNotificationToggled, which
            // schedules or cancels jobs.
            ignoreCheckChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            ignoreCheckChange = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    /**
     * Filter predicate for detectCountryAndShowLanguages that drops null and empty codes.
     */
    private static boolean isNotEmpty(String code) {
        return !TextUtils.isEmpty(code);
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is not kept.
     */
    @SuppressLint("CheckResult")
    void detectCountryAndShowLanguages() {
        // concat subscribes to the IP source only after the SIM source completes without giving a
        // non-empty code, and first stops at the first code that passes the filter, or gives "US"
        // when both sources finish empty. For example, a SIM reporting "fr" gives "fr" without any
        // network request. The lookups run on the io scheduler and the dialog opens on the main
        // thread.
        Observable.concat(createSimCountryObservable(), createCountryCodeByIpObservable())
                .filter(NavigationMenuRadar::isNotEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected,
                        this::onCountryDetectionFailed);
    }

    private void onCountryDetected(String code) {
        showLanguageDialog(code);
    }

    /**
     * Any error in the chain falls back to the same default country as an empty result.
     */
    private void onCountryDetectionFailed(Throwable e) {
        showLanguageDialog("US");
    }

    public Observable<String> createCountryCodeByIpObservable() {
        return Observable.create(this::emitCountryCodeByIp);
    }

    /**
     * A cached code is passed on as stored. A fetched non-empty code is cached and then passed on
     * in lower case, while an empty response emits an empty string that the filter drops. Every
     * path ends with onComplete, which concat needs in order to finish.
     */
    private void emitCountryCodeByIp(ObservableEmitter e) {
        try {
            String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                e.onNext(countryCode);
            } else {
                String countryCodeResponse = null;
                try {
                    HttpClient httpClient = new HttpClient();
                    // The address of the lookup service can be overridden with the
                    // country.code.url system property.
                    countryCodeResponse = httpClient.get(System.getProperty("country.code.url", "http://gsp1.apple.com/pep/gcc"));
                    if (countryCodeResponse != null && !countryCodeResponse.isEmpty()) {
                        countryCode = countryCodeResponse;
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCode);
                    }
                    // A null response throws here. The inner catch swallows it, so no code is
                    // passed for this source, and only e.onComplete() follows.
                    e.onNext(countryCodeResponse.toLowerCase());
                } catch (Exception ignored) {

                }

            }
        } catch (Exception ex) {
            // A failure outside the inner try, such as reading the cache, emits an empty code that
            // the filter discards.
            e.onNext("");
        }
        e.onComplete();
    }

    private Observable<String> createSimCountryObservable() {
        return Observable.create(this::emitSimCountry);
    }

    /**
     * Uses the SIM's two-letter ISO code first; otherwise, except on CDMA phones, it uses the
     * network's. Codes of any other length are not emitted, so the source just completes.
     * Lower-casing with Locale.US keeps the result the same whatever the device locale.
     */
    private void emitSimCountry(ObservableEmitter e) {

        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                e.onNext(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    e.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }

        } catch (Exception ignored) {
            // Errors such as a missing telephony service emit an empty code, which the filter
            // drops so the IP source is tried.
            e.onNext("");
        }
        e.onComplete();
    }

    /**
     * ButterKnife click binding for the auto start row, which setupViews hides.
     */
    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        AutoStartChecker.showAutoStartDialog(getContext(),null);
    }
    /**
     * Opened from the info icon through onClick; it only shows text and an OK button.
     */
    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build().show();
    }
}
