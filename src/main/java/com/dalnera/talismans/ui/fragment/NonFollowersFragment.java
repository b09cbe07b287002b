/*
 * Shows a list of the users who follow the current account but whom it does not follow back.
 * onCreateView binds the views and starts LoadNonFollowersTask only when both the follower and
 * following lists in UserListRegistry's current entry are non-null. The task builds the result off
 * the UI thread and posts the adapter setup back to the UI thread, which also hides the loading
 * layout. Each view update is guarded by isAdded, so work that finishes after the fragment is
 * detached touches no views.
 */
package com.dalnera.talismans.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.ui.adapter.UserListAdapter;
import com.dalnera.talismans.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the followers the current user does not follow back.
 */
public class NonFollowersFragment extends Fragment {

    /**
     * Gets an adapter only when the background task finishes; until then it has a layout manager
     * but no adapter.
     */
    private RecyclerView recyclerView;
    private UserListAdapter adapter;

    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;

    private TextView progressTxt;
    private TextView progressSubText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_non_followers, container, false);

        bindViews(view);
        // If either list is null, no task runs and the RecyclerView stays without an adapter.
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null && UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            loadNonFollowers();
        }

        return view;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbar);
        progressTxt = (TextView) view.findViewById(R.id.progressTxt);
        progressSubText = (TextView) view.findViewById(R.id.progressTxt2);
        AppUtils.setProgressColor(progressBar, ContextCompat.getColor(getActivity(), R.color.md_deep_orange_500));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void showResults(boolean isError) {
        setErrorVisible(isError);
        setLoadingVisible(false);
    }

    /**
     * Called from onCreateView on the UI thread, so the visibility change is direct and
     * runOnUiThread runs the two text resets immediately.
     */
    private void loadNonFollowers() {
        setLoadingVisible(true);
        setProgressText("");
        setProgressSubText("");

        LoadNonFollowersTask task = new LoadNonFollowersTask();
        task.execute();
    }

    /**
     * The isAdded guard makes calls after detach leave the view untouched.
     */
    private void setLoadingVisible(boolean visible) {
        if (isAdded()) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setErrorVisible(boolean visible) {
        if (isAdded()) {
            errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts through the activity so callers on any thread can use it, which means getActivity must
     * be non-null at call time. The anonymous Runnable may read text because the parameter is
     * effectively final.
     */
    private void setProgressText(String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressTxt.setText(text);
                }
            }
        });
    }

    private void setProgressSubText(String text) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    progressSubText.setText(text);
                }
            }
        });
    }

    /**
     * Computes followers minus followings off the UI thread, then hands the result to the UI
     * thread.
     */
    class LoadNonFollowersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Re-checks the lists on the background thread. If either is null by now, the task
            // ends without posting anything and the loading layout stays visible.
            if (UserListRegistry.getInstance().getCurrent().getFollowers() != null && UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
                List<User> followers = UserListRegistry.getInstance().getCurrent().getFollowers();
                List<User> followings = UserListRegistry.getInstance().getCurrent().getFollowing();
                final List<User> nonFollowers = new ArrayList<>();

                // Membership uses List.contains, which means User.equals and one linear scan per
                // follower. Example: followers {A, B, C} and followings {B} give {A, C}.
                for (int i = 0; i < followers.size(); ++i) {
                    // Checked for every follower, so a fragment detached mid-scan stops the work
                    // and posts no result.
                    if (!isAdded()) {
                        return null;
                    }

                    final User user = followers.get(i);
                    boolean doesFollow = followings.contains(user);
                    if (!doesFollow) {
                        nonFollowers.add(user);
                    }
                }

                // getActivity is checked because runOnUiThread is called on it. The runnable
                // checks isAdded again because the fragment can be detached before the posted work
                // runs.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                showResults(false);
                                // The adapter wraps the list local to this run, so each load
                                // creates a fresh adapter and list.
                                adapter = new UserListAdapter(getActivity(), nonFollowers);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    });
                }
            }
            return null;
        }

    }
}
