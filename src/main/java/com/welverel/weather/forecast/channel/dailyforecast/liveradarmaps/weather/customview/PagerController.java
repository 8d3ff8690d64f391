package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.customview;

import android.support.v4.view.ViewPager;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen.AddressPagerAdapter;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the looping home pager wrap around: with more than one address the adapter adds a copy
 * of the last address in front and of the first at the end, and once a swipe settles on a copy
 * the pager jumps, without animation, to the real page. Every event is passed on to the added
 * listeners.
 */
public class PagerController implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final AddressPagerAdapter adapter;
    private final ArrayList<Address> addresses;
    private final List<ViewPager.OnPageChangeListener> listeners = new ArrayList<>();

    public PagerController(ViewPager viewPager, AddressPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (ViewPager.OnPageChangeListener listener : listeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    // The selection is passed on once the pager's own listeners have run, so that the page's
    // background follows MainActivity's reset of it.
    @Override
    public void onPageSelected(int position) {
        viewPager.post(() -> {
            for (ViewPager.OnPageChangeListener listener : listeners) {
                listener.onPageSelected(position);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && addresses.size() > 1) {
            int count = adapter.getCount();
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(count - 2, false);
            } else if (current == count - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
        for (ViewPager.OnPageChangeListener listener : listeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
