// Stand-in for AdListener of Google Mobile Ads, which no registry serves. Callbacks the app
// overrides; with this stand-in only onAdFailedToLoad is ever called (no ad fills).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
