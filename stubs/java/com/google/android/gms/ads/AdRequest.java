// Stand-in for AdRequest of Google Mobile Ads, which no registry serves. Built as the app builds
// it (Builder, addTestDevice, build), for a load that never fills.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
