/*
 * Checks the app's backend and network clients against the server: stats fetched through
 * ApiClient, null results when the network answers with an empty or HTML error body, and an
 * unfollow made for a saved account that is not current. Answers that arrive through callbacks are
 * collected into holders, and waitFor blocks until a holder is filled.
 */
package com.dalnera.talismans.client;

import com.android.volley.VolleyError;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.model.Stats;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ApiClientTest extends AppTestCase {

    @Test
    public void statsAreWhatTheBackendCounted() throws Exception {
        // Both callbacks add to the list, so waitFor also ends on an error, and the cast below
        // then fails with a ClassCastException instead of a timeout.
        List<Object> results = new ArrayList<>();
        ApiClient.getStats(USER_ID, new VolleyCallback<Stats>() {
            @Override
            public void onError(VolleyError volleyError) {
                results.add(volleyError);
            }

            @Override
            public void onSuccess(Stats stats) {
                results.add(stats);
            }
        });
        waitFor(() -> !results.isEmpty());
        Stats stats = (Stats) results.get(0);
        // ada's media slot was liked through the app by three users; she holds no shoutout slot.
        assertEquals(USER_ID, stats.getUser_id());
        assertEquals(3, stats.getFollow_cop_total_likes());
        assertEquals(3, stats.getLast_slot_likes());
        assertEquals(0, stats.getTotal_view_count());
    }

    /** A list answered with no body, or a feed answered with an HTML error page, comes back as no response. */
    @Test
    public void anEmptyOrHtmlAnswerOfTheNetworkIsNoResponse() throws Exception {
        // Signing in happens before the property is redirected below, so the login itself still
        // reaches the seeded server.
        signIn();
        // Port 0 asks the system for any free port, read back for the property; the loopback
        // address keeps it local.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Feed paths get a 502 with an HTML body; every other path gets a 500 with no body,
            // which the -1 length tells sendResponseHeaders.
            if (ex.getRequestURI().getPath().contains("/feed/")) {
                byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(502, page.length);
                ex.getResponseBody().write(page);
            } else {
                ex.sendResponseHeaders(500, -1);
            }
            // Closing the exchange ends the response, so the client does not wait for more bytes.
            ex.close();
        });
        server.start();
        System.setProperty("talismans.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // These calls return their value directly, so no waitFor is needed; each must turn the
            // bad answer into null rather than throw.
            assertNull(InstagramHttpClient.getInstance().getFollowersByPage(USER_ID, null));
            assertNull(InstagramHttpClient.getInstance().getFollowingByPage(USER_ID, null));
            assertNull(InstagramHttpClient.getInstance().getUserFeed(USER_ID, USERNAME, null));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; the redirected
            // property stays until the next test's setup overwrites it.
            server.stop(0);
        }
    }

    /** ben, saved but not the current account, unfollows cara on his own session. */
    @Test
    public void anUnfollowForAnotherAccountActsForThatAccount() throws Exception {
        signIn();
        AtomicBoolean done = new AtomicBoolean();
        InstagramHttpClient.getInstance().loginAsync("ben", "ben-pass", response -> done.set(true));
        waitFor(done::get);
        MyAccount ben = AccountsManager.getInstance().getAccountById(1002);
        // The account object is passed explicitly, so the unfollow of user 1003 goes out under
        // account 1002 while the account from signIn stays current; 200 means the server accepted
        // it.
        assertEquals(200, InstagramHttpClient.getInstance().unfollowSync(ben, 1003).getStatusCode());
        // Reading account 1002's following list afterwards shows whether user 1003 is gone from
        // that account's own list.
        assertFalse(InstagramHttpClient.getInstance().getFollowingByPage(1002L, null).getUsers().contains(new User(null, 1003, null, null)));
    }
}
