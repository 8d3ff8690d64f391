/*
 * Shows weather in a full-screen window drawn over other apps, run as a started service. onCreate
 * checks the lock screen setting and the overlay permission, adds two overlay windows, takes audio
 * focus, and reads the first saved address's cached weather on an IO thread. On the main thread
 * that result either goes to showWeather or starts a current-location lookup or a weather request,
 * whose callbacks (onSuccess, onError, onErrorResponse) save and display the new data. The fields
 * address, weatherEntity and pagerAdapter are shared by these callbacks and the EventBus
 * subscriber. A completed swipe, most pager button clicks, and a ringing or active call all stop
 * the service, and onDestroy removes the windows and releases the listeners.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AutoStartChecker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.LockScreenPagerAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.Event;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.LocationNetwork;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.CurrentLocationFetcher;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.HourlyWeatherLoader;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.indicator.CirclePageIndicatorLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.kenburnsview.KenBurnsView;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ClickTracker;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.ScreenEventListener;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Implements several callback interfaces so that the pager adapter, the weather loader and the
 * location fetcher all report back to this one instance, which showWeather passes into
 * LockScreenPagerAdapter three times as this.
 */
public class LockScreenService extends Service implements Response.ErrorListener, LockScreenPagerAdapter.LockPageListener,
        WeatherCallback, ClickTracker, ScreenEventListener {
    /**
     * SharedPreference key holding 1 once the overlay settings screen has been opened. After that,
     * ensureOverlayPermission no longer opens the screen and turns the lock screen off instead.
     */
    private final String overlayPermissionFlagKey = "FLAG_GRANT_OVERLAY_PERMISSION";
    private WindowManager windowManager;
    /**
     * lockScreenView becomes the MATCH_PARENT window the user sees. overlayView is an empty
     * zero-size window added before it.
     */
    private View lockScreenView, overlayView;
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private NotificationPermission locationHelper;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private KenBurnsView backgroundView;
    private Context context;
    private CirclePageIndicatorLockScreen pageIndicator;
    private ImageView darkBackgroundView;
    /**
     * Last weather loaded or shown. While it is null, any network failure stops the service,
     * because there is nothing to fall back on.
     */
    private WeatherEntity weatherEntity;

    /**
     * Starts as an empty Address, so it is never null before loadWeather replaces it with the
     * first saved address. The EventBus handler and the IP lookup in onSuccess also replace it.
     */
    private Address address = new Address();
    private LinearLayout preparingDataLayout;
    private SwipeRefreshLayout refreshLayout;
    private SwipeLayout swipeLayout;

    public LockScreenService() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before it reaches super, so resources and strings this
        // service resolves go through LocaleContextWrapper.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    @SuppressLint({"InflateParams", "InlinedApi", "CheckResult"})
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // When the lock screen is off, the early return leaves EventBus unregistered and leaves
        // windowManager and lockScreenView null. onDestroy checks both of those for null before
        // calling removeView.
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            stopSelf();
            return;
        }
        // Registered before the permission check, so onMessageEvent can receive
        // CURRENT_ADDRESS_CHANGED for the service's whole life. onDestroy unregisters it.
        EventBus.getDefault().register(this);

        audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        locationHelper = new NotificationPermission(context);
        overlayView = new View(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        // Inflated with no parent, because the view becomes the root of its own window through
        // WindowManager.addView.
        lockScreenView = inflater.inflate(R.layout.view_lock_screen, null);

        // When the permission is present, ensureOverlayPermission has already added both windows.
        // When it returns false, nothing else is set up and the service stops.
        if (ensureOverlayPermission()) {
            initViews();
            requestAudioFocus();
            loadWeather();
        } else {
            stopSelf();
        }
    }

    @SuppressLint("CheckResult")
    private void loadWeather() {
        // The emitter produces exactly one outcome. true means cached weather exists. false means
        // data must be fetched. An error means there is no usable saved address. For example, a
        // saved city with coordinates but no cache emits false, and the subscriber then calls
        // refreshWeatherIfStale(null), which sends a network request.
        Observable.create(emitter -> {
            try {
                List<Address> addressList = ApplicationModules.getAddressList(context);
                if (addressList == null || addressList.isEmpty()) {
                    emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    return;
                }

                // The address field is written here on the IO thread and read later by the
                // subscriber on the main thread.
                address = addressList.get(0);
                if (address == null) {
                    emitter.onError(new NullPointerException(getString(R.string.lbl_location_not_found)));
                    return;
                }

                // A current-location entry without coordinates cannot be used to look up weather,
                // so false is emitted. The subscriber repeats this same test to choose
                // CurrentLocationFetcher over a weather request.
                if (address.isCurrentAddress && address.getGeometry() == null) {
                    emitter.onNext(false);
                    return;
                }

                // The cache is keyed by ApplicationModules.getAddressId, the same key onSuccess
                // uses when it saves fresh weather.
                weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
                if (weatherEntity == null) {
                    emitter.onNext(false);
                    return;
                }
                // The formatted address is copied into the entity, because showWeather takes the
                // page title from getAddressFormatted.
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            } finally {
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    DebugLog.loge("");
                    // The observable is untyped, so the emitted flag is cast back to boolean.
                    // false leads to one of two paths: a location lookup for a current address
                    // with no coordinates, or a weather request for any other address.
                    if ((boolean) result) {
                        showWeather(weatherEntity);
                    } else if (address.isCurrentAddress && address.getGeometry() == null)
                        new CurrentLocationFetcher(LockScreenService.this).fetch(context);
                    else
                        refreshWeatherIfStale(null);
                }, e -> {
                    // Every error ends the service, including the missing-location error raised
                    // when no address is saved.
                    DebugLog.loge(e.getMessage());
                    stopSelf();
                });
    }

    private boolean wasOverlayPermissionRequested() {
        // The default of 0 means the settings screen was never opened. Any value of 1 or more
        // counts as already requested.
        return SharedPreference.getInt(context, overlayPermissionFlagKey, 0) >= 1;

    }

    /**
     * Below Android M, overlay permission is granted at install, so the windows are added
     * directly. From M on, a missing permission takes one of two paths: the first time, the system
     * overlay settings screen for this package opens and the flag is stored; after that, the lock
     * screen preference is cleared and the unlock action is broadcast. Only the two branches that
     * call addOverlayViews return true.
     */
    public boolean ensureOverlayPermission() {
        boolean result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!RuntimePermissions.checkOverlayPermission(this)) {
                if (wasOverlayPermissionRequested()) {
                    // Stores false under KEY_LOCK_SCREEN, the same key the tvDoneLock click
                    // checks.
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    if (!AutoStartChecker.isAutoStartEnabled(context)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                    }
                    // Sends the same unlock action that the tvDoneLock click sends.
                    this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
                    result = false;
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                    // NEW_TASK is required here because a Service has no activity task of its own
                    // to start the settings activity into.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    SharedPreference.setInt(context, overlayPermissionFlagKey, 1);

                    // Returning false makes onCreate stop the service. The user has to grant the
                    // permission, and the service has to be started again.
                    result = false;
                }
            } else {
                addOverlayViews();
                result = true;
            }
        } else {
            addOverlayViews();
            result = true;
        }
        return result;
    }

    public void addOverlayViews() {
        if (RuntimePermissions.checkOverlayPermission(this)) {
            DebugLog.loge("");
            try {
                final int overlayType;
                // From Android O on, apps may only use TYPE_APPLICATION_OVERLAY for overlays.
                // Older versions use the system overlay and system alert types.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }
                final WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                // Zero width and height, not focusable and not touch-modal, so this window takes
                // no key input and lets touches outside its empty bounds pass through.
                final WindowManager.LayoutParams params = new
                        WindowManager.LayoutParams(0, 0, overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

                assert mWindowManager != null;
                mWindowManager.addView(overlayView, params);

                final int lockScreenType;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    lockScreenType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    lockScreenType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                // The lock screen window fills the screen, and its flags are 0, so unlike
                // overlayView it can take focus and receives touches.
                WindowManager.LayoutParams lockScreenParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT
                        , WindowManager.LayoutParams.MATCH_PARENT
                        , lockScreenType
                        , 0
                        , PixelFormat.TRANSLUCENT);

                mWindowManager.addView(lockScreenView, lockScreenParams);
            } catch (Exception e) {
                // Any failure in addView is only logged, and ensureOverlayPermission still returns
                // true.
                e.printStackTrace();
            }
        }
    }

    public void requestAudioFocus() {
        // The listener is kept in a field so onDestroy can abandon focus with the same instance.
        focusChangeListener = this::onAudioFocusChanged;
        audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChanged(int focusChange) {
        switch (focusChange) {
            // A loss that allows ducking is only logged, and the lock screen stays.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // The audio mode is read 100 ms after a transient loss, on a new single-thread
                // executor. Calling shutdown right after schedule still lets the already scheduled
                // delayed task run, because that is the executor's default policy.
                ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
                worker.schedule(this::stopIfAudioBusy, 100, TimeUnit.MILLISECONDS);
                worker.shutdown();
                break;
        }
    }

    // Closes the lock screen while a call is ringing or in progress
    private void stopIfAudioBusy() {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Runs on the executor thread, not the main thread. Any other mode leaves the lock screen
        // open.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                stopSelf();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O on, each start command puts the service in the foreground with an ongoing
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One channel id is shared by the builder and the NotificationChannel. Creating a channel
     * again with the same id keeps a single channel, so calling this on every start command is
     * harmless. The foreground notification id must be non-zero.
     */
    private void startForegroundNotification() {
        String id = "weather_lock_screen";
        Notification.Builder builder = new Notification.Builder(this, id);

        builder
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setTicker(id);

        CharSequence name = "Lock Screen Service";
        String description = "Lock Screen Service";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.setDescription(description);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.createNotificationChannel(mChannel);
        startForeground(1338, builder.build());
    }

    @SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
    private void initViews() {
        // density converts dp to pixels. For example, on a screen with density 2.0 the indicator
        // radius becomes 5 × 2.0 = 10 px.
        float scale = getResources().getDisplayMetrics().density;

        swipeLayout = lockScreenView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = lockScreenView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = lockScreenView.findViewById(R.id.viewpager_lock_screen);
        backgroundView = lockScreenView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = lockScreenView.findViewById(R.id.indicator_lock);
        darkBackgroundView = lockScreenView.findViewById(R.id.iv_dark_background);
        preparingDataLayout = lockScreenView.findViewById(R.id.ll_preparing_data);
        // The preparing-data layout stays visible until showWeather receives a non-null entity and
        // hides it.
        preparingDataLayout.setVisibility(View.VISIBLE);

        pageIndicator.setRadius(5 * scale);
        // The pull gesture is disabled, but its listener is still wired to refreshWeather.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this::refreshWeather);
        // The indicator consumes every touch, so its dots cannot be tapped or dragged to change
        // the page.
        pageIndicator.setOnTouchListener(LockScreenService::consumeTouch);
        // The pager opens on page 0, so the left edge is enabled first. onPageChanged switches the
        // edge when the page changes.
        enableLeftSwipe();
        updateDarkBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            lockScreenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // A completed open dismisses the lock screen. While dragging, the pager fades. If the
        // swipe falls back closed, full opacity returns.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                dismiss();
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {

            }

            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                // The pager fades linearly over 300 px of drag in either direction. For example,
                // leftOffset −150 or 150 gives (300 − 150) / 300 = 0.5, 0 gives 1, and 300 gives
                // 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / 300f);
            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                viewPager.setAlpha(1);
            }
        });
    }

    private void refreshWeather() {
        // Passing the current entity skips the request while the data is still fresh. With no
        // entity, a request is always made.
        refreshWeatherIfStale(weatherEntity);
    }

    private static boolean consumeTouch(View view, MotionEvent event) {
        // Returning true marks every touch as consumed.
        return true;
    }

    public void updateDarkBackground() {
        // The default is false, so the dark layer stays hidden unless the preference has been
        // switched on.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false))
            darkBackgroundView.setVisibility(View.GONE);
        else
            darkBackgroundView.setVisibility(View.VISIBLE);
    }

    private void enableLeftSwipe() {
        // Only one horizontal edge is enabled at a time. This one allows the left-edge drag onto
        // img_background and is used for page 0.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);

        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // This one allows the right-edge drag and is used for page 1.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);

        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    @Override
    public void disallowPagerIntercept() {
        // Sets the disallow flag on the pager and its ancestors, swipeLayout among them, so none
        // of them takes over the current touch stream from the child that asked.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void disallowSwipeIntercept() {
        // swipeLayout is only assigned in initViews, so a call made before that point is ignored.
        if (swipeLayout != null) {
            DebugLog.loge("");
            swipeLayout.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onPageChanged() {
        // Page 0 enables the left edge and page 1 the right edge. Any other index keeps whichever
        // edge was set last.
        if (viewPager.getCurrentItem() == 0)
            enableLeftSwipe();
        else if (viewPager.getCurrentItem() == 1)
            enableRightSwipe();
    }

    private void refreshWeatherIfStale(WeatherEntity entity) {
        // Nothing is requested when the address has no coordinates, as happens with a
        // current-location entry still waiting for its lookup.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            // Cached data younger than 15 minutes is still used
            if (entity != null && System.currentTimeMillis() - entity.getUpdatedTime() < 900000L) {
                refreshLayout.setRefreshing(false);
                return;
            }

            // The loader reports back through onSuccess or onError with
            // RequestType.WEATHER_REQUEST.
            final HourlyWeatherLoader loader = new HourlyWeatherLoader(RequestType.WEATHER_REQUEST, this);
            loader.requestWeather(lat, lng, 0L);
        }
    }

    /**
     * The adapter is built only once, on the first call. Later calls do not pass the new entity
     * into a constructor; they only call updateData. A null entity on the first call builds the
     * adapter with no weather and no title.
     */
    private void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            preparingDataLayout.setVisibility(View.GONE);

            // The background image comes from the icon of the current conditions, so getCurrently
            // must not be null here.
            backgroundView.setImageResource(WeatherFormatter.getBackgroundRes(weatherEntity.getCurrently().getIcon()));
            String locationName = weatherEntity.getAddressFormatted();

            if (pagerAdapter == null) {
                pagerAdapter = new LockScreenPagerAdapter(this
                        , weatherEntity
                        , locationName
                        , this
                        , this
                        , this
                        , locationHelper
                        , viewPager);

                viewPager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        } else if (pagerAdapter == null) {
            pagerAdapter = new LockScreenPagerAdapter(this
                    , null
                    , null
                    , this
                    , this
                    , this
                    , locationHelper
                    , viewPager);

            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
        }
        pagerAdapter.updateData();
        // Each page selection calls onPageChanged to switch the allowed swipe edge.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void dismiss() {
        // onDestroy is called directly, so the windows are removed at once rather than when the
        // system later destroys the stopped service.
        stopSelf();
        onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only CURRENT_ADDRESS_CHANGED is handled. It is ignored when current location is disabled
        // or no current address is stored. Only the address field and the page title change. No
        // new weather is loaded here, but the next refresh uses the new coordinates.
        if (event == Event.CURRENT_ADDRESS_CHANGED) {
            if (WeatherFormatter.isCurrentLocationEnabled(context)) {
                Address updatedAddress = ApplicationModules.getCurrentAddress(context);
                if (updatedAddress == null)
                    return;
                address = updatedAddress;
                if (pagerAdapter != null)
                    pagerAdapter.setAddress(address.getFormatted_address());
            }
        }
    }

    @Override
    public void onItemClick(View view, boolean navigationCitiesClick) {
        // Every case closes the lock screen except tvDoneLock, which closes it only when
        // KEY_LOCK_SCREEN is stored as false.
        switch (view.getId()) {
            case R.id.iv_camera_lock:
                // The camera icon opens the app. When isAppRunning reports that it is not running,
                // the package manager's launch intent is used. Otherwise MainActivity is started
                // with CLEAR_TASK, replacing the existing task.
                if (!WeatherFormatter.isAppRunning(context, "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps")) {
                    String appPackageName = "com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps";
                    PackageManager manager = getPackageManager();
                    Intent launchIntent = manager.getLaunchIntentForPackage(appPackageName);
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                    }
                } else {
                    // While MainActivity is in the foreground no activity is started, and the
                    // lock screen still closes.
                    if (!BaseApplication.isInForeground()) {
                        Intent intent = new Intent(LockScreenService.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                // Share and rate remove the lock screen windows first, then open the share sheet
                // or the app's store listing.
                stopSelf();
                onDestroy();
                AppLinks.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                AppLinks.openAppListing(context);
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.tvDoneLock:
                if (!PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                    stopSelf();
                    onDestroy();
                    this.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("LockScreenService destroy");
        // Teardown runs in this order: EventBus, both windows, the adapter, audio focus, then
        // super.
        EventBus.getDefault().unregister(this);
        try {
            // Each removeView has its own try, so a failure on one window (for example, a view
            // that was never attached) still lets the other be removed.
            if (lockScreenView != null && windowManager != null)
                windowManager.removeView(lockScreenView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (overlayView != null && windowManager != null)
                windowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pagerAdapter != null)
            pagerAdapter.release();
        // focusChangeListener is null when onCreate stopped before requestAudioFocus, and then
        // there is nothing to abandon.
        if (focusChangeListener != null)
            audioManager.abandonAudioFocus(focusChangeListener);
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, String data, String tag) {
        DebugLog.loge(requestType);
        // Only two request types are handled. A weather response is parsed and saved off the main
        // thread. A location response updates the stored current address and then asks for
        // weather.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            refreshLayout.setRefreshing(false);
            Observable.create(emitter -> {
                try {
                    WeatherEntity updatedWeather = WeatherFormatter.parseWeather(data);
                    if (updatedWeather != null) {
                        // The timestamp is what refreshWeatherIfStale compares against. For
                        // example, data saved at time T and refreshed at T plus 10 minutes gives
                        // 600000 < 900000, so no request is made.
                        updatedWeather.setUpdatedTime(System.currentTimeMillis());
                        if (address != null) {
                            updatedWeather.setAddressFormatted(address.getFormatted_address());
                            // Saved under the same address id that loadWeather reads, so the next
                            // start can show this cache.
                            ApplicationModules.getInstants().saveWeatherData(LockScreenService.this, ApplicationModules.getAddressId(address), updatedWeather);
                        }
                    }
                    emitter.onNext(updatedWeather);
                } catch (Exception e) {
                    DebugLog.loge(e);
                    emitter.onError(e);
                }
                emitter.onComplete();
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // On success the new entity replaces the field and is shown. If nothing
                        // has been shown yet, a failure stops the service. Otherwise the older
                        // weather stays on screen.
                        if (result != null)
                            showWeather(weatherEntity = (WeatherEntity) result);
                        else if (weatherEntity == null)
                            stopSelf();
                    }, e -> {
                        if (weatherEntity == null)
                            stopSelf();
                        DebugLog.loge(e.getMessage());
                    });
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // The ipfind answer is saved as the current address, as the other callers of the
            // lookup do, then reloaded. If it still has no coordinates, refreshWeatherIfStale does
            // nothing.
            try {
                LocationNetwork place = new com.google.gson.Gson().fromJson(data, LocationNetwork.class);
                Address current = new Address();
                current.isCurrentAddress = true;
                // For example, city A and country B give "A,B". A null city gives ",B".
                current.setFormatted_address(String.format("%s,%s", place.getCity() == null ? "" : place.getCity(), place.getCountry()));
                current.setGeometry(new Geometry(new Location(place.getLatitude(), place.getLongitude())));
                PreferenceHelper.saveObjectSPR(current, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // A parse or save failure is only logged. The stored current address is still read
                // back below.
                DebugLog.loge(e);
            }
            address = ApplicationModules.getCurrentAddress(context);
            refreshWeatherIfStale(weatherEntity);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        // With weather already shown, the rate button is hidden, as offline. With none, the service
        // stops.
        if (weatherEntity == null)
            stopSelf();
        else {
            if (pagerAdapter != null)
                pagerAdapter.hideRateButton();
        }
    }

    @Override
    public void onError(RequestType requestType, int errorType, String errorMessage) {
        // Handles any request type, including a failed location lookup, exactly as onErrorResponse
        // does: it clears the spinner, then either stops the service or hides the rate button.
        DebugLog.loge(requestType);
        refreshLayout.setRefreshing(false);
        if (weatherEntity == null)
            stopSelf();
        else {
            if (pagerAdapter != null)
                pagerAdapter.hideRateButton();
        }
    }

}
