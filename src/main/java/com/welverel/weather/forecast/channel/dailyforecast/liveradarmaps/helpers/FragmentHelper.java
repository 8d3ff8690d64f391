/*
 * Swaps a fragment into a container view. With isAddToBackStack the swap is recorded on the back
 * stack under tag; otherwise the back stack is emptied first, so the new fragment becomes the
 * root.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

    public static void showFragment(Fragment fragment, boolean isAddToBackStack, String tag, FragmentManager fragmentManager, int container) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, fragment, tag);
        if (isAddToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            // Clearing runs before commit(), while the replace is still uncommitted.
            clearBackStack(fragmentManager);
        }


        transaction.commit();
    }

    public static void clearBackStack(FragmentManager manager) {
        // getBackStackEntryCount() is read again on every pass. Any entries still left after the loop are handled by
        // popBackStack(null, POP_BACK_STACK_INCLUSIVE).
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            // With 4 entries, the passes at i=0 and i=1 pop down to 2 entries, then the check 2 <
            // 2 fails at i=2, leaving 2 entries for the final call.
            manager.popBackStackImmediate();
        }

        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
