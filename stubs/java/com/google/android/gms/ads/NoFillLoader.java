// Part of the stand-in for Google Mobile Ads, which no registry serves: the listener of one ad
// (AdView, InterstitialAd) and its load, which never fills, so each load reports onAdFailedToLoad
// on the main looper to the listener set by then, as when no ad is served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class NoFillLoader {
    AdListener adListener;

    void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
