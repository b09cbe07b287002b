/*
 * Derives user subsets from the current account's UserList. The helpers return followers or
 * following whose anonymous profile picture flag is set, and mutual users who are both followed
 * and following back. Each call looks up the current list again through the registry, which
 * creates an empty list if none exists. A null source list gives an empty result, and each result
 * is a new list.
 */
package com.dalnera.talismans.util;

import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.managers.UserListRegistry;

import java.util.ArrayList;
import java.util.List;

public class UserFilters {

    public static List<User> getAnonymousFollowing() {
        List<User> users = new ArrayList<>();
        if (UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            for (User user : UserListRegistry.getInstance().getCurrent().getFollowing()) {
                if (user.getHas_anonymous_profile_picture()) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    public static List<User> getAnonymousFollowers() {
        List<User> users = new ArrayList<>();
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null) {
            for (User user : UserListRegistry.getInstance().getCurrent().getFollowers()) {
                if (user.getHas_anonymous_profile_picture()) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    public static List<User> getMutualFollowers() {
        List<User> mutual = new ArrayList<>();
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null && UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            // Result order follows the following list; each entry is checked against all
            // followers, so 1000 following and 1000 followers can take up to 1,000,000 equality
            // comparisons.
            for (User following : UserListRegistry.getInstance().getCurrent().getFollowing()) {
                // Matching uses User equality through Lists.containsItem, which also skips null
                // entries.
                if (Lists.containsItem(UserListRegistry.getInstance().getCurrent().getFollowers(), following)) {
                    mutual.add(following);
                }
            }
        }
        return mutual;
    }
}
