/*
 * Per-account whitelist of users; each method takes the account id, and UserDatabase stores one
 * row per user pk and account.
 */
package com.dalnera.talismans.database;

import com.dalnera.talismans.client.pojo.User;

import java.util.List;

public interface WhitelistStore {

    boolean addToWhitelist(long userId, User user);

    boolean removeFromWhitelist(long userId, User user);

    void clearWhitelist(long userId);

    List<User> getWhitelist(long userId);
}
