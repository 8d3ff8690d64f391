/*
 * Drives the lock-screen overlay end to end under Robolectric. A screen-off and screen-on
 * broadcast pair reaches the ServiceLockScreen watcher, which starts LockScreenService. That
 * service adds a window holding the lock pager and fills it with the current place's weather from
 * the proxy. It removes the window when the unlock bar is slid or the feature is turned off in the
 * settings dialog. Other tests cover returning audio focus on dismiss, blocked notifications, a
 * place found only by IP, and a missing overlay permission.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.ApplicationModules;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.NotificationPermission;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.LockScreenPagerAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.weather.WeatherEntity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LockScreenServiceTest extends WeatherProxyTestBase {
    private Application app;

    @Before
    public void featureOn() {
        app = BaseApplication.getInstance();
        // Lock screen and current location are switched on before every test, so each test starts
        // with the feature enabled.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
    }

    /**
     * Every view added to the WindowManager; an empty list means no overlay is showing.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** Screen off then on with the watcher running; the system takes the first focus away on the second request. */
    private LockScreenService screenOffOn() throws Exception {
        // The watcher must be running so the screen broadcasts that follow reach it.
        Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before the screen-on broadcast, so it is the request last made after screen
        // off.
        ShadowAudioManager.AudioFocusRequest first = shadowOf(audio).getLastAudioFocusRequest();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        first.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        // The watcher's reaction is read from the started-service queue. The service is then built
        // from that same intent, so it starts with whatever the watcher put in it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LockScreenService.class, started).create().startCommand(0, 1).get();
    }

    private View lockView() {
        for (View v : windows()) {
            // Picks the window that holds the lock pager; returns null when no such window has
            // been added.
            if (v.findViewById(R.id.viewpager_lock_screen) != null) return v;
        }
        return null;
    }

    private TextView shownTemperature() {
        View lock = lockView();
        // Returns null instead of looking up a view in a missing window, so await's condition can
        // poll before the overlay exists.
        return lock == null ? null : lock.findViewById(R.id.tv_temperature_lock);
    }

    /** With overlays allowed, the screen goes off and on, and the lock screen's weather is drawn. */
    private LockScreenService showLockScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenService service = screenOffOn();
        // Weather arrives over the network and is drawn later on the main looper, so a non-empty
        // temperature marks the screen as drawn.
        await(() -> shownTemperature() != null && shownTemperature().getText().length() > 0);
        return service;
    }

    @Test
    public void screenOffOnShowsTheCurrentPlacesWeatherAndTimeAndUnlockRemovesIt() throws Exception {
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        LockScreenService service = showLockScreen();

        View lock = lockView();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app,
                ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(app)));
        // The stored temperature is converted from Fahrenheit and rounded: 86 gives 30, and 41
        // gives 5.
        long celsius = Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9);
        // Only values from 1 to 9 get a leading zero, so 5 is expected as 05 while 0, 30 and -3
        // stay as they are.
        assertEquals((celsius > 0 && celsius < 10 ? "0" : "") + celsius, shownTemperature().getText().toString());
        assertEquals(WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), app),
                ((TextView) lock.findViewById(R.id.tv_summary_lock)).getText().toString());
        assertEquals("Hanoi,Vietnam", ((TextView) lock.findViewById(R.id.tv_address_lock)).getText().toString());
        String clock = ((TextView) lock.findViewById(R.id.tv_time_hour_lock)).getText().toString();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        // A minute earlier is also accepted, since the clock may have been drawn just before the
        // minute turned.
        assertTrue(clock, clock.equals(hhmm.format(new Date(now))) || clock.equals(hhmm.format(new Date(now - 60000))));

        // Sliding the unlock bar to its end closes the overlay.
        lock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without measure and layout the views have zero size, and the bar's width could not serve
        // as the end of the slide.
        lock.layout(0, 0, 1080, 1920);
        View bar = lock.findViewById(R.id.iv_unlock);
        assertTrue(bar.getWidth() > bar.getHeight());
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // A down event near the left edge, a move to the full width, then an up event make a
        // complete slide along the bar's middle.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        // With no window left and the service stopped by itself, the slide both removed the
        // overlay and ended the service.
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dismissingTheLockScreenGivesItsAudioFocusBack() throws Exception {
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        LockScreenService service = showLockScreen();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // This is the listener of the focus request the lock screen holds; dismiss must abandon
        // exactly this one.
        AudioManager.OnAudioFocusChangeListener held = shadowOf(audio).getLastAudioFocusRequest().listener;
        assertNotNull(held);

        service.dismiss();
        assertEquals(held, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void pagesWithoutAScreenListenerTakeTheUnlockBarAndSettingsDone() {
        // The service is created but never started, so no window is added; the adapter is built by
        // hand with several null arguments.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        LockScreenPagerAdapter adapter = new LockScreenPagerAdapter(service, null, null, service, service, null,
                new NotificationPermission(service), new ViewPager(service));
        View page = (View) adapter.instantiateItem(new FrameLayout(service), 0);
        long t = SystemClock.uptimeMillis();
        // A down event on the unlock bar is dispatched with those null arguments in place; the
        // test fails if it throws.
        page.findViewById(R.id.iv_unlock).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));

        page.findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        dialog.findViewById(R.id.tvDoneLock).performClick();
        // Pressing Done stores the toggle's off state in the preferences.
        assertFalse(PreferenceHelper.isLockScreenEnable(app));
    }

    @Test
    public void settingsDialogTurningTheFeatureOffClosesItAndStopsTheWatcher() throws Exception {
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        showLockScreen();

        lockView().findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        dialog.findViewById(R.id.tvDoneLock).performClick();

        assertFalse(PreferenceHelper.isLockScreenEnable(app));
        assertTrue(windows().isEmpty());
        // Turning the feature off stops the watcher as well as closing the overlay.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With the feature off, the next screen event stops the overlay service instead of starting it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast before the stopped-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withNotificationsBlockedTheDialogWarnsInsteadOfScheduling() throws Exception {
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        showLockScreen();
        android.app.AppOpsManager ops = (android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Posting notifications is marked as ignored for this app, and the test then expects the
        // dialog to treat notifications as blocked.
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_POST_NOTIFICATION, app.getApplicationInfo().uid,
                app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);

        lockView().findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ToggleButton daily = dialog.findViewById(R.id.tg_notifi_screen_menu);
        // With notifications blocked, the daily toggle cannot be clicked.
        assertFalse(daily.isClickable());
        dialog.findViewById(R.id.tvDoneLock).performClick();

        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        // Nothing was saved under the daily notification key, so it still reads as empty.
        assertEquals("", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
    }

    @Test
    public void unknownPlaceIsLookedUpByIpAndThenShown() throws Exception {
        // No place is saved here, so the lock screen must find one through the IP lookup before it
        // can draw.
        showLockScreen();

        assertNotNull(ApplicationModules.getCurrentAddress(app));
        // The stored place has the latitude of the IP answer, matching the Hanoi latitude used in
        // the other tests.
        assertEquals(21.0285, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-9);
    }

    @Test
    public void withoutOverlayPermissionItAsksForItAndAddsNoWindow() {
        ShadowSettings.setCanDrawOverlays(false);
        saveCurrentPlace("Hanoi,Vietnam", 21.0285, 105.8542);
        // The service is started directly, without the screen broadcasts, so the test reaches the
        // permission check on its own.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);

        assertTrue(windows().isEmpty());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The overlay permission screen is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
    }
}
