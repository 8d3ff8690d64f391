/*
 * Binds the guide fragment's pager, indicator and Next text and icon, and routes clicks on the
 * Next row and on the outer container to onNextGuide and fakeClick. Each click goes through a
 * debouncing listener, so rapid repeat taps are dropped. unbind nulls the fields, removes both
 * listeners and throws if it is called twice.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment_ViewBinding implements Unbinder {
  private AppWidgetsGuideFragment target;

  /**
   * Both views are kept only so unbind can detach the listeners, which refer to the fragment.
   */
  private View nextPageView;

  private View containerView;

  public AppWidgetsGuideFragment_ViewBinding(final AppWidgetsGuideFragment target, View source) {
    this.target = target;

    View view;
    target.pagerWidgetGuide = Utils.findRequiredViewAsType(source, R.id.pager_widget_guide, "field 'pagerWidgetGuide'", ViewPager.class);
    target.circlePager = Utils.findRequiredViewAsType(source, R.id.circle_pager, "field 'circlePager'", CirclePageIndicatorLockScreen.class);
    target.tvNextGuide = Utils.findRequiredViewAsType(source, R.id.tv_next_guide, "field 'tvNextGuide'", TextView.class);
    target.ivNextGuide = Utils.findRequiredViewAsType(source, R.id.iv_next_guide, "field 'ivNextGuide'", AppCompatImageView.class);
    // ll_next_page has no field on the fragment; it is found only to attach onNextGuide.
    view = Utils.findRequiredView(source, R.id.ll_next_page, "method 'onNextGuide'");
    nextPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextGuide();
      }
    });
    // Attaching any click listener makes rl_container clickable, even though fakeClick does
    // nothing.
    view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
    containerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetsGuideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so this check rejects any later unbind.
    this.target = null;

    target.pagerWidgetGuide = null;
    target.circlePager = null;
    target.tvNextGuide = null;
    target.ivNextGuide = null;

    // Removing the listeners stops the views from holding the fragment after its view is
    // destroyed.
    nextPageView.setOnClickListener(null);
    nextPageView = null;
    containerView.setOnClickListener(null);
    containerView = null;
  }
}
