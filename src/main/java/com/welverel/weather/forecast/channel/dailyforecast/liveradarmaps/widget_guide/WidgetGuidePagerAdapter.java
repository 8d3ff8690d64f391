/*
 * Feeds a pager one PagerWidgetGuideItem per WidgetGuide in the supplied list, creating each
 * fragment on demand from its position. The list is held by reference, so getCount and getItem
 * reflect its current contents.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {
    List<WidgetGuide> guides;

    public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuide> guideList) {
        super(fm);
        this.guides = guideList;
    }

    @Override
    public Fragment getItem(int position) {
        return PagerWidgetGuideItem.newInstance(guides.get(position));
    }

    @Override
    public int getCount() {
        return guides.size();
    }
}
