package com.dalnera.talismans.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.automation.OneClickUnfollowService;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.stub.StandInServer;
import com.dalnera.talismans.ui.activity.FeatureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Non followers (position 2): unfollow one, many, first/last N, in the background; whitelist some. */
public class NonFollowersTest extends FeatureTestCase {

    /**
     * Waits until the adapter is attached, because the rows are filled only after a load; every
     * test reads rows only after this returns.
     */
    private FeatureActivity openList() throws Exception {
        FeatureActivity activity = open(2);
        waitFor(() -> list(activity).getAdapter() != null);
        return activity;
    }

    @Test
    public void listsNonFollowersMinusTheWhitelistAndTheIconUnfollows() throws Exception {
        // Whitelisting gus before the screen loads shrinks the four listed users to the three
        // asserted below.
        UserDatabase.asWhitelistStore().addToWhitelist(USER_ID, user(1007, "gus"));
        FeatureActivity activity = openList();
        RecyclerView list = list(activity);
        assertEquals(asList("fay", "eve", "dan"), names(list));

        row(list, 0).findViewById(R.id.action).performClick();
        // The dialog shows straight after the tap, before the row is gone, so the removal is
        // awaited rather than asserted at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(asList("eve", "dan"), names(list));
        assertEquals(asList("gus", "eve", "dan", "lea", "cara", "ben"), serverFollowing());
        // The recently-unfollowed store is filled after the row goes, so it is polled until it
        // holds just fay.
        waitFor(() -> names(UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID)).equals(singletonList("fay")));
    }

    @Test
    public void aRefusedUnfollowShowsTheLimitDialog() throws Exception {
        FeatureActivity activity = openList();
        // A restarted server knows no session and answers 400.
        System.setProperty("talismans.server", StandInServer.start());
        row(list(activity), 0).findViewById(R.id.action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(activity.getString(R.string.limit_reached_msg), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The refused unfollow leaves all four rows (gus, fay, eve, dan) in place.
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappedRowsAreSelectedUpToTheCapAndUnfollowed() throws Exception {
        // With a cap of 2, the taps on gus and fay are taken and the tap on eve is refused with
        // the toast. Tapping fay again deselects her, and eve then fits. That leaves gus and eve
        // to unfollow, so fay and dan remain.
        App.maxAccounts = 2;
        FeatureActivity activity = openList();
        RecyclerView list = list(activity);
        row(list, 0).performClick();
        assertTrue(activity.isActionMode());
        row(list, 1).performClick();
        row(list, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("You can only unfollow 2 people at one time.", ShadowToast.getTextOfLatestToast());
        row(list, 1).performClick();
        row(list, 2).performClick();
        assertEquals("2 users selected", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.unfollow_all);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(asList("fay", "dan"), names(list));
        assertEquals(asList("fay", "dan", "lea", "cara", "ben"), serverFollowing());

        // A fresh selection checks both exits: back ends action mode without finishing the
        // activity, and the cancel item ends it too.
        row(list, 0).performClick();
        activity.onBackPressed();
        assertFalse(activity.isActionMode() || activity.isFinishing());
        row(list, 0).performClick();
        shadowOf(activity).clickMenuItem(R.id.cancel);
        assertFalse(activity.isActionMode());
    }

    @Test
    public void eachMassUnfollowedRowLeavesTheListAsItIsDone() throws Exception {
        FeatureActivity activity = openList();
        RecyclerView list = list(activity);
        row(list, 1).performClick();
        row(list, 2).performClick();
        // Rows 1 and 2 are fay and eve; once fay goes, eve should move up to position 1.
        String third = text(row(list, 2), R.id.tv_username);
        shadowOf(activity).clickMenuItem(R.id.unfollow_all);
        // Only sleeps, without running the main looper, until both unfollows have reached the
        // server (seven down to five) and no AsyncTask is still active, so the list updates stay
        // queued.
        while (serverFollowing().size() > 5 || !settledOffMain()) {
            Thread.sleep(10);
        }
        // The first user's step alone, then a layout: the rows show the list as it now stands.
        while (list.getAdapter().getItemCount() == 4) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Forces a layout pass at the list's current size so the view holders are rebound to the
        // new positions.
        list.measure(exactly(list.getWidth()), exactly(list.getHeight()));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(third, text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_username));
    }

    /**
     * An active count of zero on the shared AsyncTask pool means no background step is running;
     * queued tasks are not counted.
     */
    private static boolean settledOffMain() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    /**
     * An EXACTLY spec makes measure keep the size the list already has.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void theMenuUnfollowsTheFirstOrLastN() throws Exception {
        // With the cap at 1, item 1 unfollows the first row (gus) and item 1000 unfollows the last
        // (dan), leaving fay and eve.
        App.maxAccounts = 1;
        FeatureActivity activity = openList();
        menu(activity, 1);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 3);
        menu(activity, 1000);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(asList("fay", "eve"), names(list(activity)));
        assertEquals(asList("fay", "eve", "lea", "cara", "ben"), serverFollowing());
    }

    @Test
    public void theBackgroundUnfollowRunsOnceAtATime() throws Exception {
        FeatureActivity activity = openList();
        // The service is built by hand; the second press of item 1001 below finds it running and
        // only toasts.
        ServiceController<OneClickUnfollowService> service = startService(activity);
        menu(activity, 1001);
        assertEquals("Already running", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(OneClickUnfollowService.Companion.checkServiceRunning());
        // Run to its end, the service unfollows all four listed users, leaving the three the
        // server still follows, and the local following list matches.
        assertEquals(asList("lea", "cara", "ben"), serverFollowing());
        assertEquals(3, following().size());
    }

    @Test
    public void theBackgroundUnfollowStopsWhenTheNetworkRefuses() throws Exception {
        FeatureActivity activity = openList();
        // Sixty direct unfollows of pk 1008 are spent before the service starts. Afterwards the
        // service removes nobody, so both the server and the local list keep all seven.
        for (int i = 0; i < 60; i++) {
            InstagramHttpClient.getInstance().unfollowSync(1008);
        }
        ServiceController<OneClickUnfollowService> service = startService(activity);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(7, serverFollowing().size());
        assertEquals(7, following().size());
    }

    /**
     * Item 1001 only makes the activity start the service; Robolectric records the intent, so the
     * service is created and given a start command here with flags 0 and start id 1.
     */
    private static ServiceController<OneClickUnfollowService> startService(FeatureActivity activity) {
        menu(activity, 1001);
        Intent intent = shadowOf(activity).getNextStartedService();
        return Robolectric.buildService(OneClickUnfollowService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aLongPressWhitelistsUpToTheCap() throws Exception {
        // With a cap of 1, the first long press whitelists gus, the top row, and removes him. The
        // second press, on fay, is refused, so fay, eve and dan stay and the whitelist holds only
        // gus.
        App.maxFollows = 1;
        FeatureActivity activity = openList();
        RecyclerView list = list(activity);
        whitelist(row(list, 0));
        assertEquals(activity.getString(R.string.whitelist_add_user_msg), ShadowToast.getTextOfLatestToast());
        whitelist(row(list, 0));
        assertEquals("You can only add up to 1 users in whitelist.", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("fay", "eve", "dan"), names(list));
        assertEquals(singletonList("gus"), names(UserDatabase.asWhitelistStore().getWhitelist(USER_ID)));
    }

    /** Long-presses the row and picks add_to_whitelist from the popup it shows. */
    private static void whitelist(View row) {
        row.performLongClick();
        // Idling lets the popup from the long press show before its window is looked up.
        ShadowLooper.idleMainLooper();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The newest window is taken as the popup; its ListView is found by search and clicked at
        // position 0.
        listIn(windows.get(windows.size() - 1)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first ListView under the view, or null; the loop stops
     * as soon as a child yields one.
     */
    private static ListView listIn(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = listIn(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
