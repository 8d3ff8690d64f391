/*
 * Connects MainActivity's views to its fields and click methods. The progress overlay and the
 * splash layout both call fakeClick, and the warning icon calls showDialogAutoStartManager, all
 * through debounced listeners. The clickable views are kept in fields so that unbind can clear
 * their listeners; unbind may run only once.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View viewProgressLoading;

    private View viewWarningAutoStartManager;

    private View viewSplash;

    /**
     * findRequiredView throws if an id is missing from source, and the description string names
     * the field or method in that error.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
        target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        viewProgressLoading = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        viewWarningAutoStartManager = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDialogAutoStartManager();
            }
        });
        // The splash layout gets only a click handler and no field on the activity.
        view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
        viewSplash = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;

        // Each anonymous listener holds the activity, so removing the listeners drops those
        // references along with the views.
        viewProgressLoading.setOnClickListener(null);
        viewProgressLoading = null;
        viewWarningAutoStartManager.setOnClickListener(null);
        viewWarningAutoStartManager = null;
        viewSplash.setOnClickListener(null);
        viewSplash = null;
    }
}
