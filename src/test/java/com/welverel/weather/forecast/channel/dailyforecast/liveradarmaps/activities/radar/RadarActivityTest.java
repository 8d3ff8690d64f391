/*
 * Tests RadarActivity opened for a saved place. Its WebView loads the radar page with the place's
 * coordinates and overlay, and a pick from the overlay menu is applied by a script URL and kept
 * for the next opening. A precipitation unit change reaches the rain overlay. The drawer rows
 * finish with a place, start the location manager, show the unit dialog or save toggles. Two
 * places are saved before each test, and open builds the activity for one of them and runs the
 * main looper so the first page load has happened.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.MyLocationActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.database.PreferenceHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.WeatherHomeFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.PrecipitationUnitEvent;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The radar screen, opened from a home page or straight for a saved place, with its overlay menu and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RadarActivityTest extends WeatherProxyTestBase {
    /**
     * Base of every page URL; tests expect lat, lng and overlay appended as query parameters.
     */
    private static final String PAGE = "https://radar.weather-maps.example/en/radar-mobile";

    @Before
    public void savePlaces() {
        saveAddress("Paris, France", 48.8566, 2.3522);
        saveAddress("Tokyo, Japan", 35.6762, 139.6503);
    }

    /**
     * ADDRESS_ID carries the saved formatted name; setup runs the lifecycle through resume, and
     * idling the main looper then runs what it queued.
     */
    private static ActivityController<RadarActivity> open(String addressId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
        intent.putExtra("ADDRESS_ID", addressId);
        intent.putExtra("HIDE_RATE", false);
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String lastUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Opens the overlay menu and taps the row at position. */
    private static void pickOverlay(Activity activity, int position) {
        activity.findViewById(R.id.iv_drop_menu).performClick();
        // ButterKnife's click listener takes clicks again once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition only knows rows of a laid-out list, so the window is
        // measured and laid out at an exact 1080 by 1920 before the menu is read.
        layout(activity.getWindow().getDecorView());
        RecyclerView menu = activity.findViewById(R.id.rv_drop_menu);
        menu.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.view_type_radar_item).performClick();
    }

    @Test
    public void webViewGetsTheRadarPageOfTheShownLocation() {
        RadarActivity paris = open("Paris, France").get();
        // A first opening uses the wind overlay; the type label is the wind string with its colon
        // dropped.
        assertEquals(PAGE + "?lat=48.8566&lng=2.3522&overlay=wind", lastUrl(paris));
        assertEquals("Paris, France", text(paris, R.id.tv_address_radar));
        assertEquals(context.getString(R.string.wind).replace(":", ""), text(paris, R.id.tv_type_radar));
    }

    /** The home page the pager shows. */
    private static View shownPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherHomeFragment && fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void radarOpensForTheShownPageAndBackReturnsToIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runMainLooper(1000);
        ViewPager pager = main.findViewById(R.id.pager);
        // Item 0 and the last item are the looping copies: Paris is item 1, Tokyo item 2.
        pager.setCurrentItem(2);
        runMainLooper(500);

        // The radar button of Tokyo's page starts RadarActivity for a result, with Tokyo's name as
        // ADDRESS_ID.
        shownPage(main).findViewById(R.id.btn_radar_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Tokyo, Japan", started.intent.getStringExtra("ADDRESS_ID"));

        // The same intent builds the radar screen, so it opens for Tokyo.
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "?lat=35.6762&lng=139.6503&overlay=wind", lastUrl(radar));

        // The pager is moved to Paris while the radar screen is open.
        pager.setCurrentItem(1);
        runMainLooper(500);
        radar.onBackPressed();
        // Robolectric does not hand results back on its own, so the radar screen's code and intent
        // are passed to MainActivity as the answer to the started intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        runMainLooper(500);
        // Back from the radar puts the pager on Tokyo again, the page the radar was opened for.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pickedOverlayIsAppliedAndSurvivesReopening() {
        RadarActivity radar = open("Tokyo, Japan").get();
        // Row 1 is the rain overlay.
        pickOverlay(radar, 1);
        // The loaded map switches overlay by script: W.store.set, then the unit of the new overlay.
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", lastUrl(radar));
        assertEquals(context.getString(R.string.lbl_rain_snow), text(radar, R.id.tv_type_radar));
        // The menu closes after a pick.
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        RadarActivity again = open("Tokyo, Japan").get();
        // Reopening loads the page with overlay=rain, so the pick was stored.
        assertEquals(PAGE + "?lat=35.6762&lng=139.6503&overlay=rain", lastUrl(again));
        assertEquals(context.getString(R.string.lbl_rain_snow), text(again, R.id.tv_type_radar));
    }

    @Test
    public void precipitationUnitChangeReachesTheRainOverlay() {
        RadarActivity radar = open("Paris, France").get();
        pickOverlay(radar, 1);
        // The unit is stored before the event is sent; the script then carries 'in'.
        SharedPreference.setString(context, "PRECIPITATION_UNIT", "in");
        PrecipitationUnitEvent.notifyPrecipitationUnitChanged();
        assertEquals("javascript:W.overlays.rain.setMetric('in')", lastUrl(radar));
    }

    @Test
    public void drawerHomeReturnsTheFirstLocation() {
        RadarActivity radar = open("Tokyo, Japan").get();
        // Although opened for Tokyo, the home row finishes with the first saved place.
        radar.findViewById(R.id.llHome).performClick();
        ShadowActivity shadow = shadowOf(radar);
        assertTrue(radar.isFinishing());
        assertEquals("Paris, France", shadow.getResultIntent().getStringExtra("ADDRESS_NAME"));
    }

    @Test
    public void drawerLocationsOpensTheLocationManager() {
        RadarActivity radar = open("Tokyo, Japan").get();
        radar.findViewById(R.id.llLocation).performClick();
        ShadowActivity.IntentForResult started = shadowOf(radar).getNextStartedActivityForResult();
        assertEquals(MyLocationActivity.class.getName(), started.intent.getComponent().getClassName());
        // 110 is the request code the drawer's location row uses.
        assertEquals(110, started.requestCode);
    }

    @Test
    public void drawerUnitSettingsShowsTheDialog() {
        RadarActivity radar = open("Tokyo, Japan").get();
        radar.findViewById(R.id.ll_unit_settings).performClick();
        // Moving the main looper's clock 600 ms on runs posts delayed up to that long, before the
        // dialog fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(radar.getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    @Test
    public void drawerLockScreenToggleAfterAnUnlockTurnsItOn() {
        // Overlay drawing permission is granted first, then the unlock broadcast is sent and
        // handled on the main looper before the toggle is tapped.
        ShadowSettings.setCanDrawOverlays(true);
        RadarActivity radar = open("Tokyo, Japan").get();
        context.sendBroadcast(new Intent("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.unlock"));
        shadowOf(Looper.getMainLooper()).idle();
        radar.findViewById(R.id.tg_lock_screen).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
    }

    @Test
    public void drawerDailyNotificationToggleIsSaved() {
        RadarActivity radar = open("Tokyo, Japan").get();
        radar.findViewById(R.id.tg_alarm).performClick();
        // The daily notification flag is stored as the string "true", not a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
    }
}
