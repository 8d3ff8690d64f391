/*
 * Wires RadarActivity's views and click handlers for ButterKnife.bind. The constructor finds each
 * required view in source and casts it into the matching activity field. For each clickable view
 * it keeps a reference and sets a DebouncingOnClickListener that calls the matching activity
 * method. unbind reverses all of this: it nulls the activity fields, clears every listener and
 * drops the kept references.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.activities.radar;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

/**
 * Holds target until unbind. The eight view fields exist only so their listeners can be cleared
 * later.
 */
public class RadarActivity_ViewBinding implements Unbinder {
  private RadarActivity target;

  private View viewIvDropMenu;

  private View viewIvPreviousRadar;

  private View viewFabWeatherForecast;

  private View viewIvCloseRadar;

  private View viewIvNextRadar;

  private View viewBtnMenuRadar;

  private View viewBtnRadarReload;

  private View viewTvAddressRadar;

  /**
   * findRequiredView fails with the given description if an id is missing from source, so the
   * layout must contain every id listed here.
   */
  public RadarActivity_ViewBinding(final RadarActivity target, View source) {
    this.target = target;

    View view;
    // A view that is both a field and a click target is found once, cast into the field, and kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.tv_address_radar, "field 'tvAddressRadar' and method 'onOpenMyLocation'");
    target.tvAddressRadar = Utils.castView(view, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
    viewTvAddressRadar = view;
    // The debouncing listener drops repeated clicks in quick succession, so onOpenMyLocation is
    // not started twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenMyLocation();
      }
    });
    target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
    target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
    viewIvDropMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    // The close icon calls the same toggle as the drop-menu icon.
    view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
    target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
    viewIvCloseRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMenuRadarOverlayType();
      }
    });
    // Display-only views are looked up and cast in a single call and get no listener.
    target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
    target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
    target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.ll_ads_radar, "field 'llAdsRadar'", LinearLayout.class);
    target.drawerLayoutRadar = Utils.findRequiredViewAsType(source, R.id.drawer_layout_radar, "field 'drawerLayoutRadar'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_previous_radar, "field 'ivPreviousRadar' and method 'onPreviousAddress'");
    target.ivPreviousRadar = Utils.castView(view, R.id.iv_previous_radar, "field 'ivPreviousRadar'", ImageView.class);
    viewIvPreviousRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousAddress();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next_radar, "field 'ivNextRadar' and method 'onNextAddress'");
    target.ivNextRadar = Utils.castView(view, R.id.iv_next_radar, "field 'ivNextRadar'", ImageView.class);
    viewIvNextRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextAddress();
      }
    });
    // Click-only views have no activity field, only a reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_menu_radar, "method 'onMenuClicked'");
    viewBtnMenuRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_weather_forecast, "method 'onShowWeatherForecast'");
    viewFabWeatherForecast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowWeatherForecast();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_radar_reload, "method 'onReload'");
    viewBtnRadarReload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload();
      }
    });
  }

  /**
   * Clears target first, so a second call throws instead of running the cleanup twice.
   */
  @Override
  public void unbind() {
    RadarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twelve bound activity fields are nulled.
    target.tvAddressRadar = null;
    target.tvTypeRadar = null;
    target.ivDropMenu = null;
    target.ivCloseRadar = null;
    target.webViewRadar = null;
    target.tvProgress = null;
    target.rlProgress = null;
    target.frDropMenuRadar = null;
    target.llAdsRadar = null;
    target.drawerLayoutRadar = null;
    target.ivPreviousRadar = null;
    target.ivNextRadar = null;

    // Each listener is cleared so the views stop referring to the activity, and then its reference
    // is dropped.
    viewTvAddressRadar.setOnClickListener(null);
    viewTvAddressRadar = null;
    viewIvDropMenu.setOnClickListener(null);
    viewIvDropMenu = null;
    viewIvCloseRadar.setOnClickListener(null);
    viewIvCloseRadar = null;
    viewIvPreviousRadar.setOnClickListener(null);
    viewIvPreviousRadar = null;
    viewIvNextRadar.setOnClickListener(null);
    viewIvNextRadar = null;
    viewBtnMenuRadar.setOnClickListener(null);
    viewBtnMenuRadar = null;
    viewFabWeatherForecast.setOnClickListener(null);
    viewFabWeatherForecast = null;
    viewBtnRadarReload.setOnClickListener(null);
    viewBtnRadarReload = null;
  }
}
