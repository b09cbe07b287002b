/*
 * Handles a new Firebase messaging token. It logs the token, saves it in preferences under
 * notification_token, then asks AccountsManager to start notifications.
 */
package com.dalnera.talismans.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "NOTIFICATION";

    /**
     * Stores the refreshed FCM token and restarts notifications.
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.verbose(TAG, "FCM token refreshed: " + refreshedToken);
        // Because the token is saved first, the preference already holds the new value when
        // startNotifications is called.
        AppPreferences.getInstance().putString("notification_token", refreshedToken);
        AccountsManager.getInstance().startNotifications();
    }
}
