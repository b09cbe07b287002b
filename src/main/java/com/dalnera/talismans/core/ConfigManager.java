/*
 * Keeps one app-wide Config. It is first read from the JSON cached in preferences under "config",
 * and fetchConfig later replaces it with the server's response. A successful fetch writes the raw
 * response back to that cache before parsing it, so the next start reads the newest copy. A failed
 * fetch reloads the cache instead. Registered ConfigListeners hear of each outcome through
 * onConfigUpdated or onError.
 */
package com.dalnera.talismans.core;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.model.Config;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private static ConfigManager instance;
    private Config config;
    /**
     * A set, so adding the same listener twice still calls it once, and the order of calls is not
     * fixed.
     */
    private final Set<ConfigListener> listeners = new HashSet<>();

    private ConfigManager() {
        loadConfig();
    }

    public static ConfigManager getInstance() {
        // Lazy and unsynchronized, so the first call should come from one thread.
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    private void loadConfig() {
        // With nothing cached the string is "{}", and it is parsed like any other stored value.
        String jsonString = AppPreferences.getInstance().getString("config", "{}");
        try {
            config = Config.fromJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            // Used only when the cached text is not valid JSON, with full-screen ads off and mega
            // followers on.
            config = createDefaultConfig();
            e.printStackTrace();
        }
    }

    public void fetchConfig() {
        ApiClient.getConfig(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                AppLog.verbose("ConfigManager", "Config response: " + response);
                AppPreferences.getInstance().putString("config", response.toString());
                config = Config.fromJson(response);
                notifyConfigUpdated();
            }

            @Override
            public void onError(VolleyError error) {
                // Falls back to the last cached config, so getConfig keeps returning a value after
                // a failed fetch.
                loadConfig();
                notifyError(error);
            }
        });
    }

    private void notifyConfigUpdated() {
        // Iterates over a copy so a listener can remove itself inside its callback without
        // breaking the loop.
        ConfigListener[] copy = listeners.toArray(new ConfigListener[listeners.size()]);
        for (ConfigListener listener : copy) {
            listener.onConfigUpdated();
        }
    }

    private void notifyError(Exception e) {
        ConfigListener[] copy = listeners.toArray(new ConfigListener[listeners.size()]);
        for (ConfigListener listener : copy) {
            listener.onError(e);
        }
    }

    @NonNull
    public Config getConfig() {
        return config;
    }

    private Config createDefaultConfig() {
        Config config = new Config();
        config.setFullScreenAdsEnabled(false);
        config.setMegaFollowersEnabled(true);
        return config;
    }

    public interface ConfigListener {

        void onConfigUpdated();

        void onError(Exception e);
    }
}
