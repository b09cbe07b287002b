/*
 * Wraps a private SharedPreferences file named "SessionStore" in one shared instance. The first
 * call to getInstance fixes the context, and later calls return that instance. putInt stages a
 * value in a single shared editor that only commit, incrementUnfollowCount or clearAll writes to
 * storage. The unfollow count is kept under "unfollow_count" and starts at 0.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static SessionStore instance;

    public static SessionStore getInstance(Context context) {
        if (instance == null)
            instance = new SessionStore(context);
        return instance;
    }

    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    Context context;

    private SessionStore(Context context) {

        /*
         * Keep the application context, not the activity's context.
         */
        this.context = context.getApplicationContext();

        prefs = this.context.getSharedPreferences("SessionStore", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Boolean commit() {
        return editor.commit();
    }

    public void putInt(String key, int value) {
        // Staged only; getInt does not see the value until a commit.
        editor.putInt(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void incrementUnfollowCount() {
        // Reads the stored value, adds one and commits, so a count of 4 becomes 5. Any values
        // staged earlier with putInt are committed along with it.
        int count = getUnfollowCount();
        count++;
        AppLog.info("Session", "Unfollow count = " + count);
        editor.putInt("unfollow_count", count);
        commit();
    }

    public int getUnfollowCount() {
        return prefs.getInt("unfollow_count", 0);
    }

    public void clearAll() {
        editor.clear();
        editor.commit();
    }
}
