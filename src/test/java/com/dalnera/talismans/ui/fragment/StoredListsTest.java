/*
 * Exercises the whitelist, recently-unfollowed and settings screens opened by feature position.
 * After each tap the test checks the rows and the backing UserDatabase, FollowerStore or
 * AppPreferences data. The tests that touch the server sign in first.
 */
package com.dalnera.talismans.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.UnfollowUtils;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.storage.FollowerStore;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.adapter.UnfollowedUsersAdapter;
import com.dalnera.talismans.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Whitelist (11), recently unfollowed (12) and settings (14). */
public class StoredListsTest extends FeatureTestCase {

    @Test
    public void theWhitelistListsUsersAndTheCrossRemovesOne() throws Exception {
        // dan carries a full name; eve is made by user(), and her row shows an empty full-name
        // text once dan is removed.
        UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, new User("Dan Reyes", 1004, null, "dan"));
        UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, user(1005, "eve"));
        FeatureActivity activity = open(11);
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(asList("dan", "eve"), names(list));

        // The asserts follow the tap with no wait, so the row and the stored whitelist must
        // already reflect the removal.
        row(list, 0).findViewById(R.id.action).performClick();
        assertEquals(singletonList("eve"), names(list));
        assertEquals("", text(row(list, 0), R.id.tv_fullname));
        assertEquals(singletonList("eve"), names(UserDatabase.asWhitelistStore().getWhitelist(USER_ID)));
    }

    @Test
    public void recentlyUnfollowedListsFollowsBackAndClears() throws Exception {
        signIn();
        // Both unfollows go through UnfollowUtils with the flag true; the recently-unfollowed
        // store fills after the calls return, so it is polled for both users.
        UnfollowUtils.unfollow(user(1004, "dan"), true, RuntimeEnvironment.getApplication());
        UnfollowUtils.unfollow(user(1005, "eve"), true, RuntimeEnvironment.getApplication());
        waitFor(() -> UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID).size() == 2);
        loadLists();
        FeatureActivity activity = feature(12);
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(asList("dan", "eve"), names(list));
        // Both were unfollowed moments ago, so the first row's age reads as the today string.
        assertEquals(activity.getString(R.string.today), text(row(list, 0), R.id.tv_timestamp));

        // The row's action follows dan back: he reappears on the server, his row goes, and only
        // eve remains stored.
        row(list, 0).findViewById(R.id.action).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(serverFollowing().contains("dan"));
        waitFor(() -> names(UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID)).equals(singletonList("eve")));

        // Menu item 1 empties both the list and the store.
        menu(activity, 1);
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID).isEmpty());
    }

    @Test
    public void leavingRecentlyUnfollowedWhileItClearsIsSafe() throws Exception {
        signIn();
        // Built by hand with position 12 so the controller can later drive pause, stop and
        // destroy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureActivity.class).putExtra("position", 12);
        ActivityController<FeatureActivity> screen = Robolectric.buildActivity(FeatureActivity.class, intent).setup();
        RecyclerView list = list(screen.get());
        waitFor(() -> list.getAdapter() != null);
        ((Toolbar) screen.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(1, 0);
        screen.pause().stop().destroy();
        waitFor(() -> settled());
    }

    @Test
    public void unfollowAgesCountWholeDays() {
        // The activity is used here only as the adapter's Context.
        FeatureActivity activity = feature(-1);
        long hour = 3600_000L;
        List<User> users = new ArrayList<>();
        // These ages sit just under and over whole days. At 23 h the age is 0 days (Today), at 25
        // and 47 h it is 1 (Yesterday), and at 49 h it is 2. The label therefore follows whole
        // elapsed 24-hour days.
        for (long hours : new long[]{23, 25, 47, 49}) {
            User user = user(hours, "u" + hours);
            user.setUnfollowedTimestamp(System.currentTimeMillis() - hours * hour);
            users.add(user);
        }
        RecyclerView.Adapter adapter = new UnfollowedUsersAdapter(activity, users);
        List<String> ages = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            // Each row gets its own holder, created and bound by hand, so no RecyclerView or
            // layout is needed.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            ages.add(text(holder.itemView, R.id.tv_timestamp));
        }
        assertEquals(asList("Today", "Yesterday", "Yesterday", "2 days ago"), ages);
    }

    @Test
    public void settingsRowsActAndToggleNotifications() throws Exception {
        signIn();
        // One stored recent unfollower gives row 4's clear something to remove.
        FollowerStore.getInstance().saveRecentUnfollowers(singletonList(user(1002, "ben")), USER_ID);
        FeatureActivity activity = feature(14);
        RecyclerView list = list(activity);

        // Row 0 shows a warning dialog, row 1 starts a chooser, row 2 opens the store page and row
        // 3 toasts a message. Row 4 clears recent unfollowers only after the dialog's positive
        // button is pressed.
        row(list, 0).performClick();
        assertEquals(activity.getString(R.string.warning_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(list, 1).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        row(list, 2).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalnera.talismans", shadowOf(activity).getNextStartedActivity().getDataString());
        row(list, 3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.message_us_on_instagram), ShadowToast.getTextOfLatestToast());

        row(list, 4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.ru_list_cleared_list), ShadowToast.getTextOfLatestToast());
        assertTrue(FollowerStore.getInstance().loadRecentUnfollowers(USER_ID).isEmpty());

        // Row 5 toggles notifications, and its label flips from the disable string to the enable
        // string.
        assertEquals(activity.getString(R.string.settings_disable_notification), text(row(list, 5), R.id.text));
        row(list, 5).performClick();
        assertFalse(AppPreferences.getInstance().isNotificationsEnabled());
        assertEquals(activity.getString(R.string.enable_notification), text(row(list, 5), R.id.text));
    }
}
