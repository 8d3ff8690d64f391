/*
 * Base class for the app's activities. It wraps the base context through LocaleContextWrapper,
 * hides the soft keyboard on taps outside a focused EditText, and passes activity results on to
 * attached fragments. It also routes the back key into finishOnce, whose flag lets only the first
 * call reach finish until the next onStop. A static field keeps the last instance created or
 * resumed, for getInstance; the Volley and WeatherCallback methods are empty here, and subclasses
 * such as SettingActivity override them.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.RequestType;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network.WeatherCallback;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherCallback {

    /**
     * Set in both onCreate and onResume, so it holds the last activity of this family to be
     * created or resumed; the shown code never clears it.
     */
    private static BaseActivity instance;
    /**
     * Guards finishOnce; onStop resets it, so a later back press can finish again.
     */
    private boolean finishing = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The context returned by wrap is not used here; the base context stays the one wrapped in
        // attachBaseContext.
        LocaleContextWrapper.wrap(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    // hides the soft keyboard when the user taps outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        View v = getCurrentFocus();
        // The focused view is read before dispatch, because handling the touch can move focus
        // elsewhere.
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Turns the raw screen touch into the view's parent coordinates. Example: a view with
            // left 20 drawn at screen x 50, touched at raw x 40, gives 40 + 20 − 50 = 10, which is
            // less than left 20, so the tap counts as outside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < v.getLeft() || x >= v.getRight()
                    || y < v.getTop() || y > v.getBottom())) {
                // Any failure while hiding the keyboard is swallowed, so dispatch still returns
                // ret.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v
                            .getWindowToken(), 0);
                } catch (Exception ex) {

                }

            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null is passed instead of savedInstanceState, so the superclass restores no saved state
        // when the activity is recreated.
        super.onCreate(null);
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //forward this call to fragments
        try {
            // Any exception from reading or walking the fragment list is ignored, including a null
            // list, and super still runs afterwards.
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for (Fragment frag : list) {
                if (frag != null) {
                    frag.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();

        finishing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }

        // Back is consumed here: returning false skips the default back handling, and finishOnce
        // ends the activity instead.
        finishOnce();
        return false;
    }

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String error) {

    }

    @Override
    public void onSuccess(RequestType requestType, String json, String tag) {

    }

    /**
     * Because of synchronized and the flag, repeated calls before onStop let only the first one
     * reach super.finish().
     */
    protected synchronized void finishOnce() {
        if (finishing) {
            return;
        }
        finishing = true;

        super.finish();
    }

    public Context getActivityContext() {
        return this;
    }


}
