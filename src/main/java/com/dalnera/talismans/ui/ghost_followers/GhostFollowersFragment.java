/*
 * Builds the rows off the main thread. onCreateView creates a swipeable list, loadUsers reads
 * likers and commenters from the hosting activity, and an AsyncTask fills ghostUsers before
 * onPostExecute creates the adapter. The adapter and its ViewHolder read and change fragment state
 * directly: ghostUsers backs the rows, selectedUsers holds rows picked for a bulk unfollow, and
 * unfollowCount counts single unfollows. The activity's action mode decides whether swipes are
 * allowed and whether a tap starts a selection. A successful unfollow removes the user from the
 * registry's following list, so later binds show the don't-follow icon.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.callbacks.UserActionCallback;
import com.dalnera.talismans.core.UnfollowUtils;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.dalnera.talismans.ui.ghost_followers.model.User;
import com.dalnera.talismans.widgets.SwipeCallback;
import com.dalnera.talismans.widgets.SwipeRecyclerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows users from the registry's current follower list who are in neither the activity's
 * likers nor its commenters list, minus the account's whitelist. A left swipe whitelists a row.
 * Tapping a row selects it for a bulk unfollow.
 */
public class GhostFollowersFragment extends Fragment implements SwipeCallback {

    /**
     * Counts every call to unfollowUser for the life of this fragment instance, including calls
     * whose request later fails. Nothing here resets it.
     */
    private int unfollowCount;

    private List<User> commenters;

    private List<User> likers;

    /**
     * Null until the background load finishes; clearSelection and unfollowSelected check for that.
     */
    private GhostFollowersAdapter adapter;

    /**
     * Obtained on each view creation. Each successful single or bulk unfollow calls
     * incrementUnfollowCount on it.
     */
    private SessionStore userStore;

    /**
     * Rows in display order, with followed users first. It is filled on the background thread and
     * read by the adapter only after that task finishes.
     */
    private List<com.dalnera.talismans.client.pojo.User> ghostUsers;

    private FollowersEngagementActivity activity;

    /**
     * Users picked for the bulk unfollow: at most App.maxAccounts of them, and only users
     * currently followed. bindRow greys any row whose user is in it.
     */
    private List<com.dalnera.talismans.client.pojo.User> selectedUsers;

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The list is built in code instead of inflated. Passing this makes the fragment the
        // SwipeCallback that SwipeRecyclerView reports swipes to.
        recyclerView = new SwipeRecyclerView(getActivity(), GhostFollowersFragment.this);
        recyclerView.setLayoutParams(params);

        userStore = SessionStore.getInstance(App.appContext);

