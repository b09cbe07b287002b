/*
 * Drives the engagement feature end to end. MainActivity opens it on a GhostFollowersEvent, and it
 * starts MediaDetailsService, which the test runs on a worker thread. The tallies the service
 * stores in UserDatabase feed five lists. The tests check ranking, follow and unfollow actions,
 * and the derived ghost, speechless and heartless lists. They also cover swipe-to-whitelist with
 * its cap, login when no token is stored, and refresh. A test either fetches with a stored token
 * or stores empty tallies, so every follower counts as a ghost without running the service.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.activity.InstagramLoginActivity;
import com.dalnera.talismans.ui.activity.MainActivity;
import com.dalnera.talismans.ui.ghost_followers.event.GhostFollowersEvent;
import com.dalnera.talismans.util.AppPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Followers engagement against the stand-in server's seed: ada's media are liked by hal 3, ben 2,
 * dan, cara, ivy 1 and commented by jon 2, cara 2, kim 1; her followers are ben, cara, lea, hal,
 * ivy, jon, kim, and she follows ben, cara, lea.
 */
@Config(qualifiers = "h2000dp")
public class FollowersEngagementTest extends AppTestCase {

    private static final String TOKEN = "tok1001ada";

    /** Signs in, lets the dashboard load the lists, and opens FEA as MainActivity does on the event. */
    private FollowersEngagementActivity open() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The event is posted only once the current lists report collecting.
        waitFor(() -> UserListRegistry.getInstance().getCurrent().isCollecting());
        App.bus.post(new GhostFollowersEvent());
        // MainActivity reacts by starting the engagement activity; the test checks that intent and
        // uses it to build the screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowersEngagementActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FollowersEngagementActivity.class, intent).setup().get();
    }

    /** The host's part: runs the service FEA started on a worker, as the system would. */
    private static void runService() throws Exception {
        // The start may come after setup returns, so the service intent is polled for.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MediaDetailsService service = Robolectric.buildIntentService(MediaDetailsService.class, intent).create().get();
        // onHandleIntent is called directly on a plain thread, and the test waits for that thread
        // to end, so all fetching and storing is finished.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    private FollowersEngagementActivity fetched() throws Exception {
        // Storing the token first keeps the screen from starting the login page, as it does in the
        // token-less test.
        AppPreferences.getInstance().saveAccessToken(USER_ID, TOKEN);
        FollowersEngagementActivity fea = open();
        runService();
        waitFor(() -> fea.findViewById(R.id.most_likes) != null);
        return fea;
    }

    private static RecyclerView list(Activity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The click opens the list; its RecyclerView and adapter both appear after that, so both
        // are awaited.
        waitFor(() -> activity.findViewById(R.id.rv_account_engg) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_account_engg)).getAdapter() != null);
        return activity.findViewById(R.id.rv_account_engg);
    }

    private static List<String> names(RecyclerView rv) {
        // Idles briefly so pending binds and animations settle, then reads only attached children;
        // the tall h2000dp qualifier on the class lets every row of these short lists be attached.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_username)).getText().toString());
        }
        return names;
    }

    private static int icon(RecyclerView rv, int row) {
        // Compares by the resource id the drawable was created from, which is how the follow and
        // already-followed icons are told apart.
        return shadowOf(((ImageView) rv.getChildAt(row).findViewById(R.id.action)).getDrawable()).getCreatedFromResId();
    }

    private static boolean hasPk(List<User> users, long pk) {
        // A User with only the pk set is used, so the match holds when User equality is decided by
        // pk.
        return users.contains(new User(null, pk, null, null));
    }

    @Test
    public void dashboardOpensEngagementWhichFetchesAndStoresTallies() throws Exception {
        FollowersEngagementActivity fea = fetched();
        // Likers are stored as a JSON array of user and count entries, highest first: hal, with 3,
        // leads.
        JSONArray likers = new JSONArray(UserDatabase.getInstance().getData(USER_ID, UserDatabase.Table.TOP_LIKERS));
        assertEquals("hal", likers.getJSONObject(0).getJSONObject("user").getString("username"));
        assertEquals(3, likers.getJSONObject(0).getInt("count"));
        // Three commenters: jon, cara and kim.
        assertEquals(3, new JSONArray(UserDatabase.getInstance().getData(USER_ID, UserDatabase.Table.TOP_COMMENTERS)).length());
        for (int id : new int[]{R.id.most_likes, R.id.most_comments, R.id.ghost_followers, R.id.speechless_likers, R.id.heartless_commenters}) {
            assertTrue(fea.findViewById(id).isShown());
        }
        // The finished fetch posts exactly one notification.
        assertEquals(1, shadowOf(fea.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void aFailedFetchShowsTheErrorString() throws Exception {
        // An expired token makes the fetch fail: the message view shows the error string and no
        // likers are stored.
        AppPreferences.getInstance().saveAccessToken(USER_ID, "expired");
        FollowersEngagementActivity fea = open();
        runService();
        TextView message = fea.findViewById(R.id.message);
        assertEquals(fea.getString(R.string.error_string), message.getText().toString());
        assertTrue(message.isShown());
        assertNull(UserDatabase.getInstance().getData(USER_ID, UserDatabase.Table.TOP_LIKERS));
    }

    @Test
    public void withoutATokenTheLoginPageSuppliesOneForTheAccount() throws Exception {
        // With no stored token, the screen starts the login page for a result.
        FollowersEngagementActivity fea = open();
        waitFor(() -> shadowOf(fea).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(fea).getNextStartedActivityForResult();
        InstagramLoginActivity page = Robolectric.buildActivity(InstagramLoginActivity.class, login.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The browser's part: submit the login form and follow nothing but the redirect.
        HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()
                + "&username=" + USERNAME + "&password=" + PASSWORD).openConnection();
        // Redirects are not followed, so the Location header can be handed to the web client the
        // way a browser would hand it the redirect.
        form.setInstanceFollowRedirects(false);
        // Returning true means the client took the redirect itself; it finishes the page with
        // result code 200, and the token stored below comes from it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location")));
        assertTrue(page.isFinishing());
        assertEquals(200, shadowOf(page).getResultCode());
        // The result is fed back to the engagement screen by hand; the screen then stores the
        // token and starts the service awaited below.
        shadowOf(fea).receiveResult(login.intent, 200, shadowOf(page).getResultIntent());
        assertEquals(TOKEN, AppPreferences.getInstance().getAccessToken(USER_ID));
        runService();
        waitFor(() -> fea.findViewById(R.id.most_likes) != null);
    }

    @Test
    public void aDeniedLoginReturnsNoToken() {
        InstagramLoginActivity page = Robolectric.buildActivity(InstagramLoginActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // A redirect carrying error=access_denied is taken by the client and ends the page as
        // cancelled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://oauth-redirect.example?error=access_denied&error_reason=user_denied&error_description=The+user+denied+your+request."));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void topLikersAreRankedWithCountsAndFollowedFromTheirRow() throws Exception {
        FollowersEngagementActivity fea = fetched();
        RecyclerView rv = list(fea, R.id.most_likes);
        // hal's 3 likes outrank ben's 2; only the top two are checked because dan, cara and ivy
        // tie at 1.
        assertEquals(Arrays.asList("hal", "ben"), names(rv).subList(0, 2));
        assertEquals("3", ((TextView) rv.getChildAt(0).findViewById(R.id.count)).getText().toString());
        // ben (id "1002") is matched to the followed pk 1002; hal is not followed.
        assertEquals(R.mipmap.ic_already_follow, icon(rv, 1));
        assertEquals(R.mipmap.ic_follow, icon(rv, 0));
        // Tapping hal's follow icon follows pk 1008 and switches the icon; the refetch from the
        // server confirms the follow.
        rv.getChildAt(0).findViewById(R.id.action).performClick();
        waitFor(() -> hasPk(UserListRegistry.getInstance().getCurrent().getFollowing(), 1008));
        assertEquals(R.mipmap.ic_already_follow, icon(rv, 0));
        UserListRegistry.getInstance().getCurrent().fetchFollowing(status -> { });
        assertTrue(hasPk(UserListRegistry.getInstance().getCurrent().getFollowing(), 1008));

        // Back returns to the buttons. The comments list has jon, cara and kim, and the first has
        // a count of 2 (jon and cara tie).
        fea.onBackPressed();
        rv = list(fea, R.id.most_comments);
        assertEquals(3, names(rv).size());
        assertEquals("2", ((TextView) rv.getChildAt(0).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void derivedListsFollowTheTalliesAndTheirRowsOpenProfiles() throws Exception {
        FollowersEngagementActivity fea = fetched();
        // Ghosts are followers who neither liked nor commented: of ben, cara, lea, hal, ivy, jon
        // and kim, only lea is left.
        fea.findViewById(R.id.ghost_followers).performClick();
        waitFor(() -> fea.getCurrentFragment() != null && ((RecyclerView) fea.getCurrentFragment().getView()).getAdapter() != null);
        assertEquals(Arrays.asList("lea"), names((RecyclerView) fea.getCurrentFragment().getView()));

        fea.onBackPressed();
        RecyclerView rv = list(fea, R.id.speechless_likers);
        // Speechless likers liked but never commented: hal, ben, dan, cara and ivy minus cara. The
        // names are compared as sets because tied counts leave their order open.
        assertEquals(new HashSet<>(Arrays.asList("hal", "ben", "dan", "ivy")), new HashSet<>(names(rv)));
        fea.onBackPressed();
        rv = list(fea, R.id.heartless_commenters);
        // Heartless commenters commented but never liked: jon and kim remain, since cara also
        // liked.
        assertEquals(new HashSet<>(Arrays.asList("jon", "kim")), new HashSet<>(names(rv)));
        String name = names(rv).get(0);
        // Tapping a row opens a page whose URL ends with that user's name.
        rv.getChildAt(0).performClick();
        assertTrue(shadowOf(fea).getNextStartedActivity().getDataString().endsWith("/" + name));
    }

    /** With the tallies stored empty, every follower is a ghost. */
    private FollowersEngagementActivity ghosts() throws Exception {
        // Empty tallies under both tables let the screen show its lists without the service
        // running.
        UserDatabase.getInstance().insertAndCount(USER_ID, "[]", UserDatabase.Table.TOP_LIKERS);
        UserDatabase.getInstance().insertAndCount(USER_ID, "[]", UserDatabase.Table.TOP_COMMENTERS);
        FollowersEngagementActivity fea = open();
        waitFor(() -> fea.findViewById(R.id.ghost_followers) != null);
        fea.findViewById(R.id.ghost_followers).performClick();
        waitFor(() -> fea.getCurrentFragment() != null && ((RecyclerView) fea.getCurrentFragment().getView()).getAdapter() != null);
        return fea;
    }

    private static void swipeLeft(RecyclerView rv, int row) {
        // Drags from 10 px inside the right edge to x = 10 in 20 px moves, advancing the event
        // time one millisecond per pixel travelled, then idles a second for the swipe to finish.
        View item = rv.getChildAt(row);
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int right = rv.getWidth() - 10;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int x = right; x >= 10; x -= 20) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + right - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + right, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void ghostFollowersAreUnfollowedOneOrManyAndWhitelistedBySwipe() throws Exception {
        FollowersEngagementActivity fea = ghosts();
        RecyclerView rv = (RecyclerView) fea.getCurrentFragment().getView();
        List<String> names = names(rv);
        // With no tallies all seven followers are ghosts; the three the account follows (ben, cara
        // and lea) come first, in any order.
        assertEquals(new HashSet<>(Arrays.asList("ben", "cara", "lea")), new HashSet<>(names.subList(0, 3)));
        assertEquals(7, names.size());

        // The row icon unfollows one user; two more are taken by selection and unfollow_all, which
        // ends action mode at four rows.
        rv.getChildAt(0).findViewById(R.id.action).performClick();
        waitFor(() -> names(rv).size() == 6);
        assertFalse(names(rv).contains(names.get(0)));

        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        assertTrue(fea.isActionMode());
        assertEquals("2 users selected", fea.getSupportActionBar().getTitle().toString());
        shadowOf(fea).clickMenuItem(R.id.unfollow_all);
        waitFor(() -> names(rv).size() == 4);
        assertFalse(fea.isActionMode());
        // A refetch from the server shows that none of the three unfollowed pks is still followed.
        UserListRegistry.getInstance().getCurrent().fetchFollowing(status -> { });
        for (long pk : new long[]{1002, 1003, 1012}) {
            assertFalse(hasPk(UserListRegistry.getInstance().getCurrent().getFollowing(), pk));
        }

        String first = names(rv).get(0);
        // A left swipe whitelists the row and takes it out of the list.
        swipeLeft(rv, 0);
        assertFalse(names(rv).contains(first));
        assertEquals(first, UserDatabase.asWhitelistStore().getWhitelist(USER_ID).get(0).getUsername());
    }

    @Test
    public void anUnfollowAfterASwipeTakesOutTheRowTapped() throws Exception {
        FollowersEngagementActivity fea = ghosts();
        RecyclerView rv = (RecyclerView) fea.getCurrentFragment().getView();
        swipeLeft(rv, 0);
        // The followed users sit on top, so the row now first is followed too.
        String name = names(rv).get(0);
        // Seven less the swiped row and the unfollowed row leaves five; the removed row must be
        // the one tapped, not one shifted by the swipe.
        rv.getChildAt(0).findViewById(R.id.action).performClick();
        waitFor(() -> names(rv).size() == 5);
        assertFalse(names(rv).contains(name));
    }

    @Test
    public void aBulkUnfollowTellsTheListOfEachRowAsItGoes() throws Exception {
        FollowersEngagementActivity fea = ghosts();
        RecyclerView rv = (RecyclerView) fea.getCurrentFragment().getView();
        List<Integer> counts = new ArrayList<>();
        // Records the item count at every full change notification. A bulk unfollow of two users
        // from seven must report six at some point, so the list is told after each row and not
        // only at the end.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(rv.getAdapter().getItemCount());
            }
        });
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        shadowOf(fea).clickMenuItem(R.id.unfollow_all);
        waitFor(() -> names(rv).size() == 5);
        assertTrue(counts.contains(6));
    }

    @Test
    public void whitelistedUsersAreNoGhostsAndTheWhitelistIsCapped() throws Exception {
        // maxFollows is static, so it is restored in finally for the tests that follow.
        int max = App.maxFollows;
        App.maxFollows = 1;
        try {
            // The dashboard keeps only followed users on the whitelist; ada follows ben.
            UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, new User("Ben Ortiz", 1002, null, "ben"));
            FollowersEngagementActivity fea = ghosts();
            RecyclerView rv = (RecyclerView) fea.getCurrentFragment().getView();
            // With ben whitelisted, six ghosts remain; the swipe is refused at the cap of 1, and
            // neither the rows nor the whitelist change.
            assertEquals(6, names(rv).size());
            assertFalse(names(rv).contains("ben"));
            swipeLeft(rv, 0);
            assertEquals("You can only add up to 1 users in whitelist.", ShadowToast.getTextOfLatestToast());
            assertEquals(6, names(rv).size());
            assertEquals(1, UserDatabase.asWhitelistStore().getWhitelist(USER_ID).size());
        } finally {
            App.maxFollows = max;
        }
    }

    @Test
    public void refreshDropsTheStoredTalliesAndFetchesAgain() throws Exception {
        FollowersEngagementActivity fea = fetched();
        // Refresh clears the stored tallies, finishes this screen and starts a new one; that one
        // is built from the recorded intent and fetches again through the service.
        shadowOf(fea).clickMenuItem(R.id.refresh);
        waitFor(fea::isFinishing);
        assertNull(UserDatabase.getInstance().getData(USER_ID, UserDatabase.Table.TOP_LIKERS));
        FollowersEngagementActivity next = Robolectric.buildActivity(FollowersEngagementActivity.class,
                shadowOf(fea).getNextStartedActivity()).setup().get();
        runService();
        waitFor(() -> next.findViewById(R.id.most_likes) != null);
    }
}
