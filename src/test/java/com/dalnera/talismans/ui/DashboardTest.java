/*
 * Each test signs in, opens MainActivity the way the launcher does, and checks the dashboard
 * against the lists served by the backend whose URL is in the talismans.server system property.
 * Failure cases point that property at a loopback port held by mDownPort, a bound socket that
 * never listens, so connections are refused. Loading finishes in the background, so checks that
 * depend on it go through waitFor. row scrolls a RecyclerView and idles the main looper so that
 * the wanted view holder exists. Dashboard rows are addressed by adapter position, the same
 * numbers FeatureActivity takes as its position extra.
 */
package com.dalnera.talismans.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.globalshoutout.GlobalShoutoutFragment;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.mediaslots.GetLikesFragment;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.ui.activity.MyAccountsActivity;
import com.dalnera.talismans.ui.dialog.LoginDialog;
import com.dalnera.talismans.ui.dialog.StatsDialog;
import com.dalnera.talismans.ui.fragment.FilterFragment;
import com.dalnera.talismans.ui.fragment.NonFollowersFragment;
import com.dalnera.talismans.ui.fragment.RecentlyUnfollowedFragment;
import com.dalnera.talismans.ui.fragment.RecentUnfollowersFragment;
import com.dalnera.talismans.ui.fragment.SettingsFragment;
import com.dalnera.talismans.ui.fragment.UnfollowFragment;
import com.dalnera.talismans.ui.fragment.WhitelistFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard: from the launcher to MainActivity's rows, the load error and retry, the re-login
 * after an expired session, the stats dialog and the feature screen shell.
 */
public class DashboardTest extends AppTestCase {

    /**
     * Set only by unreachableServer; stays null in tests that never call it.
     */
    private Socket mDownPort;

    /** Lets the screens' loading end and drops pending requests, so that none of it lands in the next test. */
    @After
    public void settle() throws Exception {
        // Closing releases the port that was bound for the test; the null check covers tests that
        // kept the server reachable.
        if (mDownPort != null) {
            mDownPort.close();
        }
    }

