// Stand-in for Google Mobile Ads, an ad service that can't be had here: the callbacks that the
// app overrides. The ad stand-ins never load an ad, so none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * An ad has loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * A shown ad has been closed.
     */
    public void onAdClosed() {
    }
}
