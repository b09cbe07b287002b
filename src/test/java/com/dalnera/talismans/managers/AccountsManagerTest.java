/*
 * Checks logging in through the HTTP client. logIn loads the saved accounts, starts an
 * asynchronous login and waits for its single callback. It then loads again, so the assertions see
 * what was persisted and not only what is in memory. A right password must leave a stored account
 * whose cookies include a session, and that session must then fetch followers. A wrong password
 * must return the server's message and store no account.
 */
package com.dalnera.talismans.managers;

import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.LoginResponse;
import com.dalnera.talismans.model.MyAccount;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountsManagerTest extends AppTestCase {

    /**
     * waitFor returns only after the callback has added a response, which is what responses.get(0)
     * below relies on.
     */
    private LoginResponse logIn(String password) throws Exception {
        AccountsManager.getInstance().load();
        List<LoginResponse> responses = new ArrayList<>();
        InstagramHttpClient.getInstance().loginAsync(USERNAME, password, responses::add);
        waitFor(() -> !responses.isEmpty());
        // Read back what was saved, as the next start of the app does.
        AccountsManager.getInstance().load();
        return responses.get(0);
    }

    @Test
    public void rightPasswordAddsTheAccountWithItsSession() throws Exception {
        assertEquals(USER_ID, logIn(PASSWORD).getLoggedInUser().getPk());
        MyAccount account = AccountsManager.getInstance().getAccountById(USER_ID);
        assertEquals(USERNAME, account.getUsername());
        List<String> cookies = new ArrayList<>();
        // Cookie names are gathered so that, when sessionid is missing, the assertion message
        // lists every name that was saved.
        for (Cookie cookie : account.getCookies()) cookies.add(cookie.getName());
        assertTrue(cookies.toString(), cookies.contains("sessionid"));

        // The saved session is what the account's list is fetched with.
        AccountsManager.getInstance().setCurrentAccount(account);
        assertEquals(UserList.FetchResult.NO_ERROR, UserListRegistry.getInstance().getCurrent().fetchFollowers(message -> { }));
    }

    @Test
    public void wrongPasswordReturnsTheServersMessageAndAddsNothing() throws Exception {
        LoginResponse response = logIn("wrong");
        assertNull(response.getLoggedInUser());
        assertEquals("The password you entered is incorrect.", response.getMessage());
        assertTrue(AccountsManager.getInstance().getAccounts().isEmpty());
    }
}
