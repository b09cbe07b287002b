/*
 * Shows the current account's recent unfollowers by comparing a follower snapshot saved in
 * FollowerStore with the follower list held in UserListRegistry. While tracking is off, a load
 * only saves a baseline: it wipes the store, saves the current followers with an empty unfollower
 * list, and turns tracking on. Each later load runs off the main thread. It finds who left since
 * the last snapshot, merges them with unfollowers found before, writes a new snapshot and shows
 * the result in the list. Both paths need the registry's follower and following lists to be
 * loaded; otherwise nothing happens.
 */
package com.dalnera.talismans.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.storage.FollowerStore;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.adapter.NonFollowersAdapter;
import com.dalnera.talismans.util.AppPreferences;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class RecentUnfollowersFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView trackingStartMessage, emptyMessage;
    private LinearLayout loadingLayout;
    /**
     * Set in loadData before any background work starts; the baseline and refresh tasks use this
     * value as the key for every store call.
     */
    private long currentUserId;
    /**
     * Set in onCreateView from the host activity, so the cast fails under any other activity type;
     * it is handed to the list adapter.
     */
    public FeatureActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 1 is what onOptionsItemSelected matches on.
        menu.add(Menu.NONE, 1, Menu.NONE, "Clear List");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only a finished refresh sets an adapter, so the clear item does nothing on the baseline
        // screen or before the first result arrives. The reload runs whatever status the callback
        // passes.
        if (item.getItemId() == 1 && recyclerView.getAdapter() != null) {
            SettingsFragment.clearUnfollowers(getContext(), new NullableCallback() {
                @Override
                public void onResult(@Nullable Object status) {
                    loadData();
                }

                @Override
                public void onDone() {}
            });
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_unfollowers, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        trackingStartMessage = (TextView) rootView.findViewById(R.id.tracking_start_msg);
        emptyMessage = (TextView) rootView.findViewById(R.id.empty_msg);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        activity = (FeatureActivity) getActivity();
        // Loading starts here, so it runs again each time the view is recreated.
        loadData();

        return rootView;
    }

    private void loadData() {
        // With no current account nothing is loaded and the views stay as the layout defines them.
        if (AccountsManager.getInstance().getCurrentAccount() != null) {
            currentUserId = AccountsManager.getInstance().getCurrentUserId();

            // The tracking flag picks the path: while it is off there is no snapshot to compare
            // against, so a baseline is saved instead.
            if (AppPreferences.getInstance().isTrackRu()) {
                startRefresh();
            } else {
                syncLists();
            }
        }
    }

    private void syncLists() {
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null &&
                UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            saveBaseline();
            // The flag is set as soon as the save starts, not when it finishes, so the next load
            // already goes to startRefresh.
            AppPreferences.getInstance().setTrackRu(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void saveBaseline() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Clearing first keeps an older snapshot for this user from mixing with the new
                // baseline.
                FollowerStore.getInstance().clearAll(currentUserId);
                FollowerStore.getInstance().saveFollowers(UserListRegistry.getInstance().getCurrent().getFollowers(), currentUserId);
                // Saving an empty unfollower list makes the first refresh start from no known
                // unfollowers.
                FollowerStore.getInstance().saveRecentUnfollowers(new ArrayList<User>(), currentUserId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                AppUtils.dismissSafely(progressDialog);
                // The fragment may have detached during the save, and then its views are left
                // alone.
                if (isAdded()) {
                    trackingStartMessage.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    private void startRefresh() {
        if (UserListRegistry.getInstance().getCurrent().getFollowers() != null &&
                UserListRegistry.getInstance().getCurrent().getFollowing() != null) {

            showLoading(true);
            // Serial, like saveBaseline, so a refresh never reads or rewrites
            // the store while that save is still running.
            Tasks.runAsync(refreshTask, false);
        }
    }

    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Stored followers plus earlier unfollowers, minus everyone who still follows
            List<User> unfollowersFinal = FollowerStore.getInstance().loadFollowers(currentUserId);
            // Earlier unfollowers are kept unless they follow again. Example: stored followers [A,
            // B, C], stored unfollowers [D], current followers [A, C, E]. The list becomes [A, B,
            // C, D], and removeAll leaves [B, D]. The store then holds followers [A, C, E] and
            // unfollowers [B, D]; if D follows again later, D drops out.
            unfollowersFinal.addAll(FollowerStore.getInstance().loadRecentUnfollowers(currentUserId));
            unfollowersFinal.removeAll(UserListRegistry.getInstance().getCurrent().getFollowers());

            // A user can be in both stored lists, so duplicates are dropped while the
            // LinkedHashSet keeps first-seen order, with stored followers before older
            // unfollowers.
            List<User> uniqueUnfollowers = new ArrayList<>(new LinkedHashSet<>(unfollowersFinal));

            // The new snapshot replaces the old one, so the next refresh only finds users who
            // leave after this point.
            FollowerStore.getInstance().clearAll(currentUserId);
            FollowerStore.getInstance().saveFollowers(UserListRegistry.getInstance().getCurrent().getFollowers(), currentUserId);
            FollowerStore.getInstance().saveRecentUnfollowers(uniqueUnfollowers, currentUserId);

            // Results are shown only while the fragment is attached; the store has already been
            // updated either way.
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (isAdded()) {
                        showLoading(false);
                        // An empty result shows the empty message but still sets an adapter, which
                        // makes the clear item usable.
                        if (uniqueUnfollowers.size() == 0) {
                            emptyMessage.setVisibility(View.VISIBLE);
                        } else {
                            emptyMessage.setVisibility(View.GONE);
                        }
                        recyclerView.setAdapter(new NonFollowersAdapter(activity, uniqueUnfollowers, null));
                    }
                });
            }
        }
    };

    private void showLoading(boolean value) {
        // The guard keeps calls that arrive after detach from touching views.
        if (isAdded()) {
            loadingLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }
}
