/*
 * Wraps the app's private preferences file named "prefs" as a singleton built at class load from
 * App.appContext. It stores the account list as a set of JSON strings, the current account as
 * JSON, per-user access tokens and several flags. Most writers commit synchronously, while
 * putBoolean and setNewUser use apply. Most methods look the file up again through the context,
 * and a few read the instance cached in the constructor; both refer to the same file.
 */
package com.dalnera.talismans.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalnera.talismans.App;
import com.dalnera.talismans.model.MyAccount;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppPreferences {
    private static final AppPreferences instance = new AppPreferences(App.appContext);
    private Context context;
    private SharedPreferences preferences;

    public static AppPreferences getInstance() {
        return instance;
    }

    private AppPreferences(Context context) {
        // Keeps the application context so the singleton does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to disk before returning; its success result is ignored.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // The new value is visible to readers at once, even though the disk write finishes later.
        editor.apply(); // background
    }

    public long getUserId(long defValue) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Reads the fixed key "userId" and returns defValue when it is absent.
        return preferences.getLong("userId", defValue);
    }

    public String getString(String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public void saveAccounts(CopyOnWriteArrayList<MyAccount> accounts) {
        // A null list writes nothing, and the previously stored set stays in place.
        if (accounts != null) {
            Set<String> set = new LinkedHashSet<>();
            for (MyAccount account : accounts) {
                // Each account becomes one JSON string; as a set, two accounts with identical JSON
                // are stored only once.
                set.add(MyAccount.toJson(account).toString());
            }

            SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet("accounts", set);
            editor.commit();
        }
    }

    public CopyOnWriteArrayList<MyAccount> loadAccounts() {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The empty default makes a missing key load as an empty list.
        Set<String> accountJsonSet = preferences.getStringSet("accounts", new LinkedHashSet<String>());
        CopyOnWriteArrayList<MyAccount> accounts = new CopyOnWriteArrayList<>();

        for (String accountJson : accountJsonSet) {
            // Builds a new list on each call, so callers do not share one instance.
            accounts.add(MyAccount.fromJSON(accountJson));
        }
        return accounts;
    }

    public void saveToken(String token) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Returns null when no token was ever saved.
        return preferences.getString("token", null);
    }

    public void saveAccessToken(long userId, String token) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is the prefix plus the id, for example user 42 is stored under "access_token42".
        editor.putString("access_token" + userId, token);
        editor.commit();
    }

    public void removeAccessToken(long userId) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Removes only that user's token; other users' tokens stay.
        editor.remove("access_token" + userId);
        editor.commit();
    }

    public String getAccessToken(long userId) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return preferences.getString("access_token" + userId, null);
    }

    /**
     * Defaults to true, so feedback shows until disableFeedback runs or after clearAll.
     */
    public boolean shouldShowFeedback() {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("showFeedback", true);
    }

    public void disableFeedback() {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showFeedback", false);
        editor.commit();
    }

    public void setNotificationAlarm(boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_alarm", value);
        editor.commit();
    }

    /**
     * The caller chooses the result when the flag was never set.
     */
    public boolean isNotificationAlarm(boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("notification_alarm", defValue);
    }

    public void setPro(boolean pro) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pro", pro);
        editor.commit();
    }

    public boolean isPro() {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Defaults to false until setPro stores true.
        return preferences.getBoolean("pro", false);
    }

    /**
     * Wipes both the "prefs" file and the app's default preferences file, committing each
     * synchronously; afterwards every getter returns its default again.
     */
    public void clearAll() {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until turned off.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("notification_toggle", true);
    }

    public void setNotificationsEnabled(boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notification_toggle", enabled);
        editor.commit();
    }

    public boolean isMigrated() {
        // Reads through the instance cached in the constructor; defaults to false.
        return preferences.getBoolean("migration", false);
    }

    public void setMigrated(boolean migrated) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("migration", migrated);
        commitEditor(editor);
    }

    public boolean isTrackRu() {
        // Defaults to false until setTrackRu stores true.
        return preferences.getBoolean("track_ru", false);
    }

    public void setTrackRu(boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("track_ru", enabled);
        commitEditor(editor);
    }

    public void saveCurrentAccount(MyAccount account) {
        // A null account is skipped, leaving the previously saved current account in place.
        if (account != null) {
            SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("current_account", MyAccount.toJson(account).toString());
            commitEditor(editor);
        }
    }

    public MyAccount loadCurrentAccount() {
        String json = preferences.getString("current_account", null);
        // Returns null when no current account was ever saved.
        return json != null ? MyAccount.fromJSON(json) : null;
    }

    /**
     * Defaults to true, so any key never marked is treated as new. The stored key is "new_user_"
     * followed by the key.
     */
    public boolean isNewUser(String key) {
        return preferences.getBoolean("new_user_" + key, true);
    }

    public void setNewUser(String key, boolean isNew) {
        // Writes through putBoolean, so the flag is applied in the background.
        putBoolean("new_user_" + key, isNew);
    }

    private void commitEditor(SharedPreferences.Editor editor) {
        // Synchronous write whose success result is discarded.
        editor.commit();
    }
}
