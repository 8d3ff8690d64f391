/*
 * Builds and places Google Mobile Ads views and interstitials. Whenever BuildFlags.TEST_ADS is
 * set, it swaps in test ad unit ids and registers the hashed device id as a test device. Every
 * create method calls loadAd with createAdRequest before returning, so a returned object is
 * already fetching its ad, and each returned AdView starts GONE. showBanner then moves a created
 * AdView into a container, or hides the container when ads are disabled or the view is null.
 * hashedAndroidId supplies the device id that createAdRequest registers.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.BuildFlags;
import com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHelper {

    /**
     * With TEST_ADS, the hashed device id is added to the request.
     */
    public static AdRequest createAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Only debug-style builds with TEST_ADS register a test device; otherwise the request
        // carries no device id.
        if (BuildFlags.TEST_ADS) {
            builder.addTestDevice(hashedAndroidId(context));
        }
        return builder.build();
    }

    public static void showBanner(ViewGroup container, AdView adView) {
        try {
            if (BuildFlags.ADS_ENABLED && adView != null) {
                // A view can have only one parent, so an AdView still attached elsewhere is
                // detached by clearing that old parent, which also drops the old parent's other
                // children. If the view already sits in this container, the method returns without
                // touching the container's visibility.
                if (adView.getParent() != null) {
                    if (adView.getParent() == container)
                        return;
                    else {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }
                }
                container.setVisibility(View.VISIBLE);
                // Clearing first leaves the ad as the container's only child.
                container.removeAllViews();
                container.addView(adView);
            } else {
                // The container is hidden when ADS_ENABLED is off or adView is null. Any exception
                // here is swallowed.
                container.setVisibility(View.GONE);
            }
        }catch (Exception ignore){

        }
    }

    public static AdView createDefaultBanner(Context context, AdListener listener) {
        if (context == null)
            return null;
        // Built on the application context, so the view holds no reference to the calling
        // Activity.
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        String adUnitId;
        // With TEST_ADS, the test unit id replaces the configured one.
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getResources().getString(R.string.banner_test_id);
        } else {
            adUnitId = context.getResources().getString(R.string.banner_ads);
        }
        adView.setAdUnitId(adUnitId);
        // The listener is set even when null, unlike createBanner, which skips a null listener.
        adView.setAdListener(listener);
        // Starts GONE; showBanner changes only the container's visibility, never this view's.
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    public static AdView createBanner(Context context, String adUnit, AdListener listener) {
        if (context == null)
            return null;
        String adUnitId;
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getString(R.string.banner_test_id);
        } else {
            adUnitId = adUnit;
        }
        AdView adView = new AdView(context);
        // MEDIUM_RECTANGLE, and built on the given context itself rather than the application
        // context as createDefaultBanner and createAppContextBanner do.
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);
        if (listener != null) {
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }
    /**
     * Same as createBanner, but the view is built on the application context and uses size BANNER.
     */
    public static AdView createAppContextBanner(Context context, String adUnit, AdListener listener) {
        if (context == null)
            return null;
        String adUnitId;
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getString(R.string.banner_test_id);
        } else {
            adUnitId = adUnit;
        }
        AdView adView = new AdView(context.getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        if (listener != null) {
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    public static AdView createInterstitial(Context context, String adUnit, AdListener listener) {
        // Returns null when adUnit is null, even under TEST_ADS where adUnit would be replaced
        // anyway.
        if (context == null || adUnit == null)
            return null;
        String adUnitId;
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getString(R.string.interstitial_test_id);
        } else {
            adUnitId = adUnit;
        }
        AdView adView = new AdView(context);
        // Under TEST_ADS this takes the interstitial test id, yet it is an inline AdView of size
        // LARGE_BANNER, not a full-screen InterstitialAd.
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(adUnitId);
        if (listener != null) {
            adView.setAdListener(listener);
        }
        adView.setVisibility(View.GONE);
        adView.loadAd(createAdRequest(context));
        return adView;
    }

    public static InterstitialAd createGiftInterstitial(Context context) {
        if (context == null)
            return null;
        String adUnitId;
        // The gift unit id is read first and replaced under TEST_ADS.
        adUnitId = context.getString(R.string.interstitial_gift);
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getString(R.string.interstitial_test_id);
        }

        // No listener is attached here, so a caller that needs load or close events must set one
        // on the returned object.
        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);

        mInterstitialAd.loadAd(createAdRequest(context));
        return mInterstitialAd;
    }

    public static InterstitialAd createInterstitialAd(Context context, String unitId, AdListener adListener) {
        // unitId is used as given when TEST_ADS is off, and unlike the other factories there is no
        // null check on context or the unit id.
        String adUnitId = unitId;
        if (BuildFlags.TEST_ADS) {
            adUnitId = context.getString(R.string.interstitial_test_id);
        }

        InterstitialAd mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adUnitId);
        if (adListener != null) {
            mInterstitialAd.setAdListener(adListener);
        }
        mInterstitialAd.loadAd(createAdRequest(context));
        return mInterstitialAd;
    }

    /**
     * Returns the MD5 digest of the device's ANDROID_ID as 32 uppercase hex characters, two per
     * digest byte, or an empty string if MD5 is unavailable.
     */
    public static String hashedAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(android_id.getBytes());
            byte[] md5 = mdEnc.digest();
            StringBuffer hashedId = new StringBuffer();
            for (int i = 0; i < md5.length; ++i) {
                // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes 255 and
                // gives "ff", whereas toHexString(-1) alone would give "ffffffff".
                String tmp = Integer.toHexString(md5[i] & 0xFF);
                if (tmp.length() == 1) {
                    tmp = "0" + tmp;
                }
                hashedId.append(tmp);
            }
            String finalId = hashedId.toString().toUpperCase();
            return finalId;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

    }
}
