/*
 * Binds PagerWidgetGuideItem's image and description fields to views in its inflated layout,
 * failing if either id is missing or has the wrong type. With no click handlers, unbind only has
 * to null those two fields.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
    private PagerWidgetGuideItem target;

    public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
        this.target = target;

        target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
        target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        PagerWidgetGuideItem target = this.target;
        // Guards against a second unbind on the same binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivStepOfGuide = null;
        target.tvStepDescription = null;
    }
}
