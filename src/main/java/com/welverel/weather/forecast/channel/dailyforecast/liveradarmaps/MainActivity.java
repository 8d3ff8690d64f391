/*
 * Runs the weather app's home screen: a pager of saved addresses with an advertisement placeholder
 * kept last, a toolbar with a side drawer, and a splash overlay. onCreate binds views, registers
 * five broadcast receivers and an EventBus subscription, then starts a countdown that waits for an
 * open-app interstitial; startup resumes in continueStartup, either straight away or from that
 * ad's close handler. Location results come from the location-service broadcast, the IP lookup
 * callbacks onSuccess and onError, and onActivityResult. Each of them refills the shared addresses
 * list, moves the placeholder back to the end, and refreshes or rebuilds the pager adapter. Back
 * presses go through handleExit, which pops sub-screens, closes the drawer, or moves on to a rate
 * prompt, an interstitial or an exit dialog.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.BaseActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.MyLocationActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.RadarActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.AddressPagerAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.custom.CustomViewPager;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.DailyForecastFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.HourlyForecastFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.UpcomingHoursFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.NavigationDrawerFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AdHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AutoStartChecker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.GeoPlaceStore;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationAlarms;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.FamousCity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LiveBackgroundRes;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.CurrentLocationFetcher;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.LocationService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.OngoingNotificationService;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.video.VideoBackgroundController;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.AdConfig;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.customview.PagerController;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.indicator.CirclePageIndicator;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listener.SingleClickListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listener.WeatherListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, WeatherListener {
    /**
     * Minimum splash length in milliseconds. startSplashTimer adds a further wait for the ad on
     * top of it, and hides the splash view once this much time has passed even if it is still
     * waiting.
     */
    private static int splashDelay = 2000;
    /**
     * Assigned to the running activity in onCreate; getInstance constructs an instance itself only
     * while this is still null.
     */
    public static MainActivity instance = null;
    /**
     * Created lazily by startMarquee and reused for every later title change.
     */
    Handler titleHandler;
    /**
     * These three fragment references are nulled by handleExit when it pops a sub-screen;
     * refreshViews calls into whichever of them are non-null.
     */
    public UpcomingHoursFragment upcomingHoursFragment;
    public DailyForecastFragment dailyFragment;
    public HourlyForecastFragment hourlyFragment;
    private Toolbar toolbar;
    /**
     * Pager data: saved addresses followed by one advertisement placeholder, which
     * ensureAdPlaceholder keeps last. setupPager hands this same list object to the adapter and
     * the PagerController, so most reloads refill it in place with clear and addAll, while
     * reloadAddresses swaps in a new list and then rebuilds the pager.
     */
    private ArrayList<Address> addresses = new ArrayList();
    private CirclePageIndicator pageIndicator;
    private ProgressDialog loadingDialog;
    private LinearLayout titleBar;
    private LinearLayout locationLayout;
    private LinearLayout lockHomeLayout;
    private TextView titleText;
    private TextView lockText;
    private ImageView homeBackground;
    private ImageView locationIcon;
    private CustomViewPager viewPager;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private CurrentLocationFetcher locationFetcher;
    private Handler handler = new Handler();
    /**
     * Loaded from KEY_FIRT_SETTINGS. It is cleared in memory and in preferences once the
     * GPS-settings dialog has been offered, so that offer happens only on one launch.
     */
    private boolean firstSettingsPending = false;
    /**
     * Refreshed from KEY_CURRENT_LOCATION by initAddresses; methods that need the value elsewhere
     * read the preference again into local variables.
     */
    private boolean currentLocationEnabled;
    private RelativeLayout videoContainer;
    private VideoBackgroundController videoController;
    /**
     * Taken from the launch intent in setupViews. When set, selectAddressPage jumps to the page
     * that matches widgetLocation; tapping the location button clears it so a later location
     * result does not jump back.
     */
    private boolean hasWidget;
    private String widgetLocation;
    private boolean lockScreenEnabled = false;
    private String titleString;
    private RelativeLayout homeOptionLayout;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Each retry counter below steps through at most two fallback ad unit ids and is reset to 0 on
     * success or once the fallbacks run out.
     */
    private int exitBannerRetries = 0;
    private int bannerRetries = 0;
    private int giftRetries = 0;
    /**
     * Counts sub-screen closes for updateInterstitialCounter, which shows the interstitial on
     * counts 0, 3, 6 and so on.
     */
    private int interstitialCount = 0;
    private int bannerPageRetries = 0;
    private int interstitialRetries = 0;
    /**
     * Set when the user taps the location button. The next address list with at least two entries
     * makes the pager jump to item 1 and clears the flag; cancelling a location dialog or a denied
     * permission also clears it.
     */
    private boolean pendingLocationSelect = false;
    /**
     * Set by markRateHidden after network failures. While true, handleExit skips the rate prompt,
     * and openRadar passes the value on to RadarActivity.
     */
    public boolean hideRate = false;
    /**
     * One-shot: lets the drawer turn weather news off once without asking.
     */
    public boolean skipNewsTurnOffConfirm = false;
    /**
     * Set when the activity is launched with the OPEN_APP_SETTINGS extra; it makes
     * checkAppSettings open the menu and stops scheduleProVersionPrompt from running.
     */
    public boolean openAppSettings = false;
    /**
     * True from onStop until the next onResume. proceedAfterAd will not show the interstitial
     * while it is set and continues startup instead.
     */
    public volatile boolean stopped = false;
    /**
     * Set by restartReceiver when the device locale changes; onRestoreInstanceState relaunches the
     * activity when it is set.
     */
    public volatile boolean restartRequested = false;
    /**
     * Turned false at the start of onDestroy so that late IP-lookup callbacks in onError and
     * onSuccess are ignored.
     */
    public volatile boolean active = true;
    /**
     * Set when updateInterstitialCounter shows the interstitial; while it is true,
     * handleExitRequest goes straight to the exit dialog.
     */
    public volatile boolean adShowing = false;
    /**
     * Written only by proceedAfterAd and consumed by the interstitial's onAdClosed handler, so
     * startup resumes only after an ad that was shown at splash.
     */
    private volatile boolean awaitingAdProceed = false;
    /**
     * Written by handleExitRequest and consumed by the interstitial's onAdOpened handler, which
     * then opens the exit dialog behind the ad.
     */
    private volatile boolean pendingAdExit = false;
    private PagerController pageListener;
    private AddressPagerAdapter addressAdapter;
    /**
     * Static and assigned in setupViews; the calls made before that, or from event handlers, guard
     * against it being null.
     */
    public static NavigationDrawerFragment navigationFragment;
    /**
     * Video chosen by the last setBackgroundKey call in live mode; setBackgroundFlag(false) and
     * handleMenuAction replay it when returning home.
     */
    private int videoBackgroundRes = 0;
    /**
     * Last key applied in live mode, so that calling setBackgroundKey again with the same key
     * keeps the running video instead of restarting it.
     */
    private String currentBackgroundKeyValue = null;
    private android.support.v7.app.AlertDialog exitDialog;
    /**
     * Progress overlay shown from the start of the splash until startup continues; while it is
     * visible, handleExit ignores back presses.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    /**
     * Holds a drawable resource id when the live background is off and a colour value from
     * LiveBackgroundRes when it is on; the code reading it decides which through
     * isLiveBackgroundEnabled.
     */
    private int backgroundRes;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    /**
     * The listener gets onLockScreenChanged from the lock toggles in this class. Those paths call
     * it directly, so it must be set before the lock icon is tapped or an overlay-permission
     * result comes back.
     */
    public void setWeatherListener(WeatherListener weatherListener) {
        this.weatherListener = weatherListener;
    }

    private WeatherListener weatherListener;
    private com.afollestad.materialdialogs.MaterialDialog proDialog;
    private com.afollestad.materialdialogs.MaterialDialog overlayDialog;
    private View splashView;
    private android.support.v7.app.AlertDialog locationDialog;
    private CountDownTimer splashTimer;

    /**
     * Returns the instance assigned in onCreate; only when nothing has been assigned yet does it
     * construct one.
     */
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    private ConnectivityManager connectivityManager;

    /**
     * Setup order matters here. ButterKnife binding comes before setupViews and startSplashTimer,
     * which use the bound views; the interstitial request comes before the splash timer, whose
     * first tick checks it; and the receivers registered here must match the unregister calls in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the framework restores no saved
        // fragment state, so the drawer and pager fragments start fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // Passes the language of the current locale to the exit-rate helper before any prompt from
        // it can be shown.
        com.ibento.lib.ExitRateHelper.languageCode = LocaleContextWrapper.getLocale(getResources())
                .getLanguage();
        BaseApplication.isMainActivityAlive = true;
        UtilsLib.preventCrashError(this);
        locationFetcher = new CurrentLocationFetcher(this);
        // Read before continueStartup decides whether the GPS-settings dialog should be offered on
        // this launch.
        firstSettingsPending = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each receiver registered here has a matching unregisterReceiver in onDestroy; a new
        // receiver needs the same pairing.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(restartReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockScreenReceiver, new IntentFilter("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Assigned before setupViews so that code reached during setup through getInstance sees
        // this activity.
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        setupViews();
        updateAutoStartWarning();
        // Calling run() rather than start() executes the lambda on the main thread, so the
        // interstitial object exists before startSplashTimer runs when ads are enabled and the
        // network is up.
        new Thread(() -> loadOpenAppAd()).run();
        startSplashTimer();
        checkWidgetSettings();
        loadFamousCities();
        // After 2000 ms, initialises the rate library and loads the banners. The literal happens
        // to equal splashDelay but is not tied to it.
        new Handler().postDelayed(() -> onSplashTimeout(), 2000L);
        scheduleDailyCleanup();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // With no network at launch the rate option is hidden from the start.
        if (!UtilsLib.isNetworkConnect(this)) {
            markRateHidden();
        }
    }

    private void loadOpenAppAd() {
        loadOpenAppInterstitial(getString(R.string.interstitial_open_app));
    }

    private void onSplashTimeout() {
        initRateLib();
        loadAds();
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN; event values not tested here are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            handleMenuAction();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        }
    }

    /**
     * Only when at least one background feature is on (ongoing notification, lock screen, daily
     * notification or news) does it consider the auto-start prompt; otherwise it hides the warning
     * icon and refreshes the drawer entry.
     */
    public void updateAutoStartWarning() {
        if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext()) || PreferenceHelper.isLockScreenEnable(getActivityContext()) || WeatherFormatter.isDailyNotificationEnabled(getActivityContext()) || NewsHelper.isNewsEnabled(
                getActivityContext())) {

            // A warning icon that is already visible stays visible until the user acts on it
            // through autoStartClickListener.
            if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
                return;
            }

            // When the auto-start prompt applies, either the toolbar warning icon is shown or the
            // drawer is asked to show its own auto-start entry, depending on
            // shouldShowWarningIcon.
            if (AutoStartChecker.shouldShowEnableAutoStart(getActivityContext())) {
                DebugLog.loge("shouldShowEnableAutoStart");
                if (AutoStartChecker.shouldShowWarningIcon(getActivityContext())) {
                    ivWarningAutoStartManager.setVisibility(View.VISIBLE);
                } else {
                    if (navigationFragment != null) {
                        navigationFragment.showAutoStartManager();
                    }
                }
            } else {
                ivWarningAutoStartManager.setVisibility(View.GONE);
                if (navigationFragment != null) {
                    navigationFragment.updateAutoStartManager();
                }
            }
        } else {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (navigationFragment != null) {
                navigationFragment.updateAutoStartManager();
            }
        }
    }

    /**
     * Second half of startup, run from proceedAfterAd or from the interstitial's close handler.
     * The location branch needs network; lock-screen service sync, the settings request, the pro
     * prompt and the news permission check run in all cases.
     */
    private void continueStartup() {
        if (UtilsLib.isNetworkConnect(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // Example: first launch, permission already granted, GPS off, so the flag is
                // cleared in memory and in preferences and the settings dialog appears. Later
                // launches with GPS off go straight to startLocationService.
                if (!isGpsEnabled() && firstSettingsPending) {
                    firstSettingsPending = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                } else {
                    startLocationService();
                }
            } else {
                // The permission answer arrives in onRequestPermissionsResult, which then does the
                // GPS check itself.
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        updateLockScreenService();
        checkAppSettings();
        scheduleProVersionPrompt();
        // true lets the dialog turn news off without asking once the user has already declined
        // twice.
        showNewsPermissionDialog(true);
    }

    /**
     * Ends the splash phase. If the interstitial is to be shown, startup is deferred to the onAdClosed()
     * handler in loadOpenAppInterstitial. Otherwise continueStartup runs here at once. The splash
     * view is hidden in both cases.
     */
    private void proceedAfterAd() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            // Set before show() is called, because the onAdClosed() handler only resumes startup and hides the
            // overlay when this flag is true.
            awaitingAdProceed = true;
            interstitialAd.show();
        } else {
            continueStartup();
            // Hiding the progress overlay here is what lets handleExit respond to back presses
            // again.
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash view goes away even while the interstitial is on screen, so the home screen
        // is behind the ad when it closes.
        splashView.setVisibility(View.GONE);
    }

    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        long splashMs = splashDelay;
        // Total wait is splashDelay plus 5000 ms unless BuildFlags.FLAG_FIRST is set. With
        // splashDelay at 2000 that is 7000 ms, or 2000 ms when FLAG_FIRST is true.
        long totalMs = splashMs + (BuildFlags.FLAG_FIRST ? 0L : 5000L);
        // Ticks every 100 ms, so a loaded ad is noticed within roughly a tenth of a second.
        splashTimer = new CountDownTimer(totalMs, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ends the wait early when no interstitial exists. That covers launches with
                // ADS_ENABLED off or no network, and the give-up paths in loadOpenAppInterstitial
                // that set interstitialAd to null.
                if (interstitialAd == null || (interstitialAd != null && interstitialAd.isLoaded() && BaseApplication
                        .isInForeground())) {
                    // Cancelling first stops onFinish from also calling proceedAfterAd, so startup
                    // is not run twice from this timer.
                    splashTimer.cancel();
                    proceedAfterAd();
                } else if (totalMs - millisUntilFinished >= splashMs) {
                    splashView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // Timeout: proceedAfterAd shows the ad if it has loaded by now, otherwise
                // continues startup without it.
                proceedAfterAd();
            }
        };
        splashTimer.start();
    }

    /**
     * Opens the widget settings screen when the launch intent carries OPEN_WIDGET_SETTINGS, on top
     * of the home screen.
     */
    public void checkWidgetSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intentWidget = new Intent(getActivityContext(), AppWidgetSettingActivity.class);
            startActivity(intentWidget);
            getIntent().getExtras()
                    .remove("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * A launch with OPEN_APP_SETTINGS leads, 200 ms later, to handleMenuAction, which opens the
     * drawer or pops a sub-screen if one is on the back stack.
     */
    public void checkAppSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras()
                .containsKey("OPEN_APP_SETTINGS")) {
            openAppSettings = true;
        }
        new Handler().postDelayed(() -> openSettingsIfRequested(), 200L);
    }

    private void openSettingsIfRequested() {
        if (openAppSettings) {
            handleMenuAction();
        }
    }

    public void handleExitRequest() {
        // The interstitial is used only while adShowing is false. pendingAdExit makes the
        // listener's onAdOpened() handler open the exit dialog afterwards.
        if (interstitialAd != null && interstitialAd.isLoaded() && !adShowing) {
            pendingAdExit = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Persists how many times the news overlay prompt was cancelled; shouldSkipOverlayPrompt reads
     * the same key.
     */
    private void incrementOverlayCancelCount() {
        int count = SharedPreference.getInt(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0)
                .intValue();
        SharedPreference.setInt(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", count + 1);
    }

    /**
     * Example: two cancels store 2, so the next startup call with allowSkip true turns news off
     * instead of asking a third time.
     */
    private boolean shouldSkipOverlayPrompt() {
        int count = SharedPreference.getInt(this, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmapsCOUNT_CANCEL_OVERLAY_PERMISSION", 0)
                .intValue();
        return count >= 2;
    }

    /**
     * Acts only when news is enabled and the overlay permission is missing. An already-visible
     * dialog makes it return, so repeated calls do not stack dialogs; allowSkip false shows the
     * dialog whatever the cancel count.
     */
    public void showNewsPermissionDialog(boolean allowSkip) {
        if (NewsHelper.isNewsEnabled(getActivityContext())) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {

                if (overlayDialog != null && overlayDialog.isShowing()) {
                    return;
                }

                if (shouldSkipOverlayPrompt() && allowSkip) {
                    NewsHelper.setNewsEnabled(getActivityContext(), false);
                    return;
                }

                overlayDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext()).title(R.string.lbl_today_weather_news)
                        .content(R.string.lbl_description_today_weather_news_permission)
                        .negativeText(R.string.button_cancel)
                        .onNegative((dialog, which) -> onNewsDeclined(dialog, which))
                        .positiveText(R.string.lbl_grant)
                        .onPositive((dialog, which) -> onNewsAccepted(dialog, which))
                        .build();
                overlayDialog.show();
            }
        }
    }

    /**
     * Declining only counts the cancel; news stays enabled until the skip threshold turns it off
     * at a later startup.
     */
    private void onNewsDeclined(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        incrementOverlayCancelCount();
    }

    /**
     * Accepting asks for the overlay permission and leaves the cancel count as it is.
     */
    private void onNewsAccepted(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    /**
     * Creates the open-app interstitial only when ads are enabled and the network is up; otherwise
     * interstitialAd stays null, which the splash timer treats as nothing to wait for. One
     * listener serves two flows: onAdOpened serves the exit flow and onAdClosed serves startup.
     */
    private void loadOpenAppInterstitial(String adId) {
        if (BuildFlags.ADS_ENABLED) {
            if (UtilsLib.isNetworkConnect(getActivityContext())) {
                interstitialAd = AdHelper.createInterstitialAd(getActivityContext(), adId, new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Dropping the ad when retries are off lets the next splash tick end the
                        // wait.
                        if (!WeatherFormatter.shouldRetryAds()) {
                            interstitialAd = null;
                            return;
                        }
                        DebugLog.loge("\n---\n" + "adsId: " + adId + "\n" + "tryToReloadInterstitialOPA: " + interstitialRetries + "\n" + "---");
                        // Retry chain: the first failure moves the count to 1 and loads the
                        // retry_1 id, the second moves it to 2 and loads retry_2, and a third
                        // failure nulls the ad and resets the count. Each retry replaces
                        // interstitialAd with a new object and listener.
                        if (interstitialRetries < 2) {
                            interstitialRetries++;
                            if (interstitialRetries == 1) {
                                loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_1));
                            } else if (interstitialRetries == 2) {
                                loadOpenAppInterstitial(getString(R.string.interstitial_open_app_retry_2));
                            }
                        } else {
                            interstitialAd = null;
                            interstitialRetries = 0;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The exit dialog opens as the ad opens, so it is waiting underneath when
                        // the user closes the ad.
                        if (pendingAdExit) {
                            pendingAdExit = false;
                            showExitDialog();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Closing an ad shown from the exit flow or from updateInterstitialCounter
                        // does nothing here; only the splash path resumes startup.
                        if (awaitingAdProceed) {
                            awaitingAdProceed = false;
                            mProgressLoading.setVisibility(View.GONE);
                            continueStartup();
                        }
                    }
                });

            }
        }
    }

    /**
     * Old hourly weather rows are cleared 3000 ms after creation.
     */
    private void scheduleDailyCleanup() {
        new Handler().postDelayed(() -> clearOldHourlyData(), 3000L);
    }

    private void clearOldHourlyData() {
        ApplicationModules.getInstants()
                .clearOldDataOfHourlyWeather(getActivityContext());
    }

    /**
     * No pro prompt when FLAG_FIRST is set or when the launch was for opening settings.
     */
    private void scheduleProVersionPrompt() {
        if (!BuildFlags.FLAG_FIRST && !openAppSettings) {
            new Handler().postDelayed(() -> checkProVersionCounter(), 500L);
        }
    }

    /**
     * Counts startups in GET_PRO_APP_VERSION until either dialog button sets the disable flag.
     * Trace: launches 1 and 2 do nothing; launch 3 stores 3, shows the dialog and jumps the
     * counter to 5; launch 4 stores 6; launch 8 stores 10 and shows it again; then 15, 20 and so
     * on. Later has no handler, so it does not stop the cycle.
     */
    private void checkProVersionCounter() {
        if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0)
                    .intValue();
            count += 1;
            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
            if (count > 0 && (count == 3 || count % 5 == 0)) {
                if (count == 3) {
                    SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                }
                showProVersionDialog();
            }
        }
    }

    public void showProVersionDialog() {
        // proDialog is never reset in this class, so the dialog appears at most once per activity
        // instance.
        if (proDialog != null) {
            return;
        }
        proDialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this).content(R.string.lbl_get_pro_version_title)
                .negativeText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive((dialog, which) -> onProConfirmed(dialog, which))
                .neutralText(getString(R.string.lbl_no_thanks))
                .onNeutral((dialog, which) -> onProDeclined(dialog, which))
                .build();
        // A failure to show the dialog is printed and otherwise ignored.
        try {
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProConfirmed(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppLinks.openAppListing(getActivityContext());
    }

    private void onProDeclined(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    /**
     * When GPS is on but the location mode is not high accuracy, the user is warned, yet the
     * service is started anyway and the method returns true in every case.
     */
    public boolean startLocationService() {
        if (!isLocationModeOn() && isGpsEnabled()) {
            showGpsLowAccuracyDialog();
        }
        startService(new Intent(this, LocationService.class));
        return true;
    }

    /**
     * From KitKat on, this is true only for LOCATION_MODE_HIGH_ACCURACY, the inequality adding
     * nothing to the equality check. A missing setting leaves 0, which is LOCATION_MODE_OFF, so it
     * returns false. Before KitKat, any allowed provider counts.
     */
    public boolean isLocationModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        } else {
            String locationProviders = Settings.Secure.getString(getActivityContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void showGpsLowAccuracyDialog() {
        // Not cancelable, so the user must pick either Cancel or Settings.
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivityContext()).content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onLocationDialogCancel(dialog, which))
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> openLocationSettings(dialog, which))
                .build()
                .show();
    }

    /**
     * Cancelling abandons the pending jump to the current-location page and removes any loading
     * dialog the location button showed.
     */
    private void onLocationDialogCancel(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        pendingLocationSelect = false;
        dismissLoading();
    }

    /**
     * Request code 116: onActivityResult checks GPS again when the user comes back.
     */
    private void openLocationSettings(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 116);
    }

    /**
     * Redraws the page on screen and lets the banner-bearing fragments place their ads again;
     * called on resume, when the top banner loads and after handleExit.
     */
    private void refreshViews() {
        if (addressAdapter != null && viewPager != null) {
            addressAdapter.refreshFragment(viewPager.getCurrentItem());
        }
        if (dailyFragment != null) {
            dailyFragment.loadBannerBackground();
        }
        if (upcomingHoursFragment != null) {
            upcomingHoursFragment.loadBannerBackground();
        }
        if (hourlyFragment != null) {
            hourlyFragment.updateBannerVisibility();
        }
    }

    /**
     * videoController only exists if the live background was on when setupViews ran, and the same
     * flag is checked here before it is used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            videoController.resume();
        }
        // Clearing stopped here lets a later proceedAfterAd show the interstitial again.
        stopped = false;
        BaseApplication.enterForeground();
        updateLockIcon();
        refreshViews();
        if (addressAdapter != null) {
            addressAdapter.resumeFragment(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.enterBackground();
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            videoController.pause();
        }
    }

    /**
     * stopped is set before super.onStop, so a splash tick arriving after this continues startup
     * instead of showing the ad.
     */
    @Override
    protected void onStop() {
        stopped = true;
        WeatherFormatter.setSubScreenShowing(this, false);
        super.onStop();
    }

    /**
     * Unregisters all five receivers from onCreate and cancels the splash timer, so no tick
     * touches views after destruction.
     */
    @Override
    protected void onDestroy() {
        active = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(restartReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockScreenReceiver);
        unregisterReceiver(timeTickReceiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        BaseApplication.isMainActivityAlive = false;
        splashTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only when a locale change was seen does it start a fresh MainActivity in a cleared task
        // and finish this one; other restores change nothing here.
        if (restartRequested) {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    /**
     * Each run() executes inline on the calling thread, so the three banner requests are created
     * one after another.
     */
    private void loadAds() {
        if (BuildFlags.ADS_ENABLED) {
            new Thread(() -> loadBannerAd()).run();
            new Thread(() -> loadMediumBannerAd()).run();
            new Thread(() -> loadBannerDialogAd()).run();
        }
    }

    private void loadBannerAd() {
        loadTopBannerAd(getActivityContext().getResources()
                .getString(R.string.banner_ads));
    }

    private void loadMediumBannerAd() {
        loadMediumBannerPage(getString(R.string.banner_medium_ads_page));
    }

    private void loadBannerDialogAd() {
        loadExitBannerAd(getString(R.string.banner_medium_exit_dialog));
    }

    /**
     * The banner is kept in the static AdConfig.bannerAd for other screens to place. Before a
     * retry, the failed view is removed from its parent; the retries then use the retry_1 and
     * retry_2 ids, and after them the count resets with no further load.
     */
    private void loadTopBannerAd(String adId) {
        AdConfig.bannerAd = AdHelper.createAppContextBanner(getActivityContext(), adId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdConfig.bannerAd != null) {
                    AdConfig.bannerAd.setVisibility(View.GONE);
                }
                if (!WeatherFormatter.shouldRetryAds()) {
                    return;
                }
                DebugLog.loge("\n---\n" + "adsId: " + adId + "\n" + "tryToReloadBannerAds: " + bannerRetries + "\n" + "---");
                if (bannerRetries < 2) {
                    if (AdConfig.bannerAd != null && AdConfig.bannerAd.getParent() != null) {
                        ((ViewGroup) AdConfig.bannerAd.getParent()).removeView(AdConfig.bannerAd);
                    }
                    bannerRetries++;
                    if (bannerRetries == 1) {
                        loadTopBannerAd(getString(R.string.banner_ads_retry_1));
                    } else if (bannerRetries == 2) {
                        loadTopBannerAd(getString(R.string.banner_ads_retry_2));
                    }
                } else {
                    bannerRetries = 0;
                }
            }

            // A successful load resets the retry chain, shows the banner and calls refreshViews so
            // the pages put it in place.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetries = 0;
                AdConfig.bannerAd.setVisibility(View.VISIBLE);
                refreshViews();
            }
        });
    }

    /**
     * Same failure and retry pattern as the top banner, for the medium banner kept in
     * AdConfig.pageBanner.
     */
    private void loadMediumBannerPage(String adId) {
        AdConfig.pageBanner = AdHelper.createBanner(getActivityContext(), adId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdConfig.pageBanner.setVisibility(View.GONE);
                if (!WeatherFormatter.shouldRetryAds()) {
                    return;
                }
                DebugLog.loge("\n---\n" + "adsId: " + adId + "\n" + "tryToReloadBannerAdsPage: " + bannerPageRetries + "\n" + "---");
                if (bannerPageRetries < 2) {
                    if (AdConfig.pageBanner != null && AdConfig.pageBanner.getParent() != null) {
                        ((ViewGroup) AdConfig.pageBanner.getParent()).removeView(AdConfig.pageBanner);
                    }
                    bannerPageRetries++;
                    if (bannerPageRetries == 1) {
                        loadMediumBannerPage(getString(R.string.banner_medium_ads_page_retry_1));
                    } else if (bannerPageRetries == 2) {
                        loadMediumBannerPage(getString(R.string.banner_medium_ads_page_retry_2));
                    }
                } else {
                    bannerPageRetries = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetries = 0;
                AdConfig.pageBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the banner that showExitDialog puts into the exit dialog, with the same two-fallback
     * retry chain.
     */
    private void loadExitBannerAd(String adId) {
        if (BuildFlags.ADS_ENABLED) {
            AdConfig.exitDialogBanner = AdHelper.createBanner(this, adId, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdConfig.exitDialogBanner != null) {
                        AdConfig.exitDialogBanner.setVisibility(View.VISIBLE);
                    }
                    exitBannerRetries = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdConfig.exitDialogBanner != null) {
                        AdConfig.exitDialogBanner.setVisibility(View.GONE);
                    }
                    if (!WeatherFormatter.shouldRetryAds()) {
                        return;
                    }
                    DebugLog.loge("\n---\n" + "adsId: " + adId + "\n" + "tryToReloadBannerDialogQuitApp: " + exitBannerRetries + "\n" + "---");
                    if (exitBannerRetries < 2) {
                        if (AdConfig.exitDialogBanner != null && AdConfig.exitDialogBanner.getParent() != null) {
                            ((ViewGroup) AdConfig.exitDialogBanner.getParent()).removeView(AdConfig.exitDialogBanner);
                        }
                        exitBannerRetries++;
                        if (exitBannerRetries == 1) {
                            loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_1));
                        } else if (exitBannerRetries == 2) {
                            loadExitBannerAd(getString(R.string.banner_medium_exit_dialog_retry_2));
                        }
                    } else {
                        exitBannerRetries = 0;
                    }
                }
            });
        }
    }

    /**
     * The gift icon stays hidden until the onAdLoaded() handler shows it. After a failure, up to three more
     * requests are made on the same object, then the count resets.
     */
    private void loadGiftInterstitial() {
        // The icon is hidden first and reappears only from onAdLoaded.
        giftIcon.setVisibility(View.GONE);
        if (BuildFlags.ADS_ENABLED) {
            if (UtilsLib.isNetworkConnect(this)) {
                AdConfig.giftInterstitial = AdHelper.createGiftInterstitial(getActivityContext());
                AdConfig.giftInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        giftIcon.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdClosed() {
                        giftIcon.setVisibility(View.GONE);
                        giftRetries = 0;
                        // After the gift ad is closed, a new ad is requested at once on the same
                        // object, so the icon returns when it is ready.
                        AdConfig.giftInterstitial.loadAd(AdHelper.createAdRequest(getActivityContext()));
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        giftIcon.setVisibility(View.GONE);
                        // Example: failures with count 0, 1 and 2 each trigger a reload, making
                        // three extra requests; a fourth failure resets the count to 0 and
                        // requests nothing.
                        if (giftRetries < 3) {
                            AdConfig.giftInterstitial.loadAd(AdHelper.createAdRequest(getActivityContext()));
                            giftRetries++;
                        } else {
                            giftRetries = 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports only whether the GPS provider is enabled; network-based location is not considered.
     */
    public boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Settings opens the location settings with code 116. Cancel falls back to the IP lookup when
     * the user tapped the location button, and otherwise starts LocationService anyway.
     */
    private void showGpsSettingsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pendingLocationSelect) {
                    requestCurrentLocation(true);
                } else {
                    Intent i = new Intent(MainActivity.this, LocationService.class);
                    startService(i);
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Code 1010 shows a toast only when the permission is denied and the rationale can still be
     * shown. Code 1004 continues with the GPS check when granted and falls back to the IP lookup
     * when denied. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1010:
                if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            case 1004:
                boolean isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        // Stored as false so that startup does not offer the GPS dialog again
                        // later.
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    pendingLocationSelect = false;
                    requestCurrentLocation(true);
                }
                break;
        }
    }

    /**
     * Returns false without opening anything when a network is already connected. Otherwise it
     * opens Wi-Fi settings with code 115, whose result reruns the network checks in
     * onActivityResult.
     */
    public boolean openWifiSettings() {
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return false;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 115);
        return true;
    }

    /**
     * Keeps the lock-screen service in step with KEY_LOCK_SCREEN at each startup.
     */
    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    private void startLockService() {
        startService(new Intent(this, ServiceLockScreen.class));
    }

    private void stopLockService() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Any exception thrown while starting the rate library is printed and ignored.
     */
    private void initRateLib() {
        try {
            com.ibento.lib.AppLib.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any existing dialog is dismissed first, so loadingDialog tracks at most one dialog; it
     * cannot be cancelled and is closed only by dismissLoading.
     */
    private void showLoadingDialog(String message) {
        try {
            dismissLoading();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside setupViews before the pager exists. When the feature is on and the stored
     * current address has no coordinates, it starts the IP lookup with a loading dialog.
     */
    private void initAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdPlaceholder(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (UtilsLib.isNetworkConnect(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestCurrentLocation(true);
            }
        } else {
            showNoNetworkDialog();
        }
    }

    private void requestCurrentLocation(boolean showLoading) {
        // A fetch already in progress makes it return, so repeated triggers do not start parallel
        // lookups or extra dialogs.
        if (locationFetcher.isLoading()) {
            return;
        }
        if (UtilsLib.isNetworkConnect(this)) {
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
                DebugLog.loge("requestLocationIP");
                if (showLoading) {
                    showLoadingDialog(getString(R.string.alert_detecting_data));
                }
                // The result comes back through onSuccess or onError, which act on the
                // CURRENT_LOCATION_IP request type.
                locationFetcher.fetch(getActivityContext());
            }
        }
    }

    /**
     * The dialog is kept in locationDialog so connectivityReceiver and the Wi-Fi result can
     * dismiss it when the network returns; each call builds a new dialog and the field holds the
     * latest one.
     */
    private void showNoNetworkDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        locationDialog = builder.create();
        locationDialog.show();
    }

    /**
     * Builds a new adapter over the current addresses list on every call. The whole body sits in a
     * try with an empty catch, so an exception leaves the pager set up only as far as it got.
     */
    private void setupPager() {
        try {
            addressAdapter = new AddressPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(addressAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Converts 5 dp to pixels for the dot radius; at density 3.0 that is 15 px.
            pageIndicator.setRadius(5 * density);
            // PagerController wraps page-change handling; the page indicator forwards its changes
            // to it, and the added listener tells the adapter which page was selected.
            pageListener = new PagerController(viewPager, addressAdapter, addresses);
            pageListener.addPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (addressAdapter != null) {
                        addressAdapter.selectFragment(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pageIndicator.setOnPageChangeListener(pageListener);
            // selectAddressPage maps list index i to pager item i + 1, so item 1 is the first list
            // entry; with at least two entries the pager starts there.
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            // The pager makes its pages at its next layout: the page on screen is drawn after it.
            viewPager.post(() -> addressAdapter.updateFragmentAt(viewPager.getCurrentItem()));
            // The first list entry gives the first title; with no saved addresses that is the
            // placeholder's advertisement text.
            setTitle(addresses.get(0)
                    .getFormatted_address());
            // A single entry means only the placeholder, which is drawn at item 0 right away.
            if (addresses.size() == 1) {
                addressAdapter.updateFragmentAt(0);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Each page change resets the home background to the default colour and hides
                    // the video until setBackgroundKey is called again.
                    int defaultColor = android.support.v4.content.ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    homeBackground.setBackgroundColor(defaultColor);
                    videoContainer.clearAnimation();
                    videoContainer.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Matches are case-insensitive and the first match wins. Example: list [Paris, London,
     * placeholder] and "london" gives i = 1 and pager item 2; with no match the pager stays where
     * it is.
     */
    private void selectAddressPage(String formattedAddress) {
        if (viewPager == null) {
            return;
        }

        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i)
                    .getFormatted_address()
                    .equalsIgnoreCase(formattedAddress)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }

        }
    }

    public void reloadAddresses() {
        // A new list object replaces the field, so setupPager must run after it to give the fresh
        // adapter this list.
        ArrayList<Address> addressList = new ArrayList<Address>(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdPlaceholder(addressList);
        addresses = addressList;
        setupPager();
        if (hasWidget) {
            selectAddressPage(widgetLocation);
        }
    }

    /**
     * Called once from onCreate. initAddresses runs before the pager views are bound, and their
     * page work is done later by setupPager; the local currentLocationEnabled hides the field of
     * the same name.
     */
    private void setupViews() {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        initAddresses();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        viewPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicatorHome);
        // The page for the widget's location is selected 1000 ms later, after the pager has laid
        // out its pages.
        new Handler().postDelayed(() -> selectWidgetAddress(), 1000L);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        View rightDrawer = findViewById(R.id.navigation_drawer);
        homeOptionLayout = findViewById(R.id.rl_option_home);
        titleBar = findViewById(R.id.llTitleToolbar);
        homeBackground = findViewById(R.id.ivHome);
        locationIcon = findViewById(R.id.ivLocation);
        giftIcon = findViewById(R.id.iv_gift_home);
        lockIcon = findViewById(R.id.iv_lock_home);
        lockHomeLayout = findViewById(R.id.ll_lock_home);
        lockText = findViewById(R.id.tv_lock_home);
        toolbar = findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = toolbar.findViewById(R.id.tvTitle);
        // A placeholder title until setupPager sets the first address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftIcon.setVisibility(View.GONE);
        // videoController and videoContainer are created only when the live background is on at
        // this point; later code that uses them checks the same flag.
        if (WeatherFormatter.isLiveBackgroundEnabled()) {
            VideoView videoView = findViewById(R.id.videoViewHome);
            videoContainer = findViewById(R.id.rll_video);
            videoController = new VideoBackgroundController(videoView, getPackageName());
            videoController.prepare();
            int defaultColor = android.support.v4.content.ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            homeBackground.setBackgroundColor(defaultColor);
            videoContainer.setBackgroundColor(defaultColor);
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            WeatherFormatter.loadBackground(this, R.drawable.bg1, homeBackground);
        }
        // After the title and background views are bound: setupPager sets the title and its page
        // listener resets the background.
        setupPager();
        ivWarningAutoStartManager.setVisibility(View.GONE);
        // The drawer fragment is stored in the static field and receives this activity as its
        // WeatherListener.
        navigationFragment = ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer));
        navigationFragment.setWeatherListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        assert rightDrawer != null;
        // The drawer takes 80% of the screen width; on a 1080 px wide screen that is 864 px.
        rightDrawer.getLayoutParams().width = screenWidth * 8 / 10;
        if (currentLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        navigationFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The pager stops taking clicks while the drawer is open and takes them again once it
        // closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        toolbar.setNavigationOnClickListener(v -> onMenuIconClicked(v));
        titleBar.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps are ignored while the drawer is open. Otherwise, with network,
                // MyLocationActivity opens with code 110 and the drawer is locked closed.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNoNetworkDialog();
                }
            }

        });
        assert locationLayout != null;
        locationIcon.setOnClickListener(v -> onLocationButtonClicked(v));
        giftIcon.setOnClickListener(v -> onGiftClicked(v));
        lockHomeLayout.setOnClickListener(v -> onLockClicked(v));
        updateLockIcon();
        updateDarkBackground();
    }

    private void selectWidgetAddress() {
        if (hasWidget) {
            selectAddressPage(widgetLocation);
        }
    }

    private void onMenuIconClicked(View v) {
        handleMenuAction();
    }

    /**
     * Clears hasWidget so a later location result does not jump to the widget's page, and sets
     * pendingLocationSelect so the next address list jumps to the current-location page.
     */
    private void onLocationButtonClicked(View v) {
        hasWidget = false;
        pendingLocationSelect = true;
        if (UtilsLib.isNetworkConnect(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                if (isGpsEnabled()) {
                    showLoadingDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Without network the user is sent to Wi-Fi settings instead of being shown the gift ad.
     */
    private void onGiftClicked(View v) {
        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            showGiftAd();
        } else {
            openWifiSettings();
        }
    }

    /**
     * Reads KEY_LOCK_SCREEN again rather than trusting the field. Turning the lock screen on needs
     * the overlay permission; the 1102 branch of onActivityResult does the same enabling steps
     * once that permission is granted. Turning it off goes through a confirmation dialog.
     */
    private void onLockClicked(View v) {
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        AdConfig.lockScreenTriggered = false;
        if (!lockScreenEnabled) {
            if (RuntimePermissions.checkOverlayPermission(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                weatherListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG)
                        .show();
                startLockService();
                updateAutoStartWarning();
            } else {
                WeatherFormatter.requestOverlayPermission(this);
            }
        } else {
            confirmLockOff();

        }
    }

    public void updateDarkBackground() {
        // The dark overlay image follows the KEY_DARK_BACKGROUND_ENABLE preference, which defaults
        // to false.
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockText() {
        return lockText;
    }

    /**
     * The location button's layout, hidden by the pages once four or more places are saved.
     */
    public View getAddLocationView() {
        return locationLayout;
    }

    /**
     * A page reports that its weather has arrived or failed; the loading dialog goes.
     */
    public void setDataLoaded(boolean loaded) {
        if (loaded) {
            dismissLoading();
        }
    }

    /**
     * Runs after a button in the auto-start dialog: it hides the toolbar warning icon and
     * refreshes the drawer's auto-start entry.
     */
    public com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback autoStartClickListener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {

        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationFragment != null) {
                navigationFragment.updateAutoStartManager();
            }
        }
    };

    @OnClick({R.id.iv_warning_auto_start_manager})
    void showDialogAutoStartManager() {
        AutoStartChecker.showAutoStartDialog(getActivityContext(), autoStartClickListener);
    }

    /**
     * The toolbar up action takes the same path as a back press.
     */
    @Override
    public boolean onSupportNavigateUp() {
        handleExit();
        return super.onSupportNavigateUp();
    }

    /**
     * Turn off writes the preference, switches the icon, notifies the listener, stops the service
     * and rechecks the auto-start warning; Keep changes nothing.
     */
    private void confirmLockOff() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                weatherListener.onLockScreenChanged(false, "LOCK_HOME");
                stopLockService();
                updateAutoStartWarning();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon() {
        // Keeps the icon in step with the stored preference on resume and at setup.
        lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenEnabled) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Same effect as setLocationLocked with the opposite sense: true makes both views clickable.
     */
    public void setNavigationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleBar.setClickable(clickable);
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    /**
     * Stores the title in titleString so handleExit and handleMenuAction can restore it when
     * leaving a sub-screen.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        startMarquee();
        titleString = title;
    }

    /**
     * Switches the title to a marquee that repeats without limit (-1), replacing the end ellipsis
     * set by startMarquee.
     */
    Runnable marqueeRunnable = new Runnable() {
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };

    /**
     * Shows the title ellipsized at the end, then scrolls it 3000 ms later. Removing the pending
     * runnable first restarts the delay on every title change.
     */
    public void startMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Used by sub-screens: it hides the pager, the location icon and the home options, which
     * handleExit and handleMenuAction show again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundRes(int res) {
        homeBackground.setBackgroundResource(res);
        locationIcon.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        homeOptionLayout.setVisibility(View.GONE);
    }

    /**
     * false restores the home background: bg1 when backgroundRes is 0 in static mode, or the last
     * video and colour in live mode. true shows the search-location background.
     */
    public void setBackgroundFlag(boolean flag) {
        if (!flag) {
            if (!WeatherFormatter.isLiveBackgroundEnabled()) {
                if (backgroundRes != 0) {
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    homeBackground.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                videoController.playVideo(videoBackgroundRes);
                videoContainer.setBackgroundColor(backgroundRes);
                homeBackground.setBackgroundColor(backgroundRes);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }

    }

    /**
     * In static mode the key selects a drawable. In live mode a null LiveBackgroundRes changes
     * nothing; a new key either shows the colour alone (DEFAULT_BACKGROUND) or swaps in its video.
     * A repeated key only shows the container again, undoing the pager's page-change hide without
     * restarting the video.
     */
    public void setBackgroundKey(String key) {
        if (!WeatherFormatter.isLiveBackgroundEnabled()) {
            backgroundRes = WeatherFormatter.getBackgroundRes(key);
            homeBackground.setImageResource(backgroundRes);
        } else {
            LiveBackgroundRes res = WeatherFormatter.getLiveBackground(key, this);
            if (res != null) {
                if (!TextUtils.equals(currentBackgroundKeyValue, key)) {
                    currentBackgroundKeyValue = key;
                    if (TextUtils.equals(key, "DEFAULT_BACKGROUND")) {
                        backgroundRes = res.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoContainer.setBackgroundColor(backgroundRes);
                        videoContainer.setVisibility(View.GONE);
                    } else {
                        backgroundRes = res.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoContainer.setBackgroundColor(backgroundRes);
                        videoContainer.setVisibility(View.VISIBLE);
                        videoBackgroundRes = res.getVideoBackgroundRes();
                        videoController.changeVideo(videoBackgroundRes);
                    }
                } else {
                    videoContainer.setVisibility(View.VISIBLE);
                    backgroundRes = res.getColorBackgroundRes();
                    homeBackground.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                }
            }
        }
    }

    /**
     * Request codes handled: 115 Wi-Fi settings, 110 MyLocationActivity, 116 location settings,
     * 1102 overlay permission and 888 RadarActivity. The branches are separate if statements, so
     * each result is checked against every one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (UtilsLib.isNetworkConnect(this)) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
                // GPS is offered again here only while the first-run flag is still set, the
                // permission is granted, the feature is on and GPS is off.
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext()) && currentLocationEnabled && !isGpsEnabled() && firstSettingsPending) {
                    showGpsSettingsDialog();
                }
                // With no usable current address and the feature on, GPS plus permission starts
                // LocationService and otherwise the IP lookup runs; with an address, the visible
                // page is just redrawn.
                if ((currentAddress == null || currentAddress.getGeometry() == null) && currentLocationEnabled) {
                    if (isGpsEnabled() && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                        startLocationService();
                    } else {
                        requestCurrentLocation(true);
                    }
                } else {
                    if (addressAdapter != null) {
                        addressAdapter.updateFragmentAt(viewPager.getCurrentItem());
                    }
                }
            } else {
                showNoNetworkDialog();
            }
        }

        // Handle return from MyLocationActivity
        if (resultCode == RESULT_OK && requestCode == 110) {
            updateLocationButton();
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAndWidgets();
                // reloadAddressesAndWidgets refills the list in place, and setupPager then builds
                // a fresh adapter over it.
                setupPager();
                WeatherFormatter.refreshWidgets(getActivityContext());
            }

            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                // The address chosen in MyLocationActivity becomes the page on screen.
                selectAddressPage(formattedAddress);
            }

        }

        // resultCode is not checked here; the GPS state on return decides between LocationService
        // and the IP lookup.
        if (requestCode == 116) {
            if (isGpsEnabled()) {
                showLoadingDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestCurrentLocation(true);
            }
        }

        if (requestCode == 1102) {
            // Without the permission the listener is told the lock screen is off; with it, the
            // same enabling steps as a direct tap run. The icon is synced from the preference
            // either way.
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                weatherListener.onLockScreenChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                weatherListener.onLockScreenChanged(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG)
                        .show();
                startLockService();
                updateAutoStartWarning();
            }
            updateLockIcon();
        }

        // Return from RadarActivity
        if (resultCode == RESULT_OK && requestCode == 888 && data.getExtras() != null && data.getExtras()
                .containsKey("ADDRESS_NAME")) {

            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressesAndWidgets();
                setupPager();
                WeatherFormatter.refreshWidgets(getActivityContext());
            }

            String address = data.getExtras()
                    .getString("ADDRESS_NAME");
            selectAddressPage(address);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the first entry is a current-location address with no coordinates, the IP lookup is
     * started. The location icon follows the current-location preference.
     */
    private void reloadAddressesAndWidgets() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdPlaceholder(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress && addresses.get(0)
                .getGeometry() == null) {
            requestCurrentLocation(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext())) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field lets the next showLoadingDialog start fresh; an exception from dismissing
     * is printed and ignored.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used after an IP-lookup failure. It reads Preference.getAddressList rather than
     * ApplicationModules and treats a null result as empty, so the pager still ends up with the
     * placeholder page.
     */
    private void reloadFromPreference() {
        try {
            dismissLoading();
            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            ensureAdPlaceholder(addresses);
            setupPager();
        } catch (Exception e) {
        }
    }

    /**
     * Any Volley error hides the rate option and removes the loading dialog.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        markRateHidden();
        dismissLoading();
    }

    /**
     * Only IP-lookup failures while the activity is alive are handled. The saved current address
     * decides the next step: when it has no coordinates, the pager is rebuilt from preferences and
     * the error message is shown as a toast.
     */
    @Override
    public void onError(RequestType type, int code, String message) {
        super.onError(type, code, message);
        if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (active) {
                markRateHidden();
                dismissLoading();
                Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new com.google.gson.reflect.TypeToken<Address>() {
                }.getType(), getActivityContext());
                if (address == null || address.getGeometry() == null) {
                    reloadFromPreference();
                    UtilsLib.showToast(this, message);
                }
            }
        }
    }

    /**
     * A response without the text country_code counts as a failure and only hides the rate option.
     */
    @Override
    public void onSuccess(RequestType type, String response, String requestTag) {
        super.onSuccess(type, response, requestTag);
        try {
            // Successful IP lookup: builds or updates the current address, saves it, refills the
            // list, refreshes the pager and applies the pending page jump.
            if (type.equals(RequestType.CURRENT_LOCATION_IP) && active && response.contains("country_code")) {
                locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                try {
                    // Example: city Lyon and country France give the formatted address
                    // "Lyon,France". If parsing returned null, the first getter throws, and the
                    // catch keeps any existing name or falls back to the current-location label,
                    // leaving the geometry unchanged.
                    currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    // The current-location preference is switched on only after the coordinates
                    // have been set.
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception ex) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address()
                            .isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }
                if (WeatherFormatter.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null) {
                    NotificationAlarms.startOngoingService(this);
                }

                // Saved under KEY_OBJECT_ADDRESS, the same key onError reads back to decide
                // whether a fallback is needed.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());
                if (WeatherFormatter.isOngoingNotificationEnabled(getActivityContext())
                        && (!WeatherFormatter.isNullOrEmpty(addresses) || addresses.get(0).isAdView())) {
                    OngoingNotificationService.enqueueNotificationUpdate(getActivityContext(), new Intent());
                }
                addresses.clear();
                addresses.addAll(ApplicationModules.getAddressList(getActivityContext()));
                ensureAdPlaceholder(addresses);
                dismissLoading();
                if (addressAdapter == null) {
                    setupPager();
                } else {
                    addressAdapter.refreshAll();
                }
                // Same jump as in locationReceiver: after a location-button tap, item 1 (the first
                // list entry) is shown once.
                if (viewPager != null && addresses.size() >= 2 && pendingLocationSelect) {
                    pendingLocationSelect = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    addressAdapter.updateFragmentAt(1);
                }
                if (hasWidget) {
                    selectAddressPage(widgetLocation);
                }
                // Local cities are loaded for the detected country code; a null parse result makes
                // this line throw into the outer catch after the pager was already refreshed.
                GeoPlaceStore.loadLocalCitiesForCountry(this, locationNetwork.country_code);
            } else {
                markRateHidden();
            }
        } catch (Exception e) {
            dismissLoading();
            markRateHidden();
        }
    }

    /**
     * Parses in two steps, text to JsonObject and then to LocationNetwork; any parsing exception
     * is printed and gives null.
     */
    private LocationNetwork parseLocationNetwork(String response) {
        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.google.gson.JsonObject jsonObject = gson.fromJson(response, com.google.gson.JsonObject.class);
            return gson.fromJson(jsonObject, new com.google.gson.reflect.TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces whatever is in fragment_container. With addToBackstack, handleExit and
     * handleMenuAction can pop it to return home; an exception from the transaction is swallowed.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, boolean addToBackstack) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            if (addToBackstack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Called for each sub-screen closed by handleExit. The ad shows on counts 0, 3, 6 and so on,
     * i.e. the 1st, 4th and 7th close, if it has loaded, and the count goes up whether or not it
     * was shown.
     */
    private void updateInterstitialCounter() {
        if (BuildFlags.ADS_ENABLED) {
            if (interstitialCount == 0 || interstitialCount % 3 == 0) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    adShowing = true;
                }
            }
            interstitialCount++;
        }
    }

    /**
     * Synchronized so that concurrent calls run handleExit one at a time.
     */
    @Override
    public synchronized void finishOnce() {
        handleExit();
    }

    /**
     * Back handling, in priority order: ignored while the loading overlay is visible; pops a
     * sub-screen and restores home; closes an open drawer; shows the rate prompt unless hideRate
     * is set; otherwise the interstitial or exit dialog, or a plain finish when the user ticked
     * "don't show again".
     */
    public void handleExit() {

        try {
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    dailyFragment = null;
                    upcomingHoursFragment = null;
                    hourlyFragment = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Brings back the pager and home options that setBackgroundRes hid, then restores
                // the background, title, menu icon and location controls.
                viewPager.setVisibility(View.VISIBLE);
                homeOptionLayout.setVisibility(View.VISIBLE);
                WeatherFormatter.setSubScreenShowing(this, false);
                updateInterstitialCounter();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setBackgroundFlag(false);
                setTitle(titleString);
                setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButton();
                homeOptionLayout.setVisibility(View.VISIBLE);
                setLocationLocked(false);
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.fragmentContainer);
            } else if (!hideRate && com.ibento.lib.ExitRateHelper.showRateOnExit(this, 1, AdConfig.rateConfig, getString(R.string.app_name))) {
                startExitTimer();
            } else {
                // EXIT_APP_SEL is written by the exit dialog's checkbox.
                SharedPreferences pref = getSharedPreferences("com.ibento.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                boolean dontShowAgain = pref.getBoolean("EXIT_APP_SEL", false);
                if (!dontShowAgain) {
                    handleExitRequest();
                } else {
                    finish();
                }
            }
            refreshViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 100 ms until the rate library confirms the exit, then clears that flag, drops
     * the handler and runnable references and finishes the activity.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.ibento.lib.ExitRateHelper.isExitConfirmed()) {
                com.ibento.lib.ExitRateHelper.setExitConfirmed(false);
                handler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                handler = null;
                finish();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void startExitTimer() {
        handler.postDelayed(exitRunnable, 100);
    }

    /**
     * Re-enables the title bar and shows the location icon only when the current-location feature
     * is on.
     */
    private void updateLocationButton() {
        titleBar.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the exit dialog with the exit banner in its container. The checkbox state is saved as
     * soon as it changes, not when Yes is pressed.
     */
    private void showExitDialog() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.msg_exit_app);
            View layout = getLayoutInflater().inflate(R.layout.dialog_exit_app, null);
            RelativeLayout layoutAds = layout.findViewById(R.id.ll_ads_container_exit);
            AdHelper.showBanner(layoutAds, AdConfig.exitDialogBanner);
            CheckBox cbShowAgain = layout.findViewById(R.id.cb_never_show_again);
            cbShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> onExitCheckChanged(buttonView, isChecked));
            builder.setView(layout);
            builder.setPositiveButton(R.string.btn_yes, (dialog, which) -> onExitYes(dialog, which));
            builder.setNegativeButton(R.string.btn_no, (dialog, which) -> onExitNo(dialog, which));
            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void onExitCheckChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences pref = getSharedPreferences("com.ibento.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    /**
     * Yes dismisses the dialog and finishes 150 ms later through delayedFinish.
     */
    private void onExitYes(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        delayedFinish();
    }

    /**
     * Static because it touches only the dialog passed in: No just cancels it.
     */
    private static void onExitNo(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Shows the current gift ad when giftInterstitial.isLoaded() is true. Otherwise loading starts, which
     * hides the icon until an ad is ready.
     */
    public void showGiftAd() {
        if (AdConfig.giftInterstitial != null && AdConfig.giftInterstitial.isLoaded()) {
            AdConfig.giftInterstitial.show();
        } else {
            loadGiftInterstitial();
        }
    }

    private void delayedFinish() {
        new Handler().postDelayed(() -> finishNow(), 150L);
    }

    private void finishNow() {
        finish();
    }

    /**
     * popBackStack is asynchronous, so the count read afterwards still includes the entry being
     * popped: above 1 means another sub-screen remains and the back icon is kept, otherwise the
     * home screen is fully restored.
     */
    public void handleMenuAction() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                homeOptionLayout.setVisibility(View.VISIBLE);
                if (!WeatherFormatter.isLiveBackgroundEnabled()) {
                    // Restores the home background straight from backgroundRes, before the branch
                    // below decides whether the home screen is fully restored.
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    videoController.playVideo(videoBackgroundRes);
                    homeBackground.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                }
                WeatherFormatter.setSubScreenShowing(this, false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setBackgroundFlag(false);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setTitle(titleString);
                    setLocationLocked(false);
                    homeOptionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                // With no sub-screen showing, the menu action works the drawer through
                // drawerLayout.closeDrawer and drawerLayout.openDrawer, depending on the drawerLayout.isDrawerOpen check.
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.fragmentContainer);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.fragmentContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item 0 opens MyLocationActivity with code 110 when online and shows the no-network dialog
     * otherwise; item 1 jumps to the first list entry; other positions do nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                if (UtilsLib.isNetworkConnect(this)) {
                    Intent intent = new Intent(this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNoNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as drawer item 0 but without the network check.
     */
    public void openMyLocation() {
        Intent intent = new Intent(this, MyLocationActivity.class);
        startActivityForResult(intent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleBar.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleBar.setClickable(true);
        }
    }

    // Moves the advertisement placeholder to the end of the list, adding one if missing
    private void ensureAdPlaceholder(ArrayList<Address> list) {
        try {
            // Replacing a null argument only creates a local list, so the caller's reference is
            // unaffected.
            if (list == null) {
                list = new ArrayList<>();
            }
            Address adView = null;
            // Only the first placeholder found is moved. Example: [placeholder, Paris, London]
            // becomes [Paris, London, placeholder].
            for (int i = 0; i < list.size(); i++) {
                Address address = list.get(i);
                if (address.isAdView()) {
                    adView = address;
                    list.remove(i);
                    break;
                }
            }
            if (adView != null) {
                list.add(adView);
            } else {
                // A fresh placeholder is labelled with the advertisement string and created with
                // the ad flag set to true.
                list.add(new Address(this.getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onLockScreenChanged(boolean enabled, String source) {
        if (enabled) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    @SuppressLint("CheckResult")
    public void loadFamousCities() {
        // The asset work runs on the io scheduler and results are observed on the main thread; the
        // value is ignored and errors are only logged.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> loadFamousCitiesData(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> MainActivity.ignoreResult((Boolean) result), throwable -> MainActivity.logError(throwable));
    }

    /**
     * Seeds famous cities from the Famous_Cities asset only when the stored list is null or empty.
     * The emitter gets either true or the caught exception, and onComplete() is called in both cases.
     */
    private void loadFamousCitiesData(ObservableEmitter<Object> emitter) {
        try {
            List<FamousCity> famousCities = ApplicationModules.getInstants()
                    .getFamousCities(this);
            if (famousCities == null || famousCities.isEmpty()) {
                GeoPlaceStore.saveFamousCities(this, WeatherFormatter.readAssetFile(this, "Famous_Cities"));
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void ignoreResult(Boolean b) {
    }

    private static void logError(Throwable t) {
        DebugLog.loge(t.getMessage());
    }

    /**
     * Hides the rate option here, in the drawer and in the pages; nothing in this class turns it
     * back on.
     */
    public void markRateHidden() {
        hideRate = true;
        if (navigationFragment != null) {
            navigationFragment.setRateVisibility(true);
        }
        if (addressAdapter != null) {
            addressAdapter.setRateHidden(true);
        }
    }

    /**
     * Needs network and at least one saved address. It maps the pager item to a list index through
     * getRealPosition, uses the first entry when the placeholder page is on screen and the list
     * has two or more entries, and gives a missing location 0, 0 coordinates before opening
     * RadarActivity with code 888.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this, getString(R.string.network_not_found));
            return;
        }
        if (!WeatherFormatter.isNullOrEmpty(ApplicationModules.getAddressList(this))) {
            if (addressAdapter != null) {
                try {
                    int position = addressAdapter.getRealPosition(viewPager.getCurrentItem());
                    Address address = addresses.get(position);
                    if (address.isAdView()) {
                        if (addresses.size() >= 2) {
                            address = addresses.get(0);
                        }
                    }
                    if (address == null || address.getGeometry() == null || address.getGeometry()
                            .getLocation() == null) {
                        if (address == null) {
                            address = new Address();
                        }
                        Location location = new Location(0.0, 0.0);
                        address.setGeometry(new Geometry(location));
                    }
                    String addressId = ApplicationModules.getAddressId(address);
                    Intent i = new Intent(getActivityContext(), RadarActivity.class);
                    i.putExtra("ADDRESS_ID", addressId);
                    i.putExtra("HIDE_RATE", hideRate);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(i, 888);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        } else {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
        }
    }

    /**
     * A DETECT_LOCATION extra starts the IP lookup. Any other extras, or none, mean the service
     * has stored new addresses: the list is reloaded, the pager refreshed and a pending
     * location-button jump applied.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("DETECT_LOCATION")) {
                    requestCurrentLocation(true);
                } else {
                    dismissLoading();
                    List<Address> list = ApplicationModules.getAddressList(context);
                    addresses.clear();
                    addresses.addAll(list);
                    ensureAdPlaceholder(addresses);
                    if (addressAdapter == null) {
                        setupPager();
                    } else {
                        addressAdapter.refreshAll();
                    }
                    if (viewPager != null && addresses.size() >= 2 && pendingLocationSelect) {
                        pendingLocationSelect = false;
                        viewPager.setCurrentItem(1);
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        addressAdapter.updateFragmentAt(1);
                    }
                }
            } else {
                dismissLoading();
                List<Address> list = ApplicationModules.getAddressList(context);
                addresses.clear();
                addresses.addAll(list);
                ensureAdPlaceholder(addresses);
                if (addressAdapter == null) {
                    setupPager();
                } else {
                    addressAdapter.refreshAll();
                }
                if (viewPager != null && addresses.size() >= 2 && pendingLocationSelect) {
                    pendingLocationSelect = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    addressAdapter.updateFragmentAt(1);
                }

            }
        }
    };

    /**
     * Only records the locale change; onRestoreInstanceState performs the relaunch.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartRequested = true;
        }
    };

    /**
     * On connect it dismisses the no-network dialog, then either looks up the location (feature
     * on, no current address) or rebuilds the pager through reloadAddresses. On disconnect it
     * removes the loading dialog and shows a toast. Exceptions are swallowed.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            try {
                isConnected = UtilsLib.isNetworkConnect(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (isConnected) {
                    if (locationDialog != null && locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (currentAddress == null && currentLocation) {
                        requestCurrentLocation(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    dismissLoading();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Keeps the lock icon and the drawer in step when the lock state is changed outside this
     * screen.
     */
    private BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationFragment != null) {
                navigationFragment.onResume();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives each minute and is passed on to the shared clock updater.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdConfig.clockUpdater.onTimeTick();
        }
    };

    /**
     * Gives the advertisement label and the title text an empty click handler, so taps on them are
     * consumed here.
     */
    @OnClick({R.id.tv_advertisement, R.id.tvTitle})
    void fakeClick() {

    }
}
