// Stand-in for Google Mobile Ads, an ad service that can't be had here: a full screen ad that
// never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Drops the id; the library needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * No ad ever loads, fails or closes here, so the listener is never called and need not be
     * kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * No ad is served, so nothing loads and the listener is not called.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is loaded, so nothing is shown.
     */
    public void show() {
    }
}
