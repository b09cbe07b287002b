/*
 * Exercises UserList fetching, resuming after a failed page, login-required detection, and
 * following and unfollowing through UnfollowUtils, all against the server named by the
 * talismans.server property. Each test signs in first. Progress messages and callback outcomes are
 * appended to the shared events list, which the assertions compare in order. The follow and
 * unfollow tests then refetch the following list and poll the recently-unfollowed store, which
 * fills after the calls return.
 */
package com.dalnera.talismans.managers;

import android.content.Context;

import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.callbacks.UserActionCallback;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.UnfollowUtils;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.stub.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dalnera.talismans.managers.UserList.FetchResult.ERROR_LOGIN_REQUIRED;
import static com.dalnera.talismans.managers.UserList.FetchResult.ERROR_UNKNOWN;
import static com.dalnera.talismans.managers.UserList.FetchResult.NO_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserListTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Sorting makes the comparisons independent of the order in which the server's pages return
     * users.
     */
    private static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) names.add(user.getUsername());
        Collections.sort(names);
        return names;
    }

    /**
     * Asserts NO_ERROR itself, so a failed fetch stops the calling test here instead of comparing
     * a partial list.
     */
    private List<String> fetchFollowing() {
        UserList list = UserListRegistry.getInstance().getCurrent();
        assertEquals(NO_ERROR, list.fetchFollowing(message -> { }));
        return names(list.getFollowing());
    }

    @Test
    public void fetchesFollowersAndFollowingPageByPage() throws Exception {
        signIn();
        UserList list = UserListRegistry.getInstance().getCurrent();
        assertEquals(NO_ERROR, list.fetchFollowers(events::add));
        // Each page reports a running total: with seven followers the messages read 3, 6, then 7,
        // so the last page holds one user.
        assertEquals(Arrays.asList("3 followers scanned...", "6 followers scanned...", "7 followers scanned..."), events);
        assertEquals(Arrays.asList("ben", "cara", "hal", "ivy", "jon", "kim", "lea"), names(list.getFollowers()));
        assertEquals(Arrays.asList("ben", "cara", "dan", "eve", "fay", "gus", "lea"), fetchFollowing());
    }

    @Test
    public void resumesFromTheCursorOfTheFailedPage() throws Exception {
        signIn();
        // Kept so the working address can be restored after the forced failure.
        String server = System.getProperty("talismans.server");
        String unreachable;
        // Binding port 0 on loopback gets a free port, and the socket closes when the try block
        // ends, so the address built from it refuses connections.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            unreachable = "http://127.0.0.1:" + socket.getLocalPort();
        }
        UserList list = UserListRegistry.getInstance().getCurrent();
        // The network goes away after the first page.
        assertEquals(ERROR_UNKNOWN, list.fetchFollowers(message -> {
            events.add(message);
            System.setProperty("talismans.server", unreachable);
        }));
        assertTrue(list.hasFollowersCursor());
        System.setProperty("talismans.server", server);
        // The resumed fetch starts at the saved cursor, so events gain only 6 and 7 after the 3
        // from the failed run; restarting from the first page would have repeated 3.
        assertEquals(NO_ERROR, list.fetchFollowers(events::add));
        assertEquals(Arrays.asList("3 followers scanned...", "6 followers scanned...", "7 followers scanned..."), events);
        assertEquals(Arrays.asList("ben", "cara", "hal", "ivy", "jon", "kim", "lea"), names(list.getFollowers()));
        assertFalse(list.hasFollowersCursor());
    }

    @Test
    public void aMissingSessionNeedsALogin() throws Exception {
        signIn();
        // A freshly started server holds no session.
        System.setProperty("talismans.server", StandInServer.start());
        assertEquals(ERROR_LOGIN_REQUIRED, UserListRegistry.getInstance().getCurrent().fetchFollowing(events::add));
        // No progress message is sent before the login error is returned.
        assertTrue(events.isEmpty());
    }

    @Test
    public void followAndUnfollowChangeTheGraphAndRecordTheUnfollowed() throws Exception {
        signIn();
        // Either callback adds one event, so waiting for one event ends on success or failure; the
        // final order check then requires the success path.
        UserListRegistry.getInstance().getCurrent().follow(1008L, new ResponseCallback() {
            @Override
            public void onResponse(StringResponse response) {
                events.add("followed");
            }

            @Override
            public void onStatus(int status) {
                events.add("follow " + status);
            }
        });
        waitFor(() -> events.size() == 1);
        User dan = new User("Dan Reyes", 1004, null, "dan");
        UnfollowUtils.unfollowWithCallback(dan, true, context, new NullableCallback<Object>() {
            @Override
            public void onDone() {
                events.add("unfollow failed");
            }

            @Override
            public void onResult(Object data) {
                events.add("unfollowed dan");
            }
        });
        waitFor(() -> events.size() == 2);
        UnfollowUtils.unfollowAll(Arrays.asList(new User("", 1005, null, "eve"), new User("", 1007, null, "gus")),
                true, context, recorder());
        waitFor(() -> events.contains("end"));
        assertEquals(Arrays.asList("followed", "unfollowed dan", "eve at 1", "gus at 2", "end"), events);

        // Of the seven followed in the first test, following 1008 adds hal and the three unfollows
        // remove dan, eve and gus, which leaves five.
        assertEquals(Arrays.asList("ben", "cara", "fay", "hal", "lea"), fetchFollowing());
        // The unfollowed store is written after the calls return, so it is polled until all three
        // entries appear.
        waitFor(() -> UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID).size() == 3);
        assertEquals(Arrays.asList("dan", "eve", "gus"), names(UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID)));
    }

    @Test
    public void unfollowAllStopsAtTheFirstFailure() throws Exception {
        signIn();
        // The unfollow of id 4040 fails, so eve after it is never tried: only gus leaves the
        // following list and only gus is recorded.
        UnfollowUtils.unfollowAll(Arrays.asList(new User("", 1007, null, "gus"), new User("", 4040, null, "gone"),
                new User("", 1005, null, "eve")), true, context, recorder());
        waitFor(() -> events.contains("end"));
        assertEquals(Arrays.asList("gus at 1", "failed gone", "end"), events);
        assertEquals(Arrays.asList("ben", "cara", "dan", "eve", "fay", "lea"), fetchFollowing());
        waitFor(() -> UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID).size() == 1);
        assertEquals(Collections.singletonList("gus"), names(UserDatabase.asRecentlyUnfollowedStore().getUsers(USER_ID)));
    }

    /**
     * Turns each callback into an event string; onUserAt numbers users from 1 in list order,
     * giving "eve at 1" and "gus at 2".
     */
    private UserActionCallback recorder() {
        return new UserActionCallback() {
            @Override
            public void onFinished() {
                events.add("end");
            }

            @Override
            public void onFailed(User user) {
                events.add("failed " + user.getUsername());
            }

            @Override
            public void onUserAt(User user, int i) {
                events.add(user.getUsername() + " at " + i);
            }
        };
    }
}
