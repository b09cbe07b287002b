/*
 * Receives Firebase messages, logs their key-value data and hands it to the NotificationDispatcher
 * singleton.
 */
package com.dalnera.talismans.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // remoteMessage.getData() is logged first and then passed to NotificationDispatcher unchanged.
        AppLog.verbose(TAG, "Notification received. " + remoteMessage.getData().toString());
        // Dispatching is a direct call, so it runs on the same thread that delivered
        // onMessageReceived.
        NotificationDispatcher.INSTANCE.dispatch(remoteMessage.getData());
    }
}
