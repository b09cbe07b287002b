/*
 * Shared helpers for the feature-screen tests. open signs in, loads both lists into the current
 * UserList and builds FeatureActivity for a dashboard position. The other helpers read rows,
 * usernames and the following list from the screen, from the registry or from the server.
 * restoreLimits resets App's static limits after each test, so that a test which changes them
 * cannot affect the next one.
 */
package com.dalnera.talismans.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.AppTestCase;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.managers.UserList;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.activity.FeatureActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Opens the feature screens as a dashboard row does, once ada is signed in and both lists are loaded. */
abstract class FeatureTestCase extends AppTestCase {

    @After
    public void restoreLimits() {
        App.maxFollows = 100;
        App.maxAccounts = 15;
    }

    /** Loads both lists of the current account, as MainFragment does. */
    static void loadLists() {
        // The callbacks are ignored. serverFollowing reads its list right after the same kind of
        // call, so these fetches have filled the lists by the time they return.
        UserListRegistry.getInstance().getCurrent().fetchFollowers(message -> { });
        UserListRegistry.getInstance().getCurrent().fetchFollowing(message -> { });
    }

    static FeatureActivity open(int position) throws Exception {
        signIn();
        loadLists();
        return feature(position);
    }

    static FeatureActivity feature(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureActivity.class).putExtra("position", position);
        FeatureActivity activity = Robolectric.buildActivity(FeatureActivity.class, intent).setup().get();
        // Idling runs whatever the fragment posted to the main thread during setup, before the
        // caller inspects the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Picks an options menu item as a user does, so the screen's fragment gets it too. */
    static void menu(FeatureActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Runs whatever the menu action posted to the main thread, so its effect is visible when
        // this returns.
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView list(FeatureActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the adapter is still null. Each row is scrolled into view
        // before it is read, so every name costs a layout pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.tv_username));
        }
        return names;
    }

    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getUsername());
        }
        return names;
    }

    static List<User> following() {
        return UserListRegistry.getInstance().getCurrent().getFollowing();
    }

    /** Whom ada follows according to the server. */
    static List<String> serverFollowing() {
        // A new UserList for the same id fetches straight from the server, apart from the
        // registry's copy, so it shows what the server holds after an action.
        UserList fresh = new UserList(USER_ID);
        fresh.fetchFollowing(message -> { });
        return names(fresh.getFollowing());
    }

    static User user(long pk, String username) {
        // Builds a User with an empty full name and a null third field, used for contains checks
        // against the loaded lists.
        return new User("", pk, null, username);
    }
}
