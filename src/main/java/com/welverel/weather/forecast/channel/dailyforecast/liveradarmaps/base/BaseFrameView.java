/*
 * FrameLayout base that keeps its context as a BaseActivity when it is one and calls that
 * activity's onChildViewAttached; otherwise getBaseActivity returns null. Subclasses fill the view
 * in initContent.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements ActivityAwareView {
    private BaseActivity activity;

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            activity.onChildViewAttached();
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    protected abstract void initContent();
}
