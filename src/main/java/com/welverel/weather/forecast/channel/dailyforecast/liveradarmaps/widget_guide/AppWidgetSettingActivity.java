/*
 * Shows the widget options as switches, each set from WidgetSettings when the screen is created
 * and saved back by its own handler. Only the settings-button handler also calls
 * WeatherFormatter.refreshWidgets; the calendar and alarm handlers just save. The opacity row
 * opens ChangeOpacityFragment in R.id.fragment_container. The dark background image is shown only
 * when the KEY_DARK_BACKGROUND_ENABLE preference is true.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.FragmentHelper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.LocaleContextWrapper;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers.WeatherFormatter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widgets.WidgetSettings;
import com.utility.SharedPreference;

/**
 * Widget settings: the settings button on widgets, the calendar and alarm shortcuts on the date
 * and clock, and the opacity page. Every change is saved in WidgetSettings and redraws the widgets.
 */
public class AppWidgetSettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    SwitchCompat switchShowSettingOnWidget;
    SwitchCompat switchOpenCalendar;
    SwitchCompat switchOpenAlarm;
    FrameLayout frAdsContainer;
    ImageView ivDarkBackground;
    AppCompatImageView ivArrowWidgetOpacity;
    TextView tvChangeOpacity;
    TextView tvShowSettingOption;
    TextView tvOpenCalendar;
    TextView tvOpenAlarm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resources are read through the
        // context that LocaleContextWrapper returns.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_setting);
        // Binding has to follow setContentView, since the views exist only once the layout is
        // inflated.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // setSupportActionBar must run first; without it getSupportActionBar can return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each switch starts from the value saved in WidgetSettings.
        switchShowSettingOnWidget.setChecked(WidgetSettings.isSettingsButtonEnabled(this));
        switchOpenCalendar.setChecked(WidgetSettings.isCalendarShortcutEnabled(this));
        switchOpenAlarm.setChecked(WidgetSettings.isAlarmShortcutEnabled(this));

        // False when the key was never saved, so the dark image stays hidden by default.
        if (SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.VISIBLE);
        } else {
            ivDarkBackground.setVisibility(View.GONE);
        }
    }

    void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked) {
        WidgetSettings.setSettingsButtonEnabled(this, isChecked);
        // Of the three switches, only this one calls refreshWidgets here.
        WeatherFormatter.refreshWidgets(this);
    }

    void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked) {
        // Saved without calling refreshWidgets.
        WidgetSettings.setCalendarShortcutEnabled(this, isChecked);
    }

    void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked) {
        // Saved without calling refreshWidgets, like the calendar switch.
        WidgetSettings.setAlarmShortcutEnabled(this, isChecked);
    }

    void onChangeOpacity() {
        // The tag lets the fragment manager find this fragment by name later.
        FragmentHelper.showFragment(ChangeOpacityFragment.newInstance(), true, "ChangeOpacityFragment",
                getSupportFragmentManager(), R.id.fragment_container);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same path as the Back key; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
