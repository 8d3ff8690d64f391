package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.weather.events.CurrentWeatherEvents;

/**
 * Ads and screen state shared across the app.
 */
public class AdConfig {
    /** View modes of the weather detail lists. */
    public static final String DAILY = "DAILY";
    public static final String HOURLY = "HOURLY";

    /** Top banner loaded by MainActivity; the pages and detail screens show it at their foot. */
    public static AdView bannerAd;
    /** Medium banner loaded by MainActivity for the advertisement page. */
    public static AdView pageBanner;
    /** Medium banner loaded by MainActivity for the exit dialog. */
    public static AdView exitDialogBanner;
    /** Banner of the radar screen. */
    public static AdView adView;
    public static InterstitialAd giftInterstitial;

    public static boolean lockScreenTriggered = false;
    /** Passed to the rate library on exit; null uses the library's own settings. */
    public static Object rateConfig;
    /** Counts how often a detail list screen has been built. */
    public static int viewCount = 0;

    /** MainActivity's time-tick receiver calls onTimeTick once a minute. */
    public static final CurrentWeatherEvents clockUpdater = new CurrentWeatherEvents();
}
