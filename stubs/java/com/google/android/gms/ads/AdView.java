// Stand-in for AdView of Google Mobile Ads, which no registry serves. An empty FrameLayout: no ad
// ever fills, so each load reports onAdFailedToLoad on the main looper, as when no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final NoFillLoader loader = new NoFillLoader();

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        loader.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loader.loadAd();
    }
}
