/*
 * Reads the current account's id and following list on the caller's thread, then, in a background
 * task, removes from that account's stored whitelist every user the list no longer follows.
 */
package com.dalnera.talismans.util;

import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.database.WhitelistStore;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserList;
import com.dalnera.talismans.managers.UserListRegistry;

import java.util.List;

/**
 * Keeps the current account's whitelist in step with its freshly loaded following list.
 */
public class WhitelistUtils {

    /**
     * Runs in the background once both lists are loaded. The whitelist guards followed users from
     * being unfollowed, so users the account no longer follows are dropped from it.
     */
    public static void scheduleWhitelistUpdate() {
        // Both values are captured before the task starts, so switching the current account
        // afterwards cannot pair one account's whitelist with another's following list.
        final long userId = AccountsManager.getInstance().getCurrentUserId();
        final UserList userList = UserListRegistry.getInstance().getCurrent();
        Tasks.runAsync(() -> {
            WhitelistStore store = UserDatabase.asWhitelistStore();
            List<User> whitelist = store.getWhitelist(userId);
            // A null whitelist ends the task with nothing removed; an empty one just runs the loop
            // zero times.
            if (whitelist == null) {
                return;
            }
            for (User user : whitelist) {
                if (!userList.isFollowing(user)) {
                    store.removeFromWhitelist(userId, user);
                }
            }
        }, false);
    }
}
