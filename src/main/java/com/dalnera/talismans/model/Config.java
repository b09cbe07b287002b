/*
 * Holds two feature switches read from a JSON object: whether full screen ads are enabled and
 * whether mega followers are enabled.
 */
package com.dalnera.talismans.model;

import org.json.JSONObject;

public class Config {

    private boolean mFullScreenAdsEnabled;
    private boolean mMegaFollowersEnabled;

    public static Config fromJson(JSONObject jsonObject) {
        Config config = new Config();
        // A missing key falls back to the defaults given here: ads on, mega followers off. So an
        // empty object yields true and false.
        config.setFullScreenAdsEnabled(jsonObject.optBoolean("full_screen_ads", true));
        config.setMegaFollowersEnabled(jsonObject.optBoolean("mega_followers_enabled", false));
        return config;
    }

    public boolean isFullScreenAdsEnabled() {
        return mFullScreenAdsEnabled;
    }

    public void setFullScreenAdsEnabled(boolean fullScreenAdsEnabled) {
        mFullScreenAdsEnabled = fullScreenAdsEnabled;
    }

    public boolean isMegaFollowersEnabled() {
        return mMegaFollowersEnabled;
    }

    public void setMegaFollowersEnabled(boolean megaFollowersEnabled) {
        mMegaFollowersEnabled = megaFollowersEnabled;
    }
}
