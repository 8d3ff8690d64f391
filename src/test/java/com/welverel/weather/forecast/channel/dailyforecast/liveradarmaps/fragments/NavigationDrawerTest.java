/*
 * Drives the home screen through its drawer under Robolectric and checks what each entry does: the
 * activity or chooser it starts, the preference or job it writes, the dialog it shows and the
 * service it starts or stops. Before each test, Paris is saved and the country lookup is pointed
 * at the test server through a system property. Each test calls launch, which gets past the splash
 * and dismisses start-up dialogs before any tap. tapInDrawer opens the static drawer, clicks one
 * entry and advances the main looper; nextActivity and latestShownDialog then read what the tap
 * produced.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.AppDriver;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.MyLocationActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar.RadarActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.Preference;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.AppLinks;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Geometry;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Location;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.news.NewsHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.service.ServiceLockScreen;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the home screen: each entry run from the open drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NavigationDrawerTest extends WeatherProxyTestBase {
    /**
     * The application context; preferences written through it are the ones the launched activity
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records the activities and services the app starts and stops. Reading a queue pops its
     * oldest entry, so each read consumes one intent.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    private final AppDriver driver = new AppDriver();
    /**
     * Set by launch and replaced on each launch, so after the second launch in the exit-dialog
     * test the helpers act on the new activity.
     */
    private MainActivity activity;

    @Before
    public void savePlace() {
        // One saved place, so the pager has a weather page and the radar entry has an address to
        // pass on.
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.addAddress(context, paris);
        // Points the country lookup at the test server's address. clearCountryLookup removes the
        // property after each test so a later test does not inherit it.
        System.setProperty("country.code.url", server.countryCodeUrl());
    }

    @After
    public void clearCountryLookup() {
        System.clearProperty("country.code.url");
    }

    /** Launches the home screen past its splash and drops its start-up dialogs. */
    private void launch() {
        activity = (MainActivity) driver.launch(new Intent(context, MainActivity.class));
        // Start-up dialogs would otherwise be the latest dialog and sit over the drawer.
        // Dismissing them means latestShownDialog later sees only dialogs that the tapped entry
        // opened.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        // Runs whatever the dismissals posted before the test starts tapping.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock in 100 ms steps, rounding up: run(150) takes two steps and
     * run(0) takes none. The 5 ms real sleep per step gives background threads time to deliver
     * results for the looper to handle, so 1500 ms of app time costs about 75 ms of wall time.
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Opens the drawer and taps the entry with this id, then lets the app run for a while. */
    private void tapInDrawer(int id) {
        // Opens the drawer without animation, so one idle leaves it fully open and the assertion
        // holds.
        NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.fragmentContainer, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
        // The entry is looked up inside the drawer's container, so the id must belong to a view in
        // the drawer; an id not found there gives null and the click throws.
        View entry = NavigationDrawerFragment.fragmentContainer.findViewById(id);
        entry.performClick();
        // Gives delayed handlers and background work posted by the click 1.5 seconds of looper
        // time before the test checks results.
        run(1500);
    }

    private static Dialog latestShownDialog() {
        // ShadowDialog keeps returning the last dialog even after it is dismissed. A hidden dialog
        // is therefore returned as null rather than handed to a test as if the tap had opened it.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() ? latest : null;
    }

    private Intent nextActivity() {
        // Pops the oldest started activity not yet read, or null when none is queued.
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void homeEntryShowsFirstPage() {
        launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Moves off the place's page; the test expects the Home entry to bring the pager back to
        // item 1.
        pager.setCurrentItem(0, false);
        tapInDrawer(R.id.llHome);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void locationsEntryOpensLocationManager() {
        launch();
        tapInDrawer(R.id.llLocation);
        Intent started = nextActivity();
        assertEquals(MyLocationActivity.class.getName(), started.getComponent().getClassName());
        // The test expects the drawer to stay locked closed while the location manager is open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void radarEntryOpensRadarForShownAddress() {
        launch();
        tapInDrawer(R.id.llWeatherRadar);
        Intent started = nextActivity();
        assertEquals(RadarActivity.class.getName(), started.getComponent().getClassName());
        // The radar screen receives the shown place's formatted address under ADDRESS_ID.
        assertEquals("Paris, France", started.getStringExtra("ADDRESS_ID"));
    }

    @Test
    public void widgetsEntryOpensWidgetsGuide() {
        launch();
        tapInDrawer(R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void shareEntryOffersStoreLinkToInstalledSocialApp() {
        // Registers an activity in a social app's package that accepts ACTION_SEND with text, so
        // the share entry has an installed target to aim at.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.twitter.android", "com.twitter.android.Composer"));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.twitter.android", "com.twitter.android.Composer"), sendFilter());
        launch();
        tapInDrawer(R.id.llShare);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as EXTRA_INTENT. That intent must be aimed at
        // the registered package and carry the store link built from this app's package name.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", inner.getPackage());
        assertEquals("http://play.google.com/store/apps/details?id=" + context.getPackageName(),
                inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static IntentFilter sendFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType declares a checked exception; for this fixed type it is rethrown
            // unchecked only to satisfy the compiler.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        return filter;
    }

    @Test
    public void reportProblemEntrySendsMailWithAppName() {
        launch();
        tapInDrawer(R.id.ll_report_problem);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient address; the subject is the report label and the app name joined
        // by one space.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(context.getString(R.string.lbl_report_problem) + " " + context.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateEntryOpensStoreListing() {
        launch();
        tapInDrawer(R.id.llRate);
        assertEquals("market://details?id=" + context.getPackageName(), nextActivity().getDataString());
    }

    @Test
    public void moreAppsEntryOpensFetchedAppPathOnceOnline() {
        // Resets the static fetched path so a value left by an earlier test cannot decide the
        // first tap.
        AppLinks.appPath = "";
        launch();
        // On the first tap the device is offline and the entry falls back to a built-in listing.
        // After one online tap the fetched listing is used. The third tap, offline again, shows
        // the fetched listing is kept rather than replaced by the fallback.
        driver.setNetwork(false);
        tapInDrawer(R.id.llMoreApp);
        assertEquals("market://details?id=com.cyclecalendar.trackercycle.menstrualcycle.cycletracker", nextActivity().getDataString());
        driver.setNetwork(true);
        tapInDrawer(R.id.llMoreApp);
        assertEquals("market://details?id=org.example.maker.apps", nextActivity().getDataString());
        driver.setNetwork(false);
        tapInDrawer(R.id.llMoreApp);
        assertEquals("market://details?id=org.example.maker.apps", nextActivity().getDataString());
    }

    @Test
    public void lockScreenToggleStartsAndStopsService() {
        // With overlay permission granted, the toggle turns the lock screen on directly.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        tapInDrawer(R.id.tg_lock_screen);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // Turning it off asks first: the flag and the service change only after the positive
        // button of that framework alert dialog is clicked.
        tapInDrawer(R.id.tg_lock_screen);
        android.app.AlertDialog confirm = (android.app.AlertDialog) latestShownDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click handler runs on the main looper; idling lets it save the flag and
        // stop the service before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void lockScreenToggleWithoutOverlayAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        tapInDrawer(R.id.tg_lock_screen);
        // Without overlay permission the tap opens the system overlay settings instead and leaves
        // the flag false.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
    }

    @Test
    public void dailyNotificationToggleSchedulesAndCancelsJobs() {
        launch();
        tapInDrawer(R.id.tg_alarm);
        // This flag is stored as the text true or false and read with getStringKey, while the
        // lock-screen and ongoing flags are stored as booleans.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        // Switching on leaves one job request under this tag; the second tap must cancel it,
        // leaving none.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").size());

        tapInDrawer(R.id.tg_alarm);
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_2").isEmpty());
    }

    @Test
    public void ongoingNotificationToggleSavesAndStartsNotification() {
        launch();
        tapInDrawer(R.id.tg_notifi_ongoing);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());

        tapInDrawer(R.id.tg_notifi_ongoing);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
    }

    @Test
    public void ongoingNotificationOffCancelsTheAlarmSetAtSetup() {
        // Finishing setup with the second-settings notification toggle leaves an alarm that
        // scheduledAlarm(102) finds. Switching ongoing off from the drawer must then remove that
        // alarm as well as flip the flag.
        finishSetupWith(R.id.tg_notifi_second_settings);
        assertNotNull(scheduledAlarm(102));
        launch();
        tapInDrawer(R.id.tg_notifi_ongoing);

        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
        assertNull(scheduledAlarm(102));
    }

    @Test
    public void weatherNewsToggleAsksOverlayThenConfirmsTurnOff() {
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        // Without overlay permission the tap enables news at once and shows a prompt titled with
        // the today's-news label; the prompt's positive button leads to the overlay settings.
        tapInDrawer(R.id.tg_daily_weather_news);
        assertTrue(NewsHelper.isNewsEnabled(context));
        MaterialDialog prompt = (MaterialDialog) latestShownDialog();
        assertEquals(context.getString(R.string.lbl_today_weather_news), prompt.getTitleView().getText().toString());
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity().getAction());

        tapInDrawer(R.id.tg_daily_weather_news);
        // The second tap only shows a confirmation: news stays enabled until its negative button
        // is clicked and the looper has idled.
        MaterialDialog confirm = (MaterialDialog) latestShownDialog();
        assertTrue(NewsHelper.isNewsEnabled(context));
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NewsHelper.isNewsEnabled(context));
    }

    @Test
    public void languageEntrySavesChoiceAndRestarts() {
        // The SIM country is set before launch; with it, the test expects Auto at index 0 and
        // Português at index 2 of the language list.
        shadowOf((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("br");
        launch();
        tapInDrawer(R.id.ll_languages_settings);
        // The list dialog can appear only after background work, so the looper is advanced in 100
        // ms steps, at most 50 times (about 5 seconds), until a dialog is showing.
        for (int i = 0; i < 50 && latestShownDialog() == null; i++) {
            run(100);
        }
        MaterialDialog dialog = (MaterialDialog) latestShownDialog();
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.lbl_auto), dialog.getItems().get(0).toString());
        int portuguese = dialog.getItems().indexOf("Português");
        assertEquals(2, portuguese);
        clickItem(dialog, portuguese);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The choice is saved at once, but the restart comes later. So 3.5 seconds of looper time
        // pass before the test reads the MainActivity intent and checks FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals("pt", LocaleContextWrapper.getLanguage(context));
        run(3500);
        Intent restart = nextActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void autoStartEntryAndInfoIconShowTheirDialogs() {
        launch();
        // Called on the static drawer fragment before the entry is tapped. The entry's dialog is
        // expected to show the enable-auto-start text, and the info icon's dialog an OK-got-it
        // button.
        MainActivity.navigationFragment.showAutoStartManager();
        tapInDrawer(R.id.ll_auto_start_manager);
        MaterialDialog dialog = (MaterialDialog) latestShownDialog();
        assertEquals(context.getString(R.string.lbl_enable_auto_start_content), dialog.getContentView().getText().toString());
        dialog.dismiss();
        tapInDrawer(R.id.iv_auto_start_description);
        MaterialDialog info = (MaterialDialog) latestShownDialog();
        assertEquals(context.getString(R.string.lbl_ok_got_it), info.getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    /** Taps a row of a material list dialog. */
    static void clickItem(MaterialDialog dialog, int index) {
        RecyclerView list = dialog.getRecyclerView();
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out by hand. At 1000 by 20000 px there is room for many rows, and
        // findViewHolderForAdapterPosition returns a holder for the index instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        holder.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unitSettingsChangeHomePageValues() {
        launch();
        // Views of the first page that shows weather. texts copies their strings now, because the
        // same views will show the new values after the change.
        List<TextView> before = homeTexts();
        assertFalse("home page shows no weather", before.isEmpty());
        List<String> old = texts(before);

        tapInDrawer(R.id.ll_unit_settings);
        UnitSettingsDialogFragment settings = (UnitSettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View root = settings.getView();
        root.findViewById(R.id.tg_temperature).performClick();
        root.findViewById(R.id.tg_time_format).performClick();
        root.findViewById(R.id.rl_distance_format).performClick();
        // Each format row opens a list dialog. The picks are index 2 for distance, 1 for pressure,
        // 1 for precipitation and 3 for date; the asserts below expect these to save Ms, inHg and
        // in.
        clickItem((MaterialDialog) latestShownDialog(), 2);
        root.findViewById(R.id.rl_pressure_format).performClick();
        clickItem((MaterialDialog) latestShownDialog(), 1);
        root.findViewById(R.id.rl_precipitation_format).performClick();
        clickItem((MaterialDialog) latestShownDialog(), 1);
        root.findViewById(R.id.rl_date_format).performClick();
        clickItem((MaterialDialog) latestShownDialog(), 3);
        root.findViewById(R.id.btn_done).performClick();
        run(500);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("Ms", SharedPreference.getString(context, "WIND_SPEED_UNIT", ""));
        assertEquals("inHg", SharedPreference.getString(context, "PRESSURE_UNIT", ""));
        assertEquals("in", SharedPreference.getString(context, "PRECIPITATION_UNIT", ""));
        // Reads the same seven views again. Each must now show a different string, and any value
        // the settings failed to reach is named by its index in the failure message.
        List<String> now = texts(before);
        for (int i = 0; i < old.size(); i++) {
            assertNotEquals("value " + i + " unchanged: " + old.get(i), old.get(i), now.get(i));
        }
    }

    /** Temperature, its unit, wind speed, pressure, precipitation, date and sunrise of the first page with weather. */
    private List<TextView> homeTexts() {
        // Same order as the comment above, with tv_rain_probability holding wind speed; an id
        // missing from the page would add null and make texts throw.
        int[] ids = {R.id.tvTemperature, R.id.tvTypeTemperature, R.id.tv_rain_probability, R.id.tvPressure,
                R.id.tvPrecipitation, R.id.tvDate, R.id.tvSunrise};
        ViewPager pager = activity.findViewById(R.id.pager);
        // Only pages the pager has attached are its children. The first one with non-empty
        // temperature text is used; if none qualifies, the result is an empty list.
        for (int p = 0; p < pager.getChildCount(); p++) {
            View page = pager.getChildAt(p);
            TextView temperature = page.findViewById(R.id.tvTemperature);
            if (temperature != null && temperature.getText().length() > 0) {
                List<TextView> views = new ArrayList<>();
                for (int id : ids) {
                    views.add(page.findViewById(id));
                }
                return views;
            }
        }
        return new ArrayList<>();
    }

    private static List<String> texts(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private void pressBack() {
        // Sends both a down and an up event, so the activity sees a complete back press.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        run(300);
    }

    @Test
    public void backOffersRateOnExitThenLeaves() {
        launch();
        pressBack();
        android.support.v7.app.AlertDialog rate = (android.support.v7.app.AlertDialog) latestShownDialog();
        assertFalse(activity.isFinishing());
        // The first back press shows the rate dialog while the activity keeps running; the
        // dialog's negative button ends the activity.
        rate.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        run(300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsExitDialogAndNeverShowAgainLeavesAtOnce() {
        // Marks the app as already rated in the rating preferences, so back shows the exit dialog
        // instead of the rate dialog.
        context.getSharedPreferences("com.ibento.lib.RATE_PREF", Context.MODE_PRIVATE).edit().putBoolean("RATED", true).commit();
        launch();
        pressBack();
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) latestShownDialog();
        assertFalse(activity.isFinishing());
        ((android.widget.CheckBox) exit.findViewById(R.id.cb_never_show_again)).performClick();
        // Never-show-again is checked before the positive button, so after the second launch below
        // the first back press must finish the activity with no dialog.
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        assertTrue(activity.isFinishing());
        driver.settle();

        launch();
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
