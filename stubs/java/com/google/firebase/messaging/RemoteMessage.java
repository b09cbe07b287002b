// Stand-in for Firebase Cloud Messaging, a push service that can't be had here: a pushed message
// and its data. Nothing delivers one; a test builds it and hands it to the service's
// onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Takes a map directly; the library builds messages through RemoteMessage.Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * The message's data, key to value.
     */
    public Map<String, String> getData() {
        return data;
    }
}
