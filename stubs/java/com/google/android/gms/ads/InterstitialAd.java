// Stand-in for InterstitialAd of Google Mobile Ads, which no registry serves. No ad ever fills:
// each load reports onAdFailedToLoad on the main looper, isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final NoFillLoader loader = new NoFillLoader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        loader.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loader.loadAd();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
