/*
 * Keeps one UserList per MyAccount in a HashMap, so fetched followers, following and cursors
 * persist between lookups. get and getCurrent create an empty list on a miss. getCurrent takes its
 * key from AccountsManager.getCurrentAccount. Lookups depend on MyAccount's equals and hashCode.
 */
package com.dalnera.talismans.managers;

import com.dalnera.talismans.model.MyAccount;

import java.util.HashMap;
import java.util.Map;

public class UserListRegistry {
    private static UserListRegistry instance = null;
    private Map<MyAccount, UserList> lists;

    private UserListRegistry() {
        lists = new HashMap<>();
    }

    public static UserListRegistry getInstance() {
        if (instance == null) {
            instance = new UserListRegistry();
        }
        return instance;
    }

    /**
     * Replaces any existing list for the account, which discards its fetched users and saved
     * cursors.
     */
    public void register(MyAccount account) {
        lists.put(account, new UserList(account.getUserId()));
    }

    public void unregister(MyAccount account) {
        lists.remove(account);
    }

    public UserList getCurrent() {
        MyAccount account = AccountsManager.getInstance().getCurrentAccount();
        if (lists.get(account) == null) {
            lists.put(account, new UserList(account.getUserId()));
        }
        return lists.get(account);
    }

    public UserList get(MyAccount account) {
        if (lists.get(account) == null) {
            lists.put(account, new UserList(account.getUserId()));
        }
        return lists.get(account);
    }
}
