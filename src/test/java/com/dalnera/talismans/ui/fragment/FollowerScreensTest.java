/*
 * Opens the follower-related feature screens at positions 8, 3 and 10, and the search screen
 * started from the dashboard. Each test checks the listed usernames and that row actions reach
 * both the cached lists and the server. Lists fill after the screen opens, so tests wait for the
 * adapter or a row count before reading names. following() reads the registry's cached list, while
 * serverFollowing() fetches a new one; a free user who chooses all followers is sent to
 * FollowersEngagementActivity instead.
 */
package com.dalnera.talismans.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.storage.FollowerStore;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.FollowersSearchActivity;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.ui.ghost_followers.FollowersEngagementActivity;
import com.dalnera.talismans.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fans (8), recent unfollowers (3), filters (10) and the followers search. */
public class FollowerScreensTest extends FeatureTestCase {

    @Test
    public void fansAreFollowersNotFollowedBackAndTheIconFollows() throws Exception {
        FeatureActivity activity = open(8);
        RecyclerView list = list(activity);
        waitFor(() -> list.getAdapter() != null);
        // Fans are followers the account does not follow back, in the order the adapter lists
        // them.
        assertEquals(asList("kim", "jon", "ivy", "hal"), names(list));

        // The row's action follows that user, so the row leaves the fans list and the user shows
        // up in both the cached following and on the server.
        row(list, 0).findViewById(R.id.action).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(following().contains(user(1011, "kim")) && serverFollowing().contains("kim"));
    }

    @Test
    public void recentUnfollowersKeepABaselineThenListWhoLeft() throws Exception {
        // The first visit stores the current followers as a baseline and shows the tracking-start
        // message instead of a list; it also turns tracking on.
        FeatureActivity first = open(3);
        waitFor(() -> first.findViewById(R.id.tracking_start_msg).getVisibility() == View.VISIBLE);
        assertTrue(AppPreferences.getInstance().isTrackRu());

        // ben stops following ada on the server; the dashboard loads the lists again.
        MyAccount ada = AccountsManager.getInstance().getCurrentAccount();
        // The login callback is the only sign that the second account is saved, so the test waits
        // on this flag.
        AtomicBoolean done = new AtomicBoolean();
        InstagramHttpClient.getInstance().loginAsync("ben", "ben-pass", response -> done.set(true));
        waitFor(done::get);
        // Switching the current account makes unfollowSync act for the second account; the
        // original account is restored before the lists are reloaded.
        AccountsManager.getInstance().setCurrentAccount(AccountsManager.getInstance().getAccountById(1002));
        InstagramHttpClient.getInstance().unfollowSync(USER_ID);
        AccountsManager.getInstance().setCurrentAccount(ada);
        loadLists();

        // The second visit compares the reloaded followers with the baseline and lists the one who
        // left.
        FeatureActivity later = feature(3);
        RecyclerView list = list(later);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(singletonList("ben"), names(list));

        // Menu item 1 opens a confirmation alert; its positive button empties both the list and
        // the stored recent unfollowers.
        menu(later, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, later.findViewById(R.id.empty_msg).getVisibility());
        assertTrue(FollowerStore.getInstance().loadRecentUnfollowers(USER_ID).isEmpty());
    }

    @Test
    public void filtersShowFiveListsToAPremiumUser() throws Exception {
        // Premium is granted before the screen opens, so each filter choice shows a list instead
        // of redirecting.
        App.getInstance().upgradeToPremium();
        FeatureActivity activity = open(10);
        assertEquals(asList("ivy", "lea"), filter(activity, R.id.follower_no_dp));
        assertEquals(asList("eve", "lea"), filter(activity, R.id.following_no_dp));
        assertEquals(asList("lea", "cara", "ben"), filter(activity, R.id.mutual_followers));

        // All following lists 7 users. The action on row 0 unfollows that user, which drops the
        // count to 6 and removes the user on the server.
        assertEquals(7, filter(activity, R.id.all_following).size());
        row(list(activity), 0).findViewById(R.id.action).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 6);
        assertFalse(serverFollowing().contains("gus"));

        // The followed row leaves this list, yet the cached followers still number 7, so the
        // screen's list is kept apart from the registry's followers.
        assertEquals(7, filter(activity, R.id.all_followers).size());
        row(list(activity), 0).findViewById(R.id.action).performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 6);
        assertTrue(following().contains(user(1011, "kim")) && serverFollowing().contains("kim"));
        assertEquals(7, UserListRegistry.getInstance().getCurrent().getFollowers().size());
    }

    private static List<String> filter(FeatureActivity activity, int choice) {
        // Each call reopens the filter dialog from the menu, clicks one choice and then reads
        // every row.
        menu(activity, R.id.filter);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return names(list(activity));
    }

    @Test
    public void aFreeUserIsHandedToTheGhostFollowersFlow() throws Exception {
        signIn();
        // The dashboard is built and left to load both lists before the filter screen opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        FeatureActivity activity = feature(10);
        menu(activity, R.id.filter);
        ShadowDialog.getLatestDialog().findViewById(R.id.all_followers).performClick();
        // Without premium, choosing all followers finishes the filter screen and starts
        // FollowersEngagementActivity instead.
        assertTrue(activity.isFinishing());
        assertEquals(FollowersEngagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDashboardSearchListsFollowersMatchingTheText() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        // The search menu item starts an activity whose intent is then built into a real
        // FollowersSearchActivity.
        shadowOf(main).clickMenuItem(R.id.search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FollowersSearchActivity search = Robolectric.buildActivity(FollowersSearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        EditText query = search.findViewById(R.id.search_text);
        assertEquals(7, names(list).size());

        // The uppercase query matches a mixed-case full name, so matching ignores case and also
        // covers full names.
        query.setText("MOSS");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(singletonList("hal"), names(list));
        assertEquals("Hal Moss", text(row(list, 0), R.id.tv_fullname));
        // A single letter narrows the 7 followers down to the 6 whose username or full name
        // contains it.
        query.setText("o");
        waitFor(() -> list.getAdapter().getItemCount() == 6);
    }
}
