/*
 * Binds the radar menu fragment's auto-start row. It fetches the LinearLayout and RelativeLayout
 * by id from the source view, then routes clicks on the LinearLayout to onViewClicked(). unbind()
 * clears both fields and the listener, and may run only once.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class NavigationMenuRadar_ViewBinding implements Unbinder {
  private NavigationMenuRadar target;

  private View viewAutoStartManager;

  public NavigationMenuRadar_ViewBinding(final NavigationMenuRadar target, View source) {
    this.target = target;

    View view;
    // The view is cast to LinearLayout before use; both the lookup and the cast fail with this
    // description if the layout does not match.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    viewAutoStartManager = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has
    // finished.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationMenuRadar target = this.target;
    // target doubles as the "still bound" flag, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    viewAutoStartManager.setOnClickListener(null);
    viewAutoStartManager = null;
  }
}
