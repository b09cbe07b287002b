// Stand-in for Firebase Cloud Messaging, a push service that can't be had here: the service that
// the app extends. No message arrives by itself; a test calls onMessageReceived with its own
// RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called with each message that arrives.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