        // The cast throws ClassCastException unless the host is a FollowersEngagementActivity,
        // which supplies likers, commenters, action mode and the whitelist.
        activity = (FollowersEngagementActivity) getActivity();
        activity.setCurrentFragment(this);
        // A fresh list for each view creation. It must exist before loadUsers starts the
        // background task that appends to it.
        ghostUsers = new ArrayList<>();
        activity.getSupportActionBar().setTitle("Ghost Followers");
        loadUsers();
        return recyclerView;
    }

    @Override
    public void onDetach() {
        // activity is still null if onCreateView never ran, so the registration is undone only
        // when it was made.
        if (activity != null) {
            activity.setCurrentFragment(null);
        }
        super.onDetach();
    }

    private void loadUsers() {
        likers = activity.getLikers();
        commenters = activity.getCommenters();
        // The selection restarts empty on every load. It must exist before any row is bound,
        // because bindRow reads it.
        selectedUsers = new ArrayList<>();
        fetchGhostFollowers();
    }

    /**
     * Empties the selection and redraws every row so the grey background goes away. Before the
     * adapter exists, only the list is emptied.
     */
    public void clearSelection() {
        selectedUsers.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Starts the bulk unfollow for the current selection; does nothing until the load has
     * finished.
     */
    public void unfollowSelected() {
        if (adapter != null) adapter.unfollowAll();
    }

    private void setupRecyclerView() {
        adapter = new GhostFollowersAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // toggleWhitelist handles an out-of-range position, such as NO_POSITION, by redrawing the
        // row instead of removing it.
        adapter.toggleWhitelist(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // While action mode is active, no movement is allowed, so rows cannot be whitelisted
        // mid-selection; otherwise only LEFT is offered.
        return activity.isActionMode() ? 0 : ItemTouchHelper.LEFT;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false; // Not supported
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchGhostFollowers() {
        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progressDialog;

            @Override
            protected Void doInBackground(Void... params) {
                return buildGhostList(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadFinished(aVoid);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The wait dialog cannot be cancelled, so it stays up until the list is built.
                progressDialog = ProgressDialog.show(activity, null, "Please wait...", false, false);
            }

            protected Void buildGhostList(Void... params) {
                // Union of likers and commenters without duplicates; contains
                // relies on User.equals. For example, likers {a,b} and commenters {b,c} give {a,b,c}.
                List<User> users = new ArrayList<>();
                users.addAll(likers);
                for (User user : commenters) {
                    if (!users.contains(user)) users.add(user);
                }

                // When the registry has no follower list, ghostUsers stays empty and the whitelist
                // is never read.
                List<com.dalnera.talismans.client.pojo.User> followers = UserListRegistry.getInstance().getCurrent().getFollowers();
                if (followers != null) {
                    for (com.dalnera.talismans.client.pojo.User user : followers) {
                        // Ordering example: for followers {x,y,z} where x and z are followed, x is
                        // added, y goes to the end, then z goes to index 0, giving {z,x,y}.
                        // Followed users therefore appear first, in reverse order.
                        if (!users.contains(user)) {
                            // Users that are still followed go to the top of the list
                            if (Lists.containsItem(UserListRegistry.getInstance().getCurrent().getFollowing(), user))
                                ghostUsers.add(0, user);
                            else ghostUsers.add(user);
                        }
                    }
                    List<com.dalnera.talismans.client.pojo.User> whitelist = UserDatabase.getInstance().asWhitelistStore().getWhitelist(AccountsManager.getInstance().getCurrentUserId());
                    // removeAll drops every entry equal to a whitelisted user of the current
                    // account, so whitelisted accounts never reach the rows.
                    ghostUsers.removeAll(whitelist);
                }

                return null;
            }

            // Runs on the main thread after doInBackground. The wait dialog closes either way; if
            // the fragment is no longer added, no adapter is set.
            protected void onLoadFinished(Void params) {
                super.onPostExecute(params);
                AppUtils.dismissSafely(progressDialog);
                if (isAdded()) {
                    setupRecyclerView();
                }
            }

        }.execute();
    }

    /**
     * Adapter over ghostUsers. One progressDialog field is used by both single and bulk unfollows,
     * and each callback reads the field when it runs.
     */
    class GhostFollowersAdapter extends RecyclerView.Adapter<GhostFollowersAdapter.ViewHolder> {

        private ProgressDialog progressDialog;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindRow(holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without being attached, because RecyclerView attaches it itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
            return new ViewHolder(v);
        }

        public void bindRow(final ViewHolder holder, final int position) {
            final com.dalnera.talismans.client.pojo.User user = ghostUsers.get(position);

            // The background is set in both branches because holders are reused; otherwise a
            // recycled row could keep the previous user's grey.
            if (selectedUsers.contains(user))
                holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_400));
            else holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            holder.fullname.setText(user.getFull_name());
            holder.username.setText(user.getUsername());

            // The placeholder shows while the profile picture loads.
            Picasso.with(getActivity())
                    .load(user.getProfile_pic_url())
                    .placeholder(R.drawable.no_profile_pic)
                    .into(holder.userpic);

            holder.userpic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openInstagramProfile(getActivity(), user.getUsername());
                }
            });

            // The icon shows whether the user is still in the registry's following list. An
            // unfollow removes the user there, and the next bind switches the icon. Both branches
            // keep the button visible.
            if (UserListRegistry.getInstance().getCurrent().getFollowing().contains(user)) {
                holder.action.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_unfollow));
                holder.action.setVisibility(View.VISIBLE);
            } else {
                holder.action.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_dont_follow));
                holder.action.setVisibility(View.VISIBLE);
            }

            // The row's index is read at tap time, since a whitelist swipe above shifts rows
            // without rebinding them. unfollowUserRequest checks that it is still in range before
            // removing.
            holder.action.setOnClickListener(v -> {
                // Following is checked again at tap time, because an unfollow may have happened
                // after this row was bound. Action mode ends before the single unfollow starts.
                if (UserListRegistry.getInstance().getCurrent().getFollowing().contains(user)) {
                    activity.exitActionMode();
                    unfollowUser(user, holder.getLayoutPosition());
                } else AppLog.info("GhostFollowers", "Not following.");
            });

        }

        /**
         * Example: when unfollowCount goes from 15 to 16, 16 % 16 == 0, so the request is sent and
         * activity.loadData runs right after. The 17th call takes the else branch.
         */
        private void unfollowUser(final com.dalnera.talismans.client.pojo.User user, final int position) {
            unfollowCount++;

            // Every 16th unfollow also makes the activity reload its users
            if (unfollowCount % 16 == 0) {
                unfollowUserRequest(user, position);
                activity.loadData();
            } else {
                unfollowUserRequest(user, position);
            }
        }

        private void unfollowUserRequest(final com.dalnera.talismans.client.pojo.User user, final int position) {
            // The indeterminate dialog is stored in the adapter field, and the callbacks dismiss
            // whatever the field holds at that moment.
            this.progressDialog = ProgressDialog.show(getActivity(), null, "Unfollowing user...", true);
            UnfollowUtils.unfollowWithCallback(user, true, getActivity(), new NullableCallback<Object>() {
                @Override
                public void onResult(@Nullable Object o) {
                    // A result that arrives after the fragment has left its activity changes
                    // neither the list nor the counters.
                    if (isAdded()) {
                        dismissDialog(GhostFollowersAdapter.this.progressDialog);

                        if (Lists.isValidIndex(position, ghostUsers)) {
                            // Removal is by index. The user also leaves the following list, so
                            // bindRow and toggleSelection then treat the user as not followed.
                            ghostUsers.remove(position);
                        }

                        UserListRegistry.getInstance().getCurrent().getFollowing().remove(user);
                        userStore.incrementUnfollowCount();
                        EventLogger.logUnfollowed("Ghost_Followers");
                        // Redraws every row, so the removed row disappears and the other rows'
                        // icons are rechecked.
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onDone() {
                    if (isAdded()) {
                        dismissDialog(GhostFollowersAdapter.this.progressDialog);
                        AppUtils.showGenericError();
                    }
                }
            });
        }

        private void dismissDialog(Dialog pd) {
            // Skips a null or already hidden dialog, so a second dismiss does nothing.
            if (pd != null && pd.isShowing()) pd.dismiss();
        }

        public void unfollowAll() {
            // Kept in the field so onFinished can dismiss it and showProgress can update its
            // message.
            this.progressDialog = ProgressDialog.show(activity, null, "Unfollowing users...", true);
            // A copy, so that clearing selectedUsers in onFinished changes neither the run's input
            // nor the total shown in progress messages.
            final List<com.dalnera.talismans.client.pojo.User> selected = new ArrayList<>(selectedUsers);
            UnfollowUtils.unfollowAll(selected, true, getActivity(), new UserActionCallback() {
                @Override
                public void onFinished() {
                    if (isAdded()) {
                        // onFinished fires once the run is over, so the dialog stays up for the
                        // progress messages; the copy in selected drove the run.
                        selectedUsers.clear();
                        AppUtils.dismissSafely(progressDialog);
                        // clearSelection also redraws the rows; exitActionMode then ends selection
                        // mode.
                        clearSelection();
                        activity.exitActionMode();
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onUserAt(com.dalnera.talismans.client.pojo.User user, int position) {
                    // Example: with three selected users, a call with position 2 sets the message
                    // to "Unfollowing 2 of 3 users".
                    showProgress(position);
                    // Removes by equality, not by index, because the run's positions count through
                    // the selection rather than through ghostUsers.
                    ghostUsers.remove(user);
                    notifyDataSetChanged();
                    UserListRegistry.getInstance().getCurrent().getFollowing().remove(user);
                    userStore.incrementUnfollowCount();
                    EventLogger.logUnfollowed("Mass_Unfollow");
                }

                @Override
                public void onFailed(com.dalnera.talismans.client.pojo.User user) {
                    if (isAdded()) {
                        // Shows only the error toast; the failed user stays in ghostUsers and in
                        // the following list.
                        getActivity().runOnUiThread(AppUtils::showGenericError);
                    }
                }

                private void showProgress(int position) {
                    if (isAdded()) {
                        progressDialog.setMessage("Unfollowing " + position + " of " + selected.size() + " users");
                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            // ghostUsers is created in onCreateView before the adapter exists, so it is not null
            // here.
            return ghostUsers.size();
        }

        /**
         * Called after a swipe. Example: with 5 rows, a swipe that reports position 7 or
         * NO_POSITION only calls notifyItemChanged, which puts the swiped row back.
         */
        public void toggleWhitelist(int position) {
            if (!Lists.isValidIndex(position, ghostUsers)) {
                notifyItemChanged(position);
                return;
            }
            com.dalnera.talismans.client.pojo.User user = ghostUsers.get(position);
            // A false result from addToWhitelist is treated as the whitelist limit: the row is
            // redrawn in place so it slides back, and an event is logged.
            if (activity.addToWhitelist(user)) {
                ghostUsers.remove(user);
                // notifyItemRemoved with the same index animates only this row away, and the rows
                // below shift up by one.
                notifyItemRemoved(position);
                AppUtils.showToast(App.appContext, getString(R.string.whitelist_success_msg));
            } else {
                AppUtils.showToast(App.appContext, "You can only add up to " + App.maxFollows + " users in whitelist.");
                notifyItemChanged(position);
                EventLogger.logNamedEvent("Whitelist Limit Reached");
            }
        }

        /**
         * Holder for one row. A tap anywhere on the row toggles selection; the picture and the
         * action button have their own listeners, set in bindRow.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.iv_userpic)
            ImageView userpic;

            @BindView(R.id.tv_username)
            TextView username;

            @BindView(R.id.tv_fullname)
            TextView fullname;

            @BindView(R.id.action)
            ImageView action;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A tap outside action mode starts it first, so the tapped row becomes the first
                // selected one.
                if (activity.isActionMode()) {
                    toggleSelection(getAdapterPosition());
                } else {
                    activity.enterActionMode();
                    toggleSelection(getAdapterPosition());
                }
            }

            private void toggleSelection(int pos) {
                // Positions outside ghostUsers, such as NO_POSITION during a layout change, are
                // ignored.
                if (!Lists.isValidIndex(pos, ghostUsers)) {
                    return;
                }
                com.dalnera.talismans.client.pojo.User user = ghostUsers.get(pos);

                // Only followed users can be selected, because the selection feeds the unfollow.
                // Other users get a toast and no change.
                if (!UserListRegistry.getInstance().getCurrent().getFollowing().contains(user)) {
                    AppUtils.showToast(activity, "You don't follow.");
                    return;
                }

                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    // Example: if App.maxAccounts is N and N users are already selected, another
                    // tap shows the limit toast and returns before the title update.
                    if (selectedUsers.size() < App.maxAccounts) {
                        selectedUsers.add(user);
                        itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_400));
                    } else {
                        AppUtils.showToast(activity, "You can only unfollow " + App.maxAccounts + " people at one time.");
                        return;
                    }
                }

                // The title shows the new count after each add or remove; refused taps leave it
                // unchanged.
                activity.setActivityTitle(selectedUsers.size() + " users selected");
            }

        }

    }

}
