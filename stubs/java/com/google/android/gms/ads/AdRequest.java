// Stand-in for Google Mobile Ads, an ad service that can't be had here: a request that the ad
// stand-ins accept and never serve.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Ignores the id, which real requests keep.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
