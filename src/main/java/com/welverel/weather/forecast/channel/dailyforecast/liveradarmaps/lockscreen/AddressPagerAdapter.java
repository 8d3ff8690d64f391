/*
 * Drives a looping ViewPager of WeatherHomeFragment pages. With more than one address it adds two
 * edge pages: page 0 repeats the last address and page n+1 the first, so pager positions 1..n show
 * addresses 0..n-1. Fragments are cached in a SparseArray keyed by pager position, and most
 * methods take a pager position and map it to an address index. selectFragment updates the chosen
 * page and pauses the others. refreshAll pushes a changed address list into the attached pages,
 * then tells the pager its new count.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.lockscreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.fragments.WeatherHomeFragment;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.models.location.Address;
import com.utility.DebugLog;

import java.util.ArrayList;

public class AddressPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * Keyed by pager position; initFragmentSlots pre-fills every key with null, so keyAt walks
     * each page even before its fragment exists.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    private boolean looping = true;

    public AddressPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;

        if (this.addresses == null) {
            this.addresses = new ArrayList<>();
        }

        initFragmentSlots();
    }

    private void initFragmentSlots() {
        fragments.clear();

        int realCount = addresses.size();
        // For example, 3 addresses give 5 slots (0..4), while 1 address gives a single slot with
        // no edge pages.
        int count = (realCount > 1) ? (realCount + 2) : realCount;
        for (int i = 0; i < count; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int index = getRealPosition(position);
        if (fragments.get(position) == null) {
            // The second argument is false only at pager position 1, the first address's page when
            // edge pages exist; a single address's only page, position 0, gets true.
            fragments.put(position, WeatherHomeFragment.newInstance(this.addresses.get(index), position != 1));
        }
        // When isAdded() returns true, a new fragment is returned, but the cached one stays in the slot.
        return !fragments.get(position).isAdded() ? fragments.get(position) : WeatherHomeFragment.newInstance(this.addresses.get(index), position != 1);
    }

    /**
     * For example, with 3 addresses: 0 maps to 2, 4 maps to 0, and 2 maps to 1. With one address
     * and no edge pages, position 0 maps to count - 1, which is 0.
     */
    public int getRealPosition(int position) {
        int index = position;
        int count = addresses.size();

        if (position == 0) {
            index = count - 1;
        } else if (position == count + 1) {
            index = 0;
        } else {
            index = index - 1;
        }

        return index;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        return (count > 1) ? (count + 2) : count;
    }

    public void refreshFragment(int position) {
        int count = addresses.size();
        // Edge copies at 0 and count + 1 are skipped; only real pages refresh their ad layout.
        boolean shouldUpdate = position == 0 || (position == count + 1) ? false : true;

        if (fragments.get(position) != null && shouldUpdate) {
            ((WeatherHomeFragment) fragments.get(position)).updateAdLayout();
        }
    }

    public void setRateHidden(boolean hideRate) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(i);
                if (fragment != null) {
                    fragment.setRateHidden(hideRate);
                }
            }
        }
    }

    /**
     * Like updateFragmentAt, but it skips the edge copies and also refreshes the ad layout; index
     * == 0 is true only for the first address.
     */
    public void refreshPageAt(int position) {
        int index = position;
        boolean shouldUpdate = true;
        int count = addresses.size();
        if (position == 0) {
            index = count - 1;
            shouldUpdate = false;
        } else if (position == count + 1) {
            index = 0;
            shouldUpdate = false;
        } else {
            index = index - 1;
        }

        if (fragments.get(position) != null && shouldUpdate) {
            WeatherHomeFragment fragment = ((WeatherHomeFragment) fragments.get(position));
            fragment.updateAddress(addresses.get(index), index == 0);
            fragment.updateAdLayout();
        }

    }

    public void updateFragmentAt(int position) {
        DebugLog.loge("position: " + position);
        int index = position;
        int count = addresses.size();
        if (position == 0) {
            index = count - 1;
        } else if (position == count + 1) {
            index = 0;
        } else {
            index = index - 1;
        }

        if (fragments.get(position) != null) {
            ((WeatherHomeFragment) fragments.get(position)).updateAddress(addresses.get(index), index == 0);
        }
    }

    public void resumeFragment(int position) {
        // Takes an address index and shifts it to a pager position, so address 0 resumes page 1;
        // unlike this, pauseFragment takes a pager position as is.
        position = position + 1;
        try {
            if (position < fragments.size() && fragments.get(position) != null) {
                ((WeatherHomeFragment) fragments.get(position)).resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                ((WeatherHomeFragment) fragments.get(position)).pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected page shows its address (title, background, weather); the other pages pause.
     */
    public void selectFragment(int position) {
        updateFragmentAt(position);
        // Walks the keys, not the indexes, and pauses every cached page other than the selected
        // one; pauseFragment skips empty slots.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.keyAt(i) != position) {
                pauseFragment(fragments.keyAt(i));
            }
        }
    }

    /**
     * The address list is shared with the caller, which has changed it: the pages that are shown
     * take their new addresses, and the pager learns the new count.
     */
    public void refreshAll() {
        // getCount already reflects the changed list, and only fragments currently added are
        // updated before the pager is told the count changed.
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                updateFragmentAt(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The constructor replaces a null list with an empty one, so the null branch applies only if
     * the field is nulled later.
     */
    public int getRealCount() {
        if (addresses == null) {
            return 0;
        }
        return addresses.size();
    }
}
