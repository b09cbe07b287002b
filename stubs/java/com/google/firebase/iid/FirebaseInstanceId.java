// Stand-in for Firebase instance id, a push service that can't be had here: keeps the push token.
// No token is issued, so it stays null until a test sets one with setToken.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    /**
     * Needs no initialized FirebaseApp, unlike the library, which throws without one.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The current push token, or null if none has been set.
     */
    public String getToken() {
        return token;
    }

    /**
     * For tests only: sets the token that getToken() returns.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
