/*
 * Checks that the app's own package name and string resource resolve in Robolectric's application.
 * It also checks that a support-library dimension resolves through a context themed with the app's
 * theme, so both the app's and a linked library's resources load in tests.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource step: aapt's R and resources.ap_ reach Robolectric through the real manifest. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void appAndLibraryResourcesResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps", context.getPackageName());
        assertTrue(context.getString(R.string.app_name).length() > 0);
        // a library resource, linked through --extra-packages
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        // Wrapping in AppTheme first means the lookup runs with the app's theme applied; only a
        // size above zero passes.
        assertTrue(themed.getResources().getDimensionPixelSize(android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material) > 0);
    }
}
