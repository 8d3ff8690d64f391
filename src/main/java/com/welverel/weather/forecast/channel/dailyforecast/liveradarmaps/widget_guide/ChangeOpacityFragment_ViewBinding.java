/*
 * Connects a ChangeOpacityFragment to its inflated layout. The constructor looks up each required
 * view, stores it in the fragment's fields and wires the apply and container clicks to the
 * fragment's handlers. It keeps the two clickable views so unbind can detach their listeners
 * before nulling every field it set. unbind may run only once per binding.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class ChangeOpacityFragment_ViewBinding implements Unbinder {
    private ChangeOpacityFragment target;

    /**
     * Kept only so unbind can remove its click listener.
     */
    private View viewBtnApply;

    private View viewRlContainer;

    public ChangeOpacityFragment_ViewBinding(final ChangeOpacityFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws an exception naming the quoted field if the layout lacks the id or
        // the view has the wrong type.
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", ImageView.class);
        target.seekBarOpacity = Utils.findRequiredViewAsType(source, R.id.seek_bar_opacity, "field 'seekBarOpacity'", AppCompatSeekBar.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_apply, "method 'onApply'");
        viewBtnApply = view;
        // ButterKnife's debouncing listener ignores a second click that arrives before the first
        // is handled, so a double tap applies the value once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onApply();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_container, "method 'fakeClick'");
        viewRlContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChangeOpacityFragment target = this.target;
        // A second unbind call fails here because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBackground = null;
        target.ivBackgroundPreview = null;
        target.seekBarOpacity = null;
        target.ivDarkBackground = null;

        viewBtnApply.setOnClickListener(null);
        viewBtnApply = null;
        viewRlContainer.setOnClickListener(null);
        viewRlContainer = null;
    }
}
