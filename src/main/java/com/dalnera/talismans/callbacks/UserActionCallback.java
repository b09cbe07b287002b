package com.dalnera.talismans.callbacks;

import com.dalnera.talismans.client.pojo.User;

/**
 * onStart fires once the run is over; onUserAt also passes the position i.
 */
public interface UserActionCallback {
    void onStart();

    void onUser(User user);

    void onUserAt(User user, int i);
}
