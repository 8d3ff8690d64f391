/*
 * Wires the settings screen's views to the fields of AppWidgetSettingActivity and routes the three
 * switch changes and the opacity-row click to its handler methods. The constructor looks up each
 * view by id in the given root view, writes it into the activity and attaches a listener that
 * calls back into the activity. unbind undoes this: it nulls the activity's fields, detaches every
 * listener and can run only once.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; unbind sets it to null, and a second unbind call sees
   * that null and throws.
   */
  private AppWidgetSettingActivity target;

  /**
   * These four views are kept only so unbind can remove the listeners attached in the constructor,
   * which hold a reference to the activity.
   */
  private View showSettingSwitchView;

  private View calendarSwitchView;

  private View alarmSwitchView;

  private View changeOpacityView;

  /**
   * Butter Knife's required lookups throw when an id is missing from the source view or has the
   * wrong type, and the quoted description names the field or method in that error; the activity
   * then never receives partly bound fields.
   */
  public AppWidgetSettingActivity_ViewBinding(final AppWidgetSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One lookup serves both the field and its listener, which is why the description names both
    // the field and onCheckedChangeShowSetting.
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    // The raw view is saved before the listener is attached so that unbind can clear exactly the
    // view that received it.
    showSettingSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShowSetting(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    calendarSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    alarmSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(buttonView, isChecked);
      }
    });
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    // rl_change_opacity has no field on the activity; it is looked up only to attach the click
    // handler.
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    changeOpacityView = view;
    // The debouncing listener drops a repeat click that arrives before its posted reset has run,
    // so a fast double tap calls onChangeOpacity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views are released, so a later unbind fails on the check
    // above.
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) showSettingSwitchView).setOnCheckedChangeListener(null);
    showSettingSwitchView = null;
    ((CompoundButton) calendarSwitchView).setOnCheckedChangeListener(null);
    calendarSwitchView = null;
    ((CompoundButton) alarmSwitchView).setOnCheckedChangeListener(null);
    alarmSwitchView = null;
    changeOpacityView.setOnClickListener(null);
    changeOpacityView = null;
  }
}
