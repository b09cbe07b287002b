package com.dalnera.talismans.callbacks;

import com.dalnera.talismans.client.pojo.User;

/**
 * onFinished fires once the run is over; onUserAt also passes the running count.
 */
public interface UserActionCallback {
    void onFinished();

    void onFailed(User user);

    void onUserAt(User user, int count);
}
