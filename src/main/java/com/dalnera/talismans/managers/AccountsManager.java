/*
 * Keeps the signed-in accounts as a process-wide singleton. load reads the list from
 * AppPreferences, and adding, removing or refreshing an account writes the whole list back. The
 * current account is cached in memory and read lazily from preferences when empty. refreshAccounts
 * fetches each account's full profile on one background thread, at most once per load, tracked in
 * updatedAccounts. Methods that touch accounts directly, such as hasAccounts and addAccount,
 * expect load to have run first; startNotifications and getCurrentAccount call it themselves.
 */
package com.dalnera.talismans.managers;

import android.support.annotation.Nullable;

import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.callbacks.UserCallback;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.model.FullUser;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.notifications.PushRegistrar;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountsManager {
    private static AccountsManager instance = null;
    private CopyOnWriteArrayList<MyAccount> accounts;
    private ExecutorService executor;
    private MyAccount currentAccount;
    /**
     * Lets startNotifications and getCurrentAccount load on first use; nothing in this class sets
     * it back to false.
     */
    private boolean loaded;
    /**
     * Maps user id to whether its details were refreshed since the last load; a missing entry
     * counts as not refreshed.
     */
    private Map<Long, Boolean> updatedAccounts;

    private AccountsManager() {
        // A single thread runs refresh tasks one after another in submission order, so two
        // refreshAccounts calls never update accounts at the same time.
        executor = Executors.newSingleThreadExecutor();
    }

    public static AccountsManager getInstance() {
        if (instance == null) {
            synchronized (AccountsManager.class) {
                if (instance == null) {
                    instance = new AccountsManager();
                }
            }
        }
        return instance;
    }

    public void load() {
        loaded = true;
        accounts = AppPreferences.getInstance().loadAccounts();
        updatedAccounts = new ConcurrentHashMap<>();
        // Clearing the cache makes the next getCurrentAccount read the saved current account
        // again.
        currentAccount = null;
    }

    private void saveAccounts() {
        AppPreferences.getInstance().saveAccounts(accounts);
    }

    /**
     * Persists the full list right after appending, then registers the push token for the new
     * account's user id.
     */
    public void addAccount(MyAccount account) {
        accounts.add(account);
        AppPreferences.getInstance().saveAccounts(accounts);
        PushRegistrar.INSTANCE.sendTokenToServer(account.getUserId());
    }

    /**
     * Registers an empty device id for the account, so the backend holds no token to push to.
     */
    public void cancelNotifications(long userId) {
        ApiClient.sendFcmToken("", userId, null);
    }

    public void startNotifications() {
        if (!loaded) load();
        if (hasAccounts()) {
            // Sends the push token once per stored account, so every saved user id is registered
            // again.
            for (MyAccount acc : accounts) {
                PushRegistrar.INSTANCE.sendTokenToServer(acc.getUserId());
            }
        }
    }

    /**
     * Removes by equality, saves the remaining list and deletes that user's stored access token;
     * the cached current account is not changed here.
     */
    public void removeAccount(MyAccount account) {
        accounts.remove(account);
        AppPreferences.getInstance().saveAccounts(accounts);
        AppPreferences.getInstance().removeAccessToken(account.getUserId());
    }

    public CopyOnWriteArrayList<MyAccount> getAccounts() {
        return accounts;
    }

    public boolean hasAccounts() {
        return !accounts.isEmpty();
    }

    @Nullable
    public MyAccount getAccountById(long userId) {
        // Linear scan that returns the first account whose id matches, or null when none does.
        for (MyAccount myAccount: accounts) {
            if (myAccount.getUserId() == userId) {
                return myAccount;
            }
        }
        return null;
    }

    public MyAccount getCurrentAccount() {
        if (!loaded) load();
        // Falls back to the persisted current account, which is null if none was ever saved.
        if (currentAccount == null) {
            currentAccount = AppPreferences.getInstance().loadCurrentAccount();
        }
        return currentAccount;
    }

    /**
     * Reads the cached field directly, so getCurrentAccount or setCurrentAccount must have set it
     * first.
     */
    public Long getCurrentUserId() {
        return currentAccount.getUserId();
    }

    public void setCurrentAccount(MyAccount account) {
        // Updates the cache, then persists; a null account is cached but not written, because
        // saveCurrentAccount skips null.
        currentAccount = account;
        AppPreferences.getInstance().saveCurrentAccount(account);
    }

    public void refreshAccounts() {
        executor.submit(() -> {
            for (MyAccount account : accounts) {
                // A missing entry or a false value means refresh. Example: after user 7 is handled
                // its entry becomes true, and later calls skip it until load replaces the map.
                boolean needsRefresh = updatedAccounts.get(account.getUserId()) == null || !updatedAccounts.get(account.getUserId());
                if (needsRefresh) {
                    AppLog.verbose("ACCOUNTS_MANAGER", "updating account: " + account.getUsername());
                    refreshAccountDetails(account);
                    // Marked as soon as the request call returns, whether or not onUser later
                    // receives a user.
                    updatedAccounts.put(account.getUserId(), true);
                }
            }
        });
    }

    private void refreshAccountDetails(MyAccount account) {
        InstagramHttpClient.getInstance().getFullUser(account.getUserId(), new UserCallback() {
            @Override
            public void onUser(FullUser user) {
                // A null user leaves the stored name, username and picture untouched.
                if (user != null) {
                    account.setFullname(user.full_name);
                    account.setUsername(user.username);
                    account.setProfilePicUrl(user.profile_pic_url);

                    // Saves the whole list, because preferences hold all accounts as one stored
                    // set.
                    AccountsManager.this.saveAccounts();
                    AppLog.verbose("ACCOUNTS_MANAGER", "account details updated for: " + account.getUsername());
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
