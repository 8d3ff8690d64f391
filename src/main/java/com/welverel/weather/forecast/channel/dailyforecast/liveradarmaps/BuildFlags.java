package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps;

/**
 * parseBoolean makes these values non-constant, so callers read them at run time; only FLAG_SECOND
 * is true.
 */
public final class BuildFlags {
    public final static boolean FLAG_FIRST =  Boolean.parseBoolean("false");

    public final static boolean FLAG_SECOND = Boolean.parseBoolean("true");

    public final static boolean FLAG_THIRD = Boolean.parseBoolean("false");
}
