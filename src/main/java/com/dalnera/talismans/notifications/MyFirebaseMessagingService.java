package com.dalnera.talismans.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnera.talismans.ui.ghost_followers.AppLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "NOTIFICATION";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // remoteMessage.a() is logged first and then passed to NotificationDispatcher unchanged.
        AppLog.verbose(TAG, "Notification received. " + remoteMessage.a().toString());
        NotificationDispatcher.INSTANCE.dispatch(remoteMessage.a());
    }
}
