// Stand-in for Google Mobile Ads, an ad service that can't be had here: a native ad view that
// shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lacks the ad size and unit id the library requires.
 */
public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is served, so nothing loads.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
