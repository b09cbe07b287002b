/*
 * Exercises the account launcher. With no saved accounts the first launch shows the LoginDialog; a
 * valid login adds a row, and clicking that row makes the account current and starts MainActivity.
 * The dialog's checks for empty fields are covered too, as is destroying the launcher while a
 * login waits on a socket that accepts connections but never answers.
 */
package com.dalnera.talismans.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.ui.dialog.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountsActivityTest extends AppTestCase {

    @Test
    public void loginFromTheLauncherAddsTheAccountAndPickingItOpensTheDashboard() throws Exception {
        // With no saved accounts the launcher opens the login dialog by itself and shows the empty
        // text.
        MyAccountsActivity activity = Robolectric.buildActivity(MyAccountsActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());

        ((EditText) dialog.findViewById(R.id.username)).setText(USERNAME);
        ((EditText) dialog.findViewById(R.id.password)).setText(PASSWORD);
        dialog.findViewById(R.id.login).performClick();
        RecyclerView list = activity.findViewById(R.id.accounts_rv);
        // The login completes after the click returns, so the test waits for the row to appear in
        // the list.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(USERNAME, ((TextView) list.getChildAt(0).findViewById(R.id.account_username)).getText().toString());

        // Clicking the row sets the current account before MainActivity is started.
        list.getChildAt(0).performClick();
        assertEquals(USER_ID, (long) AccountsManager.getInstance().getCurrentAccount().getUserId());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void loginDialogRefusesAnEmptyField() {
        Robolectric.buildActivity(MyAccountsActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText username = dialog.findViewById(R.id.username);
        EditText password = dialog.findViewById(R.id.password);
        // With both fields empty only the username gets an error; the password is checked once the
        // username is filled in.
        dialog.findViewById(R.id.login).performClick();
        assertEquals("Error", String.valueOf(username.getError()));
        assertNull(password.getError());

        username.setText(USERNAME);
        dialog.findViewById(R.id.login).performClick();
        assertEquals("Error", String.valueOf(password.getError()));
        assertTrue(dialog.isShowing());
        // The same dialog is still the latest, so a refused submit neither closes it nor opens a
        // progress dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** Closed while a login is still waiting for its answer, the launcher takes its please-wait dialog along. */
    @Test
    public void closingTheLauncherDuringALoginDismissesThePleaseWaitDialog() throws Exception {
        // Nothing ever calls accept, but the backlog of 1 lets the connection queue, so the login
        // waits for an answer that never comes. The resource block closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("talismans.server", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<MyAccountsActivity> launcher = Robolectric.buildActivity(MyAccountsActivity.class).setup();
            // Calling onLogin directly skips the dialog; idling the main looper then shows the
            // ProgressDialog.
            launcher.get().onLogin(USERNAME, PASSWORD, false);
            ShadowLooper.idleMainLooper();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // The full teardown must dismiss the ProgressDialog, because a dialog still showing
            // after destroy would leak its window.
            launcher.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
    }
}
