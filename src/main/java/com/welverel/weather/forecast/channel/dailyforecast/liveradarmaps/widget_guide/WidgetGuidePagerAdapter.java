package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import java.util.List;

public class WidgetGuidePagerAdapter extends s {
    /**
     * The list is kept by reference, so later changes to the caller's list change the page count.
     */
    List<WidgetGuide> guides;

    public WidgetGuidePagerAdapter(n fm, List<WidgetGuide> guideList) {
        super(fm);
        this.guides = guideList;
    }

    @Override
    public i a(int position) {
        // A new page is built per call. position must be between 0 and size - 1.
        return PagerWidgetGuideItem.newInstance(guides.get(position));
    }

    @Override
    public int b() {
        return guides.size();
    }
}
