package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One circle per page of a ViewPager: the shown page is filled, the others are outlined; the
 * circle colours can be set.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
