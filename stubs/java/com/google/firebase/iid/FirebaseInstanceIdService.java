// Stand-in for Firebase instance id, a push service that can't be had here (and a class that no
// served version holds): the service that the app extends. No token refresh comes by itself; a
// test sets a token on FirebaseInstanceId and calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the push token has changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
