/*
 * Gives the default display's width in pixels, read into a fresh DisplayMetrics through the
 * WindowManager, or 0 when the Context is null.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil
{
    /**
     * Returns screen width. 0 if context is null.
     */
    public static int getScreenWidth( Context context )
    {
        if ( context == null ) return 0;

        final WindowManager wm = ( WindowManager ) context.getSystemService( Context.WINDOW_SERVICE );
        final DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( dm );
        return dm.widthPixels;
    }
}
