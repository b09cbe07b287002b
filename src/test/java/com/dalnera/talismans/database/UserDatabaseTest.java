/*
 * Exercises the app's per-account user storage: the whitelist and recently-unfollowed stores
 * obtained from UserDatabase, and FollowerStore's saved followers and recent unfollowers. Each
 * test writes users under two account ids and checks that reads, removals and clears for one
 * account never touch the other. Comparing full names and usernames as well as whole users shows
 * that fields beyond the id survive a round trip. The tests rely on the base class resetting
 * UserDatabase and FollowerStore before each one.
 */
package com.dalnera.talismans.database;

import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.storage.FollowerStore;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserDatabaseTest extends AppTestCase {

    /**
     * A second account id, used to show that every store keeps its rows apart by account.
     */
    private static final long OTHER = 1002;
    private final User cara = new User("Cara Holm", 1003, "https://img.example/cara.jpg", "cara");
    private final User dan = new User("Dan Reyes", 1004, "https://img.example/dan.jpg", "dan");
    /**
     * This user has no picture URL, so the stores are also exercised with a null field.
     */
    private final User eve = new User("Eve Sato", 1005, null, "eve");

    @Test
    public void whitelistIsKeptPerAccount() {
        WhitelistStore whitelist = UserDatabase.asWhitelistStore();
        assertTrue(whitelist.addToWhitelist(USER_ID, cara));
        assertTrue(whitelist.addToWhitelist(USER_ID, dan));
        assertTrue(whitelist.addToWhitelist(OTHER, eve));
        List<User> listed = whitelist.getWhitelist(USER_ID);
        // Reads back in insertion order and holds only this account's entries, not the one added
        // under OTHER.
        assertEquals(Arrays.asList(cara, dan), listed);
        // Field checks beyond equality make the test fail if a store kept ids but lost names or
        // usernames.
        assertEquals("Cara Holm", listed.get(0).getFull_name());
        assertEquals("cara", listed.get(0).getUsername());

        // Removing a user the account never listed returns false and leaves both lists unchanged.
        assertFalse(whitelist.removeFromWhitelist(OTHER, cara));
        assertTrue(whitelist.removeFromWhitelist(USER_ID, cara));
        assertEquals(Collections.singletonList(dan), whitelist.getWhitelist(USER_ID));
        // Clearing one account empties only its list; OTHER's entry is still there afterwards.
        whitelist.clearWhitelist(USER_ID);
        assertTrue(whitelist.getWhitelist(USER_ID).isEmpty());
        assertEquals(Collections.singletonList(eve), whitelist.getWhitelist(OTHER));
    }

    @Test
    public void aUserStoredByTwoAccountsIsKeptForEach() {
        List<User> both = Collections.singletonList(cara);
        // The same user is stored under both accounts in all four stores, so a store that kept a
        // single row per user would lose one account's entry and fail below.
        for (long account : new long[]{USER_ID, OTHER}) {
            UserDatabase.asWhitelistStore().addToWhitelist(account, cara);
            UserDatabase.asRecentlyUnfollowedStore().addUser(cara, account);
            FollowerStore.getInstance().saveFollowers(both, account);
            FollowerStore.getInstance().saveRecentUnfollowers(both, account);
        }
        for (long account : new long[]{USER_ID, OTHER}) {
            assertEquals(both, UserDatabase.asWhitelistStore().getWhitelist(account));
            assertEquals(both, UserDatabase.asRecentlyUnfollowedStore().getUsers(account));
            assertEquals(both, FollowerStore.getInstance().loadFollowers(account));
            assertEquals(both, FollowerStore.getInstance().loadRecentUnfollowers(account));
        }
    }

    @Test
    public void recentlyUnfollowedIsKeptPerAccountOldestFirst() throws Exception {
        UserListStore unfollowed = UserDatabase.asRecentlyUnfollowedStore();
        // Taken before the first add, so the stored unfollow timestamp can be checked as not
        // earlier than this.
        long before = System.currentTimeMillis();
        assertTrue(unfollowed.addUser(dan, USER_ID));
        // The 5 ms pause gives the two adds different timestamps, so the oldest-first order is not
        // decided by a tie.
        Thread.sleep(5);
        assertTrue(unfollowed.addUser(cara, USER_ID));
        assertTrue(unfollowed.addUser(eve, OTHER));
        List<User> listed = unfollowed.getUsers(USER_ID);
        assertEquals(Arrays.asList(dan, cara), listed);
        assertEquals("dan", listed.get(0).getUsername());
        assertTrue(listed.get(0).getUnfollowedTimestamp() >= before);

        // Removing under the wrong account returns false, and the entry under USER_ID is still
        // removable next.
        assertFalse(unfollowed.removeUser(dan, OTHER));
        assertTrue(unfollowed.removeUser(dan, USER_ID));
        assertEquals(Collections.singletonList(cara), unfollowed.getUsers(USER_ID));
        unfollowed.clearUsers(USER_ID);
        assertTrue(unfollowed.getUsers(USER_ID).isEmpty());
        assertEquals(Collections.singletonList(eve), unfollowed.getUsers(OTHER));
    }

    @Test
    public void followerStoreSavesAndLoadsPerAccount() {
        FollowerStore store = FollowerStore.getInstance();
        store.saveFollowers(Arrays.asList(cara, dan), USER_ID);
        store.saveFollowers(Collections.singletonList(eve), OTHER);
        // Followers and recent unfollowers are separate lists: saving user 1005 as a recent
        // unfollower of USER_ID does not add that user to its followers.
        store.saveRecentUnfollowers(Collections.singletonList(eve), USER_ID);
        assertEquals(Arrays.asList(cara, dan), store.loadFollowers(USER_ID));
        assertEquals("Dan Reyes", store.loadFollowers(USER_ID).get(1).getFull_name());
        assertEquals(Collections.singletonList(eve), store.loadRecentUnfollowers(USER_ID));

        // A save replaces that account's list only.
        store.saveFollowers(Collections.singletonList(dan), USER_ID);
        assertEquals(Collections.singletonList(dan), store.loadFollowers(USER_ID));
        assertEquals(Collections.singletonList(eve), store.loadFollowers(OTHER));
        // clearAll drops both lists of the one account, while OTHER's followers remain.
        store.clearAll(USER_ID);
        assertTrue(store.loadFollowers(USER_ID).isEmpty());
        assertTrue(store.loadRecentUnfollowers(USER_ID).isEmpty());
        assertEquals(Collections.singletonList(eve), store.loadFollowers(OTHER));
    }
}
