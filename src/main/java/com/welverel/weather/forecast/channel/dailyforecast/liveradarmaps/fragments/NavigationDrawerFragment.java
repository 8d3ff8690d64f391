/*
 * Builds the navigation drawer's content: menu rows that close the drawer and open screens, links
 * or dialogs, plus toggles for lock screen, daily notifications, ongoing notification, weather
 * news and dark background. Each toggle saves its state in preferences and starts or stops the
 * matching service or job. setupViews, run from onCreateView, attaches the toggle listeners.
 * onResume and the unlock broadcast copy stored values back into the toggles, raising
 * ignoreChanges so the lock screen listener does not act on those updates. The host must be a
 * MainActivity implementing NavigationDrawerCallbacks, and must call setUp so the static drawer
 * fields are filled. The language row resolves a country code through RxJava before showing a
 * picker whose choice relaunches MainActivity.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.jobs.OngoingNotificationJob;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HttpClient;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listener.WeatherListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, WeatherListener {

    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    /**
     * Hidden in setupViews, shown by showAutoStartManager and hidden again by
     * updateAutoStartManager. Both methods check for null because the field is only filled between
     * bind and unbind.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Static and shared by every instance, filled only by setUp; closeDrawer and selectItem check
     * it for null because setUp may not have run yet.
     */
    public static DrawerLayout drawerLayout;
    public static View fragmentContainer;
    /**
     * Loaded from default shared preferences in onCreate and set to true the first time the drawer
     * is opened.
     */
    private boolean userLearnedDrawer;


    /**
     * Inflated in onCreateView; setupViews looks up every view through it, so setupViews must run
     * after inflation.
     */
    private View rootView;
    /**
     * All five toggles are assigned in setupViews; onResume and unlockReceiver dereference them
     * without checks and rely on the view being created first.
     */
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;

    /**
     * Hidden by hideFullVersionIfPurchased when BuildFlags.FLAG_FIRST is set.
     */
    private View fullVersionLayout;

    /**
     * Restored from the saved state in onCreate and written back in onSaveInstanceState;
     * selectItem overwrites it with the chosen position.
     */
    private int selectedPosition = 1;
    /**
     * Receives onLockScreenChanged(..., "LOCK_SETTINGS") from both lock screen paths. It must be
     * set before the lock toggle is used.
     */
    private WeatherListener weatherListener;
    /**
     * Created in onCreate; decides whether the daily and ongoing toggles act, or only show a
     * toast.
     */
    private NotificationPermission notificationChecker;
    /**
     * The cast throws ClassCastException if the host is not a MainActivity. The same reference is
     * used to unregister the receiver in onDestroy.
     */
    private MainActivity mainActivity;
    /**
     * Starts true and is cleared by markListenersReady one second after setupViews. Until then the
     * ongoing toggle's listener returns early.
     */
    private boolean initialSetupPending = true;
    /**
     * One-shot guard for the lock screen listener: onLockScreenToggled clears it when it swallows
     * a change. Code that raises it around setChecked also clears it afterwards, because
     * setChecked fires no listener when the state does not change.
     */
    private boolean ignoreChanges = false;

    /**
     * Set in onAttach and cleared in onDetach; selectItem forwards only while it is non-null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Static, created in setUp; onOptionsItemSelected dereferences it, so setUp must run before
     * any menu item is handled.
     */
    private static android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned in setupViews; setRateVisibility ignores calls made before then.
     */
    private LinearLayout rateLayout;

    Unbinder unbinder;


    /**
     * Holds the source tag passed to the most recent onLockScreenChanged call.
     */
    private String lastSource;


    /**
     * Re-reads the lock screen and daily notification settings, both parsed from stored strings,
     * whenever the unlock action is broadcast.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the lock screen toggle is updated so that update is not taken
            // as a user tap, and cleared after it in case the toggle did not change.
            ignoreChanges = true;
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            ignoreChanges = false;
            // No guard surrounds this call. If the state changes, onDailyNotificationToggled runs
            // and schedules or cancels the daily jobs to match the stored value.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };


    /**
     * Must be called before either lock screen path runs, since both call onLockScreenChanged on
     * this listener.
     */
    public void setWeatherListener(WeatherListener listener) {
        weatherListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        ignoreChanges = true;

        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        weatherNewsToggle.setChecked(NewsHelper.isNewsEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));

        ignoreChanges = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a context, so it is built here rather than at field initialisation.
        notificationChecker = new NotificationPermission(getContext());

        // Read once per creation. The drawer's onDrawerOpened writes the same key the first time
        // the drawer opens.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity = ((MainActivity) getActivity());
        // Registered on the activity, so onDestroy() must unregister from the same activity.
        mainActivity.registerReceiver(unlockReceiver,
                new IntentFilter("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));

        setHasOptionsMenu(true);
        // Delivers Event posts to onMessageEvent until onDestroy unregisters; registering twice on
        // the same object would throw, so this stays in onCreate only.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Mirrors the two registrations made in onCreate, so each is undone once per fragment
        // instance.
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        //Need to update this when the weather news status changed
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            // This subscriber is registered in onCreate(Bundle), but weatherNewsToggle is assigned only
            // in setupViews, so an event can arrive while it is still null.
            if (weatherNewsToggle != null) {
                // If the state changes, onWeatherNewsToggled runs with the value NewsHelper
                // already reports. Its checks make it do nothing: checked while enabled, or
                // unchecked while disabled, both skip every branch.
                weatherNewsToggle.setChecked(NewsHelper.isNewsEnabled(getContext()));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the selected position for onCreate to read back.
        super.onSaveInstanceState(outState);
        // Read back in onCreate(Bundle) under the same key.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        setHasOptionsMenu(true);
        setupViews();
        mainActivity.setWeatherListener(this);
        return rootView;
    }

    @SuppressLint("ObsoleteSdkInt")
    public void setupViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // Any failure in the package lookup is swallowed, leaving the version label as laid out.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = getResources().getString(R.string.app_version);
            tvVersion.setText(version + " " + pInfo.versionName);
        } catch (Exception ignored) {

        }

        LinearLayout locationLayout = rootView.findViewById(R.id.llNavigation);
        LinearLayout homeLayout = rootView.findViewById(R.id.llHome);
        LinearLayout shareLayout = rootView.findViewById(R.id.llShare);
        LinearLayout reportProblemLayout = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout moreAppLayout = rootView.findViewById(R.id.llMoreApp);
        LinearLayout settingsLayout = rootView.findViewById(R.id.llLocation);
        LinearLayout getFullVersionLayout = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout weatherRadarLayout = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout weatherWidgetsLayout = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout unitSettingsLayout = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout languageSettingsLayout = rootView.findViewById(R.id.ll_languages_settings);

        rateLayout = rootView.findViewById(R.id.llRate);

        // The dark background row is hidden, although its toggle is still looked up and wired
        // below.
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);
        // Starts hidden; only showAutoStartManager makes it visible.
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);

        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);

        // The radar row is removed below API 21.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            weatherRadarLayout.setVisibility(View.GONE);
        }

        settingsLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        reportProblemLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        getFullVersionLayout.setOnClickListener(this);
        weatherRadarLayout.setOnClickListener(this);
        weatherWidgetsLayout.setOnClickListener(this);
        unitSettingsLayout.setOnClickListener(this);
        languageSettingsLayout.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // Clickability of the daily toggle follows the system notification setting. The ongoing
        // toggle's checked state set here is overwritten a few lines below.
        if (notificationChecker.areNotificationsEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // These three reads set the real starting states; the listeners are attached only
        // afterwards.
        dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
        ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenToggled(buttonView, isChecked));

        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNotificationToggled(buttonView, isChecked));

        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onOngoingNotificationToggled(buttonView, isChecked));

        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onWeatherNewsToggled(buttonView, isChecked));

        darkBackgroundToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onDarkBackgroundToggled(compoundButton, isChecked));

        hideFullVersionIfPurchased();

        // After 1000 ms on this thread's looper, markListenersReady clears initialSetupPending;
        // until then onOngoingNotificationToggled returns early.
        new Handler().postDelayed(this::markListenersReady, 1000);
    }

    /**
     * When ignoreChanges is set, the change is swallowed and the flag cleared. Otherwise
     * unchecking opens a confirm dialog and leaves the preference unchanged until Turn off is
     * pressed. Checking saves true, notifies the listener and starts the service, but only with
     * overlay permission. Without it, the permission is requested and the flag is raised, so the
     * next lock toggle change is absorbed rather than acted on. Every non-swallowed change ends by
     * refreshing the activity's auto-start warning.
     */
    private void onLockScreenToggled(CompoundButton toggle, boolean isChecked) {
        if (ignoreChanges) {
            ignoreChanges = false;
        } else {
            if (!isChecked) {
                showLockScreenOffDialog();
            } else {
                if (RuntimePermissions.checkOverlayPermission(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    weatherListener.onLockScreenChanged(true, "LOCK_SETTINGS");
                    startLockScreenService();
                } else {
                    ignoreChanges = true;
                    WeatherFormatter.requestOverlayPermission(getActivity());
                }
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        }
    }

    /**
     * Acts only while notifications are enabled: it schedules or cancels the daily jobs and stores
     * "true" or "false" as a string, which unlockReceiver later parses. Otherwise it only shows a
     * toast; the toggle keeps its new state while the preference stays as it was.
     */
    private void onDailyNotificationToggled(CompoundButton toggle, boolean isChecked) {
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationAlarms.scheduleDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationAlarms.cancelDailyNotificationJobs(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton toggle, boolean isChecked) {
        // Covers the onResume that follows creation, during which stored values are copied into
        // the toggles.
        if (initialSetupPending) {//ignore changes until the initial setup has finished
            return;
        }
        if (notificationChecker.areNotificationsEnabled()) {
            if (isChecked) {
                // The job is scheduled only when WeatherFormatter does not already report the
                // ongoing notification as on. The service is started either way, and the
                // preference is saved after both calls.
                if (!WeatherFormatter.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoing();
                }
                NotificationAlarms.startOngoingService(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationAlarms.cancelOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checking enables news only if it is off and asks the activity for its permission dialog.
     * Unchecking while news is on either turns it off at once, when the activity's
     * skipNewsTurnOffConfirm is set and is then reset, or opens the confirm dialog. Each branch
     * compares against NewsHelper, so calls that match the stored state do nothing.
     */
    private void onWeatherNewsToggled(CompoundButton toggle, boolean isChecked) {
        if (isChecked) {
            if (!NewsHelper.isNewsEnabled(getContext())) {
                NewsHelper.setNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }

        } else {
            if (NewsHelper.isNewsEnabled(getContext())) {
                if (((MainActivity) getContext()).skipNewsTurnOffConfirm) {
                    NewsHelper.setNewsEnabled(getContext(), false);
                    weatherNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).skipNewsTurnOffConfirm = false;
                } else {
                    showTurnOffWeatherNewsDialog();
                }
            }
        }
    }

    /**
     * Both branches post the same DARK_BACKGROUND_ENABLE event, so subscribers learn the new value
     * from the stored preference. Widgets are refreshed after the write.
     */
    private void onDarkBackgroundToggled(CompoundButton toggle, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherFormatter.refreshWidgets(getContext());
    }

    private void markListenersReady() {
        initialSetupPending = false;
    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the auto-start row only when the ongoing notification, lock screen, daily notification
     * and news are all off. For example, with news on and the rest off, it returns early and the
     * row stays as it was.
     */
    public void updateAutoStartManager() {
        if (WeatherFormatter.isOngoingNotificationEnabled(getContext())
                || PreferenceHelper.isLockScreenEnable(getContext())
                || WeatherFormatter.isDailyNotificationEnabled(getContext())
                || NewsHelper.isNewsEnabled(getContext())
        ) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    /**
     * hide true sets GONE and false sets VISIBLE. The call is ignored before setupViews has
     * assigned the row.
     */
    public void setRateVisibility(boolean hide) {
        if (null != rateLayout) {
            if (hide) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    public void showTurnOffWeatherNewsDialog() {
        // Re-checks the toggle first, so it shows on until the user confirms. The resulting call
        // to onWeatherNewsToggled with true does nothing, because news is still enabled.
        weatherNewsToggle.setChecked(true);
        // Turn off is the negative action and runs onWeatherNewsDialogConfirmed; Keep, the
        // positive action, only closes the dialog.
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((materialDialog, dialogAction) -> onWeatherNewsDialogConfirmed(materialDialog, dialogAction)).positiveText(R.string.txt_keep).build().show();
    }

    private void onWeatherNewsDialogConfirmed(MaterialDialog materialDialog, DialogAction dialogAction) {
        // News is disabled before the toggle is unchecked, so the re-entry into
        // onWeatherNewsToggled with false finds news already off and does nothing more.
        NewsHelper.setNewsEnabled(getContext(), false);
        weatherNewsToggle.setChecked(false);
    }

    /**
     * Relies on fullVersionLayout, so it may only run after setupViews.
     */
    public void hideFullVersionIfPurchased() {

        if (BuildFlags.FLAG_FIRST) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
    }

    /**
     * The dialog cannot be dismissed without a button. Turn off stops the service, stores false,
     * notifies the listener and refreshes the warning. Keep raises ignoreChanges and re-checks the
     * toggle; that change reaches onLockScreenToggled, which swallows it and clears the flag.
     */
    private void showLockScreenOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                weatherListener.onLockScreenChanged(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).updateAutoStartWarning();
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreChanges = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction that will add the
     * new one, and the transaction goes on the back stack. The transaction is committed by show()
     * 500 ms later.
     */
    private void showSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new Handler().postDelayed(
                () -> showFragmentDialog(ft), 500);
    }

    private static void showFragmentDialog(FragmentTransaction ft) {
        UnitSettingsDialogFragment unitSettingsDialogFragment = UnitSettingsDialogFragment.newInstance();
        unitSettingsDialogFragment.show(ft, "dialog");
    }

    /**
     * Builds the picker list in this order: "Auto", English, the country's language (only if it is
     * a supported key other than "en"), then the sorted display names of every supported
     * non-English key. Each name is written in its own language. Keys of the form "xx-YY" become a
     * language and country Locale. The preselected row is the first whose text matches, ignoring
     * case, the display name of the stored language key. When the stored value matches no key, it
     * falls back to the "Auto" label, which the match finds at index 0, and 0 is also the default
     * if nothing matches.
     */
    private void showLanguageDialog(String countryCode) {
        String[] arrayLanguages = getContext().getResources().getStringArray(R.array.key_language_support);

        String autoLanguage = getContext().getString(R.string.lbl_auto);
        List<String> languageNames = new ArrayList<>();
        Locale autoLocale;
        Locale locale;
        int index_auto = 0;
        boolean isFound = false;
        String countryLanguage = WeatherFormatter.getLanguageCodeForCountry(getContext(), countryCode);
        String languageKey;

        for (String item : arrayLanguages) {
            String[] splitLanguageKeys = item.split("-");
            if (splitLanguageKeys.length > 1) {
                locale = new Locale(splitLanguageKeys[0], splitLanguageKeys[1]);
            } else {
                locale = new Locale(item);
            }
            languageKey = item;
            if (languageKey.equalsIgnoreCase(LocaleContextWrapper.getLanguage(getContext())))

                autoLanguage = locale.getDisplayName(locale);
            if (!languageKey.equalsIgnoreCase("en")) {
                if (languageKey.equalsIgnoreCase(countryLanguage)) isFound = true;
                languageNames.add(WeatherFormatter.capitalize(locale.getDisplayName(locale)));
            }
        }

        Collections.sort(languageNames);


        // The country's language is inserted at index 0 before English and "Auto" are inserted
        // ahead of it, leaving it at index 2; it still appears again in the sorted part.
        if (!countryLanguage.equalsIgnoreCase("en") && isFound) {
            autoLocale = new Locale(countryLanguage);
            languageNames.add(0, WeatherFormatter.capitalize(autoLocale.getDisplayName(autoLocale)));
        }
        autoLocale = new Locale("en");
        languageNames.add(0, WeatherFormatter.capitalize(autoLocale.getDisplayName(autoLocale)));
        languageNames.add(0, WeatherFormatter.capitalize(getContext().getString(R.string.lbl_auto)));

        // The first match wins, so a language also present further down is preselected at its
        // upper position.
        for (int i = 0; i < languageNames.size(); i++) {
            if (languageNames.get(i).equalsIgnoreCase(autoLanguage)) {
                index_auto = i;
                break;
            }
        }

        final int selectedIndex = index_auto;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageNames)
                .itemsCallbackSingleChoice(index_auto, (dialog, itemView, which, text) -> isItemSelectable(dialog, itemView, which, text))
                .positiveText(R.string.Done)
                .onPositive(((dialog, which) -> onLanguageSelected(selectedIndex, languageNames, arrayLanguages, dialog, which))).show();
    }

    /**
     * Returning true accepts every radio choice; the final choice is read from the dialog in
     * onLanguageSelected.
     */
    private static boolean isItemSelectable(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        return true;
    }

    /**
     * Does nothing when the preselected row is still chosen. Index 0 stores "auto". Any other row
     * maps its text back to a key by comparing it, ignoring case, with each supported locale's own
     * display name. The first match is stored and the restart dialog is shown; a text with no
     * match changes nothing.
     */
    private void onLanguageSelected(int index_auto, List<String> languageNames, String[] arrayLanguages, MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() != index_auto) {
            if (dialog.getSelectedIndex() == 0) {
                LocaleContextWrapper.setLanguage(getContext(), "auto");
                showRestartDialog();
            } else {
                String languageText = languageNames.get(dialog.getSelectedIndex());
                for (String item : arrayLanguages) {
                    String[] splitLanguageKeys = item.split("-");
                    Locale locale;
                    if (splitLanguageKeys.length > 1) {
                        locale = new Locale(splitLanguageKeys[0], splitLanguageKeys[1]);
                    } else {
                        locale = new Locale(item);
                    }
                    if (languageText.equalsIgnoreCase(locale.getDisplayName(locale))) {
                        LocaleContextWrapper.setLanguage(getContext(), item);
                        showRestartDialog();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable message, then calls onRestartConfirmed 3000 ms later on this thread.
     */
    private void showRestartDialog() {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false).show();

        new Handler().postDelayed(() ->
                onRestartConfirmed(progressDialog), 3000);
    }

    /**
     * Restarts the ongoing notification service if its toggle is on and refreshes widgets. It then
     * starts MainActivity with NEW_TASK and CLEAR_TASK, which clears the current task so the
     * activity is created again.
     */
    private void onRestartConfirmed(MaterialDialog progressDialog) {
        progressDialog.dismiss();

        if (ongoingNotificationToggle.isChecked()) {
            NotificationAlarms.startOngoingService(getContext());
        }
        WeatherFormatter.refreshWidgets(getContext());
        Intent mIntent = new Intent(getContext(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(mIntent);
    }

    @SuppressLint("CheckResult")
    void detectCountryCode() {

        Observable.concat(getSimCountryCodeObservable(), getCountryCodeByIpObservable())
                .filter(countryCode -> !TextUtils.isEmpty(countryCode))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryDetected, this::onCountryDetectionFailed);
    }

    private void onCountryDetected(String countryCode) {
        showLanguageDialog(countryCode);
    }

    private void onCountryDetectionFailed(Throwable throwable) {
        showLanguageDialog("US");
    }

    /**
     * Emits at most one code and always completes, so concat can move past it.
     */
    public Observable<String> getCountryCodeByIpObservable() {
        return Observable.create(this::fetchCountryCodeByIp);
    }

    /**
     * A cached code is emitted as stored, in the response's original case, while a fresh response
     * is lowercased. The URL comes from the "country.code.url" system property, with a built-in
     * default. Only a non-empty response is cached. An exception in the request is swallowed and
     * nothing is emitted; an exception elsewhere emits "". Every path ends in onComplete, and the
     * downstream filter drops empty values.
     */
    private void fetchCountryCodeByIp(ObservableEmitter<String> subscriber) {
        try {
            String countryCodeByIp = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCodeByIp.isEmpty()) {
                subscriber.onNext(countryCodeByIp);
            } else {
                try {
                    String countryCodeResponse = new HttpClient().get(System.getProperty("country.code.url", "http://gsp1.apple.com/pep/gcc"));
                    if (countryCodeResponse != null && !countryCodeResponse.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCodeResponse);
                    }
                    subscriber.onNext(countryCodeResponse.toLowerCase());
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            subscriber.onNext("");
        }
        subscriber.onComplete();
    }

    private Observable<String> getSimCountryCodeObservable() {
        return Observable.create(this::fetchSimCountryCode);
    }

    /**
     * Prefers the SIM country when it has exactly two letters. Otherwise, on non-CDMA phones, it
     * uses the network country under the same length rule. Codes are lowercased with Locale.US;
     * any exception emits "". Nothing is emitted when neither code qualifies.
     */
    private void fetchSimCountryCode(ObservableEmitter<String> subscriber) {
        try {
            TelephonyManager tMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

            String countryCodeSIM = tMgr.getSimCountryIso();
            if (countryCodeSIM != null && countryCodeSIM.length() == 2) {
                subscriber.onNext(countryCodeSIM.toLowerCase(Locale.US));
            } else {
                if (tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String countryCodeNetwork = tMgr.getNetworkCountryIso();
                    if (countryCodeNetwork != null && countryCodeNetwork.length() == 2) {
                        subscriber.onNext(countryCodeNetwork.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception ignored) {
            subscriber.onNext("");
        }
        subscriber.onComplete();
    }

    /**
     * Does nothing until setUp has supplied the static drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainer);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //Close drawer and do action
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();
                // Uses the static drawer without a null check, so setUp must have run before this
                // row is clicked.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.sendProblemReport(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                AppLinks.openAppListing(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openAppListing(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showSettingsDialog();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                detectCountryCode();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
            default:
                break;
        }
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(final int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Fills the static fields that closeDrawer and selectItem read; getActivity() must be
        // non-null here.
        fragmentContainer = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can outlive this fragment's attachment, so both callbacks stop when
                // the fragment is no longer added.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // The flag is written once. onCreate(Bundle) reads "navigation_drawer_learned" on later
                // creations.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted to the drawer's queue, so the indicator is disabled and the state synced after
        // the current layout pass.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem stops forwarding once the fragment is detached.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to consume the item; the superclass handles the
        // rest.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Always records the position. The drawer is closed only for user selections after setUp, and
     * the callback runs only while attached.
     */
    public void selectItem(int position, boolean fromUser) {
        selectedPosition = position;
        if (drawerLayout != null && fromUser) {
            drawerLayout.closeDrawer(fragmentContainer);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockScreenChanged(boolean checked, String from) {
        ignoreChanges = true;
        lockScreenToggle.setChecked(checked);
        ignoreChanges = false;
        lastSource = from;
    }

    @Override
    public void onDateFormatChanged() {
        super.onDateFormatChanged();

    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();

    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView(LayoutInflater, ViewGroup, Bundle).
        unbinder.unbind();
    }

    /**
     * Implemented by the host activity and enforced in onAttach; onClick sends positions 0 and 1.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartChecker.showAutoStartDialog(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).autoStartClickListener);
    }
}
