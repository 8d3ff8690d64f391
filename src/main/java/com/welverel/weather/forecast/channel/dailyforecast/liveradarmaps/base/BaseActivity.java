/*
 * Common base for the app's activities. It wraps the base context through LocaleContextWrapper and
 * hides the soft keyboard when a touch ends outside the focused EditText. It registers with four
 * weather event sources in onCreate and unregisters from the same four in onDestroy. Activity
 * results are forwarded to every attached fragment. It owns a material dialog and a progress
 * dialog, both dismissed and dropped on destroy. The unit-change callbacks are empty defaults for
 * subclasses to override.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.AlertWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.HourlyWeatherEvents;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.PrecipitationUnitEvent;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.clock.ClockTickListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.daily.WeatherDailyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.hourly.WeatherHourlyListener;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.listeners.page.PageVisibilityListener;

public abstract class BaseActivity extends AppCompatActivity
        implements ActivityView, ClockTickListener,
        WeatherHourlyListener, WeatherDailyListener,
        PageVisibilityListener {
    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleContextWrapper.wrap(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here means resources this activity loads come from the context
        // LocaleContextWrapper returns.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because handling the touch can move focus to another view.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            int[] scrcoords = new int[2];
            view.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the view's parent coordinates, e.g. left 20 drawn at
            // screen x 120 with a tap at raw x 300 gives 300 + 20 - 120 = 200, then checked
            // against left and right.
            float x = ev.getRawX() + view.getLeft() - scrcoords[0];
            float y = ev.getRawY() + view.getTop() - scrcoords[1];

            // Acts only on ACTION_UP, so the keyboard closes once the touch ends rather than at
            // its start.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < view.getLeft() || x >= view.getRight() || y < view.getTop() || y > view.getBottom())) {
                // A failure to hide the keyboard is ignored so touch handling still completes.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception ex) {}
            }
        }
        // Returns the result of the normal dispatch, so the touch still reaches its target.
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMaterialDialog();
        // Each registration here is matched by an unregister in onDestroy, so events stop once the
        // activity is destroyed.
        CurrentWeatherEvents.register(this);
        HourlyWeatherEvents.register(this);
        AlertWeatherEvents.register(this);
        PrecipitationUnitEvent.register(this);
    }

    /**
     * The unit-change callbacks do nothing here; subclasses override those they need.
     */
    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onWindSpeedUnitChanged() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to every non-null fragment in the support fragment manager before the
        // activity's own handling.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initMaterialDialog() {
        materialDialog = WeatherFormatter.createMaterialDialog(this);
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void hideMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            try {
                materialDialog.dismiss();
            } catch (Exception e) {}
        }
    }

    /**
     * Hook called by BaseFrameView when it is built with this activity as context; it does nothing
     * here.
     */
    public void onChildViewAttached() {
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        hideMaterialDialog();
        // References are cleared after dismissing so hide calls made later see null and skip.
        materialDialog = null;
        progressDialog = null;

        CurrentWeatherEvents.unregister(this);
        HourlyWeatherEvents.unregister(this);
        AlertWeatherEvents.unregister(this);
        PrecipitationUnitEvent.unregister(this);

        // The parent's onDestroy runs last, after dialogs and event registrations are released.
        super.onDestroy();
    }

    public Context getActivityContext() {
        return this;
    }
}
