/*
 * Behaves as a plain ViewPager: both constructors only pass through, and the AttributeSet one is
 * what XML layout inflation calls.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's pager of saved locations.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
