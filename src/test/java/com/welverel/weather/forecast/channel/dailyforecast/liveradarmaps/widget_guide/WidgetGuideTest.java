/*
 * Robolectric tests of the app widgets guide screen and the widget settings screen. One path runs
 * from the guide's list of 16 widget previews through a four-page how-to pager and back to the
 * list. Another path reaches settings from the guide's menu or from a placed widget's gear icon.
 * The settings switch and the opacity control must then change the widget that is already placed.
 * The main looper is drained after clicks, and native graphics mode gives the widget background
 * bitmap real pixels whose alpha can be read.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BaseApplication;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.MainActivity;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherProxyTestBase;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetGuideTest extends WeatherProxyTestBase {

    /**
     * Runs the tasks queued on the main looper, so work posted by a click is finished before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(android.support.v7.app.AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void guideShowsAPreviewPerWidgetSizeAndSteps() {
        // The drawer's entry that opens it is NavigationDrawerTest's.
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        idle();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        // The grid has one entry per widget; the first must be the 4x1 preview, named with its
        // size in brackets.
        assertEquals(16, grid.getAdapter().getItemCount());
        android.view.View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals(R.drawable.widget_preview_4x1,
                shadowOf(((ImageView) first.findViewById(R.id.iv_widget_preview)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.lbl_widget) + " [4x1]",
                ((TextView) first.findViewById(R.id.tv_widget_name)).getText().toString());

        // Tapping a preview opens the how-to pager and changes the action bar title.
        first.performClick();
        idle();
        assertEquals(activity.getString(R.string.lbl_how_to_add_widget), title(activity));
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        assertEquals(4, pager.getAdapter().getCount());
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());
        // Three taps on next move the pager from page 0 to page 3, the last of its 4 pages, where
        // the button switches to the OK label.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.ll_next_page).performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());

        // On the last page the same tap closes the guide: the pager leaves the view hierarchy and
        // the title returns to the widgets list.
        activity.findViewById(R.id.ll_next_page).performClick();
        idle();
        assertNull(activity.findViewById(R.id.pager_widget_guide));
        assertEquals(activity.getString(R.string.lbl_app_widgets), title(activity));
    }

    @Test
    public void guideOpenedAgainShowsItsPagesAndLeavesNoneBehind() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        // The guide is opened twice, so the second opening must still show step 0 and must find no
        // pages left over from the first.
        for (int opening = 0; opening < 2; opening++) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_widget_guide));
            idle();
            ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
            // While the pager is on item 0, its first child is page 0's view.
            TextView step = pager.getChildAt(0).findViewById(R.id.tv_step_description);
            assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0), step.getText().toString());
            activity.onBackPressed();
            idle();
            // After back is pressed, no PagerWidgetGuideItem fragment may remain.
            for (android.support.v4.app.Fragment left : activity.getSupportFragmentManager().getFragments()) {
                assertFalse(left instanceof PagerWidgetGuideItem);
            }
        }
    }

    @Test
    public void guideMenuOpensWidgetSettings() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_widget_settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), started.getComponent().getClassName());
        // Building the started settings activity from its intent checks only that it sets up
        // without throwing.
        Robolectric.buildActivity(AppWidgetSettingActivity.class, started).setup();
    }

    /** Paris saved and a transparent 4x2 widget showing it. */
    private int placeTransparent4x2() {
        saveAddress("Paris, France", 48.8566, 2.3522);
        // Returns the widget id that the shadow widget manager uses to inflate this widget's
        // views.
        return placeWidget(WidgetTransparentProvider_4x2.class, R.layout.view_widget_transparent_4x2);
    }

    @Test
    public void widgetGearOpensWidgetSettings() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = placeTransparent4x2();
        // Clears the activities started during placement, so the next started activity is the
        // gear's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.hasExtra("OPEN_WIDGET_SETTINGS"));

        // MainActivity is run up to resume with the gear's intent; it may start other activities
        // as well, so the loop skips them until the settings activity appears or none are left.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).create().start().resume().get();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        while (settings != null && !AppWidgetSettingActivity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(settings);
    }

    private static int backgroundAlpha(ShadowAppWidgetManager widgets, int id) {
        // Uses the alpha of the top-left pixel of the background bitmap as the background's
        // opacity.
        Bitmap background = ((BitmapDrawable) ((ImageView) widgets.getViewFor(id)
                .findViewById(R.id.iv_background_widget)).getDrawable()).getBitmap();
        return android.graphics.Color.alpha(background.getPixel(0, 0));
    }

    @Test
    public void gearSwitchAndOpacityChangePlacedWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = placeTransparent4x2();
        assertEquals(android.view.View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).getVisibility());
        int alphaBefore = backgroundAlpha(widgets, id);

        AppWidgetSettingActivity settings = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        // Turning this switch off must reach the widget that is already placed and hide its gear.
        settings.findViewById(R.id.switch_show_setting_on_widget).performClick();
        idle();
        assertEquals(android.view.View.GONE, widgets.getViewFor(id).findViewById(R.id.iv_widget_setting).getVisibility());

        settings.findViewById(R.id.rl_change_opacity).performClick();
        idle();
        SeekBar seekBar = settings.findViewById(R.id.seek_bar_opacity);
        assertNotNull(seekBar);
        // A progress of 90 must give an alpha near 0.9 * 255 = 229.5, which rounds to 230, within
        // 3 either way; it must also be above the alpha the widget had before.
        seekBar.setProgress(90);
        settings.findViewById(R.id.btn_apply).performClick();
        idle();
        int alphaAfter = backgroundAlpha(widgets, id);
        assertEquals(Math.round(0.9f * 255), alphaAfter, 3);
        assertTrue(alphaAfter > alphaBefore);
    }
}
