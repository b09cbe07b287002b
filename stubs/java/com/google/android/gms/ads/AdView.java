// Stand-in for Google Mobile Ads, an ad service that can't be had here: a banner view that shows
// no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Sets no ad size or unit id, which the library's view needs before loadAd.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad ever loads or fails here, so the listener is never called and need not be kept.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * No ad is served, so nothing loads and the listener is not called.
     */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Nothing was loaded, so there is nothing to release.
     */
    public void destroy() {
    }
}