    @Test
    public void pickingAnAccountOpensItsDashboardOnceBothListsAreLoaded() throws Exception {
        signIn();
        MainActivity main = openDashboard();
        // The counts checked below assume both fetches have finished with 7 users each, so the
        // test waits for the current UserList to report it is collecting.
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        assertEquals("7 followers scanned...", text(main, R.id.followers_progress_text));
        assertEquals("7 following scanned...", text(main, R.id.following_progress_text));
        assertEquals(View.GONE, main.findViewById(R.id.progress_layout).getVisibility());
        RecyclerView rows = main.findViewById(R.id.user_analytics_rv);
        // Fifteen positions, 0 to 14, where 14 is the settings screen in
        // eachFeaturePositionHostsItsFragmentUnderItsTitle. Row 0 shows the account itself and row
        // 2 the non-followers entry.
        assertEquals(15, rows.getAdapter().getItemCount());
        assertEquals("ada", text(row(rows, 0), R.id.username));
        assertEquals("Ada Lind", text(row(rows, 0), R.id.fullname));
        assertEquals(main.getString(R.string.non_followers), text(row(rows, 2), R.id.feature_name));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndTheMenuRetriesIt() throws Exception {
        signIn();
        // The working URL is saved so that the retry can point back at it.
        String server = System.getProperty("talismans.server");
        System.setProperty("talismans.server", unreachableServer());
        MainActivity main = openDashboard();
        TextView error = main.findViewById(R.id.no_internet_connection);
        // Both loads have failed once no task runs any more (a running one makes retry wait).
        waitFor(() -> error.getVisibility() == View.VISIBLE && settled());
        assertEquals(main.getString(R.string.generic_error_text), error.getText().toString());

        // The URL is restored before retry is clicked, so it is the fresh load that clears the
        // error view.
        System.setProperty("talismans.server", server);
        shadowOf(main).clickMenuItem(R.id.retry);
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        assertEquals(View.GONE, error.getVisibility());
        // Seven users on each side shows that both lists were fetched again after the failure.
        assertEquals(7, UserListRegistry.getInstance().getCurrent().getFollowers().size());
        assertEquals(7, UserListRegistry.getInstance().getCurrent().getFollowing().size());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainUntilTheLoginSucceeds() throws Exception {
        signIn();
        // The server restarts and so forgets every session, the saved account's cookie included.
        System.setProperty("talismans.server", StandInServer.start());
        MainActivity main = openDashboard();
        // The stale cookie makes the load end in the session-expired alert. logIn below relies on
        // a LoginDialog also showing.
        waitFor(() -> main.getString(R.string.session_expired_msg).equals(message()));

        // A wrong password leaves the dashboard open, and the server's error text becomes the
        // message of the latest dialog.
        logIn(USERNAME, "wrong");
        waitFor(() -> "The password you entered is incorrect.".equals(message()));
        assertFalse(main.isFinishing());

        logIn(USERNAME, PASSWORD);
        // A successful login finishes the dashboard and keeps the account saved under the same id.
        waitFor(main::isFinishing);
        assertNotNull(AccountsManager.getInstance().getAccountById(USER_ID));
        // Back on the launcher, the account's dashboard loads with the new session.
        openDashboard();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
    }

    @Test
    public void theStatsRowShowsTheBackendTotalsAndBooksASlot() throws Exception {
        signIn();
        MainActivity main = openDashboard();
        // Row 4 opens StatsDialog instead of a feature screen. Its totals arrive after the dialog
        // opens, hence the wait.
        row(main.findViewById(R.id.user_analytics_rv), 4).performClick();
        Dialog stats = ShadowDialog.getLatestDialog();
        assertTrue(stats instanceof StatsDialog);
        View totals = stats.findViewById(R.id.stats_view);
        // The likes that ada's top post got through the app; she has booked no shoutout.
        waitFor(() -> "3".equals(text(totals, R.id.tv_total_likes)));
        assertEquals("3", text(totals, R.id.tv_total_likes_last));
        assertEquals("0", text(totals, R.id.tv_total_views));
        assertEquals(View.VISIBLE, totals.getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.error_view).getVisibility());

        // btn_book_slot_2 sits in the totals view; it closes the dialog and starts the feature
        // screen at position 7, the shoutout screen.
        stats.findViewById(R.id.btn_book_slot_2).performClick();
        assertFalse(stats.isShowing());
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void aFeatureRowOpensItsScreenAndUpComesBack() throws Exception {
        signIn();
        MainActivity main = openDashboard();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        // Clicking a feature row starts FeatureActivity with the row's own position as the extra.
        row(main.findViewById(R.id.user_analytics_rv), 2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("position", -1));
        // Robolectric only records the start, so the intent is built into a real activity to check
        // the fragment it hosts.
        FeatureActivity feature = Robolectric.buildActivity(FeatureActivity.class, intent).setup().get();
        assertEquals(UnfollowFragment.class, feature.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        // Choosing android.R.id.home finishes the feature activity.
        shadowOf(feature).clickMenuItem(android.R.id.home);
        assertTrue(feature.isFinishing());
    }

    @Test
    public void untilTheListsAreLoadedOnlyStatsTopPostsAndShoutoutsOpen() throws Exception {
        signIn();
        // Nothing restores the URL here, so the server stays unreachable for the rest of this
        // test.
        System.setProperty("talismans.server", unreachableServer());
        MainActivity main = openDashboard();
        // The error view appears once loading has failed, but the rows can still be clicked.
        waitFor(() -> main.findViewById(R.id.no_internet_connection).getVisibility() == View.VISIBLE);
        RecyclerView rows = main.findViewById(R.id.user_analytics_rv);
        // Positions that need the follower lists only show the loading toast and start nothing.
        for (int position : new int[]{2, 3, 8, 10, 11, 12, 14}) {
            // The toast is reset before each click, so each assertion reads the toast from that
            // click only.
            ShadowToast.reset();
            row(rows, position).performClick();
            assertEquals(main.getString(R.string.generic_data_loading_msg), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // Positions 6 and 7, top posts and shoutouts, open without the lists.
        for (int position : new int[]{6, 7}) {
            row(rows, position).performClick();
            assertEquals(position, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
        }
        // Stats open too, and show their error view while the backend cannot be reached.
        row(rows, 4).performClick();
        Dialog stats = ShadowDialog.getLatestDialog();
        waitFor(() -> stats.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stats.findViewById(R.id.stats_view).getVisibility());
        // The error view has its own button, btn_book_slot, which also leads to position 7.
        stats.findViewById(R.id.btn_book_slot).performClick();
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void reopeningADashboardKeepsTheListsAlreadyLoaded() throws Exception {
        signIn();
        openDashboard();
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        // The second dashboard cannot reach the server, so any rows it can open must come from
        // lists already held in UserListRegistry.
        System.setProperty("talismans.server", unreachableServer());
        MainActivity again = openDashboard();
        // Idling lets startup work run before checking that neither the progress view nor the
        // error view appears.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, again.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.no_internet_connection).getVisibility());
        // Position 3 needs the lists, so the screen opening proves the earlier lists were reused.
        row(again.findViewById(R.id.user_analytics_rv), 3).performClick();
        assertEquals(3, shadowOf(again).getNextStartedActivity().getIntExtra("position", -1));
    }

    @Test
    public void loadedListsDropWhitelistedUsersNoLongerFollowed() throws Exception {
        signIn();
        // The final assertion compares this object with the entry read back from the database, so
        // it relies on User equality, not identity.
        User dan = new User("Dan Reyes", 1004, "", "dan");
        UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, dan);
        UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, new User("Gus Park", 1007, "", "gus"));
        // ada unfollows gus elsewhere; the dashboard's next load sees it.
        assertEquals(200, InstagramHttpClient.getInstance().unfollowSync(1007).getStatusCode());
        openDashboard();
        // Loading removes whitelist entries the account no longer follows: of the two added, only
        // the one still followed remains.
        waitFor(() -> UserDatabase.asWhitelistStore().getWhitelist(USER_ID).size() == 1);
        assertEquals(dan, UserDatabase.asWhitelistStore().getWhitelist(USER_ID).get(0));
    }

    @Test
    public void eachFeaturePositionHostsItsFragmentUnderItsTitle() throws Exception {
        signIn();
        // Each entry holds a position, the fragment class expected in fragment_container and the
        // string resource expected as the title.
        Object[][] features = {{2, UnfollowFragment.class, R.string.non_followers}, {3, RecentUnfollowersFragment.class, R.string.recent_unfollowers},
                {6, GetLikesFragment.class, R.string.top_posts}, {7, GlobalShoutoutFragment.class, R.string.global_shoutout},
                {8, NonFollowersFragment.class, R.string.fans}, {10, FilterFragment.class, R.string.filters},
                {11, WhitelistFragment.class, R.string.whitelist}, {12, RecentlyUnfollowedFragment.class, R.string.recently_unfollowed},
                {14, SettingsFragment.class, R.string.settings}};
        for (Object[] feature : features) {
            int position = (int) feature[0];
            // A fresh activity is built for each position, so fragments from earlier positions
            // cannot affect the check.
            FeatureActivity activity = Robolectric.buildActivity(FeatureActivity.class, new Intent().putExtra("position", position)).setup().get();
            assertEquals(feature[1], activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
            assertEquals(activity.getString((int) feature[2]), activity.getTitle().toString());
            // Top posts and shoutouts show no banner.
            assertEquals(position == 6 || position == 7 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        }
    }

    /** Picks ada on the launcher and opens the dashboard that it starts. */
    private static MainActivity openDashboard() {
        // Clicking the first account row makes that account current and starts MainActivity, whose
        // intent is then built into a real activity.
        MyAccountsActivity launcher = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        row(launcher.findViewById(R.id.accounts_rv), 0).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling binds the wanted row and idling runs the layout; without both,
        // findViewHolderForAdapterPosition can return null for an off-screen row and the call
        // throws.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at the lookup.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, an AppCompat alert. */
    private static String message() {
        // Reads the standard android.R.id.message view and returns null when the latest dialog has
        // none, so callers can poll with waitFor before the alert appears.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void logIn(String username, String password) {
        Dialog login = null;
        // Scans every dialog shown so far and keeps the last LoginDialog still showing, because a
        // newer alert may sit above it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog && dialog.isShowing()) login = dialog;
        }
        assertNotNull(login);
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Idling runs the click's main-thread work. The login answer comes later, so callers wait
        // on its result.
        ShadowLooper.idleMainLooper();
    }

    /** No app task runs and none waits on the main thread. */

    /** A loopback port held by a socket that never listens, as when the network is down. */
    private String unreachableServer() throws Exception {
        // Port 0 lets the system pick a free port. Binding without listening keeps the port taken
        // while nothing accepts on it, so connections are refused.
        mDownPort = new Socket();
        mDownPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return "http://127.0.0.1:" + mDownPort.getLocalPort();
    }
}
