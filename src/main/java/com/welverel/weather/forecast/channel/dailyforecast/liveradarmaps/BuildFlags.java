package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

/**
 * parseBoolean makes these values non-constant, so callers read them at run time; only ADS_ENABLED
 * is true.
 */
public final class BuildFlags {
    public final static boolean FLAG_FIRST =  Boolean.parseBoolean("false");

    public final static boolean ADS_ENABLED = Boolean.parseBoolean("true");

    public final static boolean TEST_ADS = Boolean.parseBoolean("false");
}
