/*
 * Lists the current account's recently unfollowed users as read from the recently-unfollowed store
 * in UserDatabase. Loading reads the store off the main thread. Back on the main thread it hides
 * the loading and error views and sets a fresh adapter, and each UI update first checks that the
 * fragment is still attached. The Clear List item empties the store for the current user and then
 * loads again, so the list comes back empty.
 */
package com.dalnera.talismans.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.ui.adapter.UnfollowedUsersAdapter;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;

import java.util.List;

public class RecentlyUnfollowedFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout loadingLayout, errorLayout;
    private TextView progressText, progressSubText;

    /**
     * Replaced on every load, not updated in place.
     */
    private UnfollowedUsersAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 1 is the one onOptionsItemSelected handles.
        menu.add(Menu.NONE, 1, Menu.NONE, "Clear List");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing happens until a first load has set an adapter.
        if (item.getItemId() == 1 && recyclerView.getAdapter() != null) {
            // Clearing runs off the main thread. The reload afterwards reads the now-empty store,
            // unless the screen has been left meanwhile.
            Tasks.runAsync(() -> {
                // The user id is read when the clear runs, not when the list was shown.
                long currentUserId = AccountsManager.getInstance().getCurrentUserId();
                UserDatabase.asRecentlyUnfollowedStore().clearUsers(currentUserId);

                Tasks.runOnMain(() -> {
                    if (isAdded()) {
                        startLoading();
                    }
                });
            }, true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_non_followers, container, false);

        bindViews(rootView);
        // Loading begins as soon as views are bound, so it runs again whenever the view is
        // recreated.
        startLoading();

        return rootView;
    }

    private void bindViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.error_layout);
        ProgressBar pbar = (ProgressBar) rootView.findViewById(R.id.pbar);
        progressText = (TextView) rootView.findViewById(R.id.progressTxt);
        progressSubText = (TextView) rootView.findViewById(R.id.progressTxt2);

        // Colours the progress bar inside the loading view.
        AppUtils.setProgressColor(pbar, ContextCompat.getColor(getActivity(), R.color.md_deep_orange_500));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void showError(boolean value) {
        // After a load this is called with false, which hides both the error view and the loading
        // view.
        setErrorVisible(value);
        setLoadingVisible(false);
    }

    private void startLoading() {
        // The progress texts are blanked so text from an earlier load does not stay on screen.
        setLoadingVisible(true);
        setProgressText("");
        setProgressSubText("");

        fetchUnfollowedUsers();
    }

    private void fetchUnfollowedUsers() {
        Tasks.runAsync(() -> {
            // Read inside the background task, so each load uses whichever account is current when
            // the task runs.
            long userId = AccountsManager.getInstance().getCurrentUserId();
            List<User> unfollowedUsers = UserDatabase.asRecentlyUnfollowedStore().getUsers(userId);

            Tasks.runOnMain(() -> {
                // The query result is dropped if the fragment detached while it ran.
                if (isAdded()) {
                    showError(false);

                    // A new adapter gets the whole list; an empty list gives an empty screen with
                    // no extra message.
                    adapter = new UnfollowedUsersAdapter(getActivity(), unfollowedUsers);
                    recyclerView.setAdapter(adapter);
                }
            });
        }, true);
    }

    private void setLoadingVisible(boolean value) {
        if (isAdded()) {
            loadingLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private void setErrorVisible(boolean value) {
        if (isAdded()) {
            errorLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    private void setProgressText(final String value) {
        // Posted to the UI thread so it can be called from any thread; isAdded is checked again
        // when it runs because the fragment may detach in between.
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                progressText.setText(value);
            }
        });
    }

    private void setProgressSubText(final String value) {
        getActivity().runOnUiThread(() -> {
            if (isAdded()) {
                progressSubText.setText(value);
            }
        });
    }
}
