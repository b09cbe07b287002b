/*
 * Lists users for unfollowing, either one at a time through each row's action icon or in bulk
 * through a selection driven by the hosting FeatureActivity's action mode. On the unfollow screen,
 * taps toggle rows into selectedUsers with a grey background, and long presses offer adding the
 * user to the whitelist. selectFirstN, selectLastN and massUnfollowSelected turn a selection into
 * a batch unfollow through UnfollowUtils.unfollowAll. Each successful unfollow removes the user
 * from the shown list and from the current account's following list and bumps the session unfollow
 * count. Counters periodically interpose a full-screen ad or a feedback dialog, and the
 * single-unfollow callbacks and the batch's onFinished skip their UI work once the activity is no
 * longer alive.
 */
package com.dalnera.talismans.ui.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.UnfollowUtils;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.callbacks.UserActionCallback;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppPreferences;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.ui.fragment.UnfollowFragment;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.ui.ghost_followers.SessionStore;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NonFollowersAdapter extends RecyclerView.Adapter<NonFollowersAdapter.NonFollowerViewHolder> {

    private List<User> users;
    private FeatureActivity activity;
    private AppPreferences preferences;
    /**
     * Users marked for mass unfollow; bindUserView greys the rows in it. selectFirstN and
     * selectLastN replace it outright rather than adding to it, so taps made before are discarded.
     */
    private List<User> selectedUsers;
    /**
     * Row taps and long presses only act when this equals UnfollowFragment's simple class name; a
     * null or other name disables both.
     */
    private String currentFragmentName;
    /**
     * Counts massUnfollowSelected calls for the every-fifth feedback prompt.
     */
    private int massUnfollowCount;

    private ProgressDialog progressDialog;
    private SessionStore sessionStore;
    /**
     * Per-instance count of single unfollow taps, used by handleUnfollow.
     */
    private int clickCount;

    public NonFollowersAdapter(FeatureActivity activity, List<User> users, String currentFragmentName) {
        this.users = users;
        this.activity = activity;
        this.preferences = AppPreferences.getInstance();
        this.currentFragmentName = currentFragmentName;
        this.selectedUsers = new ArrayList<>();
        this.sessionStore = SessionStore.getInstance(App.appContext);
    }

    /**
     * Async callbacks check this before touching dialogs or the list, so nothing is drawn once the
     * activity is no longer alive.
     */
    private boolean isActivityValid() {
        return activity.isAlive();
    }

    public void clearSelection() {
        selectedUsers.clear();
        notifyDataSetChanged();
    }

    @Override
    public NonFollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NonFollowerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
        return new NonFollowerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NonFollowerViewHolder holder, int position) {
        bindUserView(holder, position);
    }

    public void bindUserView(NonFollowerViewHolder holder, int position) {
        final User currentUser = users.get(position);

        // The background is set on every bind, in both branches, because recycled holders would
        // otherwise keep a previous row's highlight.
        if (selectedUsers.contains(currentUser)) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_400));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }

        holder.userName.setText(currentUser.getUsername());
        holder.fullName.setText(currentUser.getFull_name());

        Picasso.with(App.appContext)
         .load(currentUser.getProfile_pic_url())
         .placeholder(R.drawable.no_profile_pic)
         .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen),
                 App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen))
         .centerCrop()
         .into(holder.userPic);

        holder.userPic.setOnClickListener(view -> AppUtils.openInstagramProfile(activity, currentUser.getUsername()));

        // Set unfollow icon accordingly
        if (UserListRegistry.getInstance().getCurrent().getFollowing() != null &&
                UserListRegistry.getInstance().getCurrent().getFollowing().contains(currentUser)) {
            holder.actionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_unfollow));
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_dont_follow));
            holder.actionButton.setVisibility(View.VISIBLE);
        }


        holder.actionButton.setOnClickListener((view) -> {
            // Don't unfollow user if not present in following list
            if (UserListRegistry.getInstance().getCurrent().getFollowing() != null &&
                    UserListRegistry.getInstance().getCurrent().getFollowing().contains(currentUser)) {
                // Uses the adapter position at click time, not the bind position, since earlier
                // removals shift rows. It is read before exitActionMode, whose refresh leaves it
                // unknown until the next layout.
                int clickPosition = holder.getAdapterPosition();
                activity.exitActionMode();
                handleUnfollow(currentUser, clickPosition);
            } else {
                AppLog.info("NonFollowersAdapter", "Not following");
            }
        });
    }

    /**
     * Every 32nd tap with feedback enabled shows the feedback dialog and does not unfollow on that
     * tap. Otherwise every 16th tap shows an ad and then unfollows: tap 16 unfollows after an ad,
     * tap 32 with feedback off does the same, and every other tap just unfollows.
     */
    private void handleUnfollow(final User currentUser, final int position) {
        clickCount++;
        if (clickCount % 32 == 0 && preferences.shouldShowFeedback()) {
            AppUtils.showFeedbackDialog(activity);
        } else if (clickCount % 16 == 0) {
            showFullScreenAdIfEnabled();
            unfollowUser(currentUser, position);
        } else {
            unfollowUser(currentUser, position);
        }
    }

    /**
     * Selects indices 0 to number-1, stopping early when the list is shorter (3 users and number 5
     * selects indices 0 to 2), then starts the batch. A number of 0 or less leaves an empty
     * selection that is still passed on. Does nothing on a null or empty list.
     */
    public void selectFirstN(int number) {
        if (!Lists.isNullOrEmpty(users)) {
            selectedUsers = new ArrayList<>();
            for (int i = 0; i < number; ++i) {
                if (Lists.isValidIndex(i, users)) {
                    selectedUsers.add(users.get(i));
                } else {
                    // break out of the loop
                    break;
                }
            }
            massUnfollowSelected();
        }
    }

    /**
     * Mirrors selectFirstN from the end: with 4 users and number 2, i = 0 and 1 give indices 3 and
     * 2. Once number exceeds the size, the index drops below 0 and the loop stops at the first
     * index isValidIndex rejects.
     */
    public void selectLastN(int number) {
        if (!Lists.isNullOrEmpty(users)) {
            selectedUsers = new ArrayList<>();
            for (int i = 0; i < number; ++i) {
                int index = users.size() - i - 1;
                if (Lists.isValidIndex(index, users)) {
                    selectedUsers.add(users.get(index));
                } else {
                    // break out of the loop
                    break;
                }
            }
            massUnfollowSelected();
        }
    }

    private void showFullScreenAdIfEnabled() {
        activity.showFullScreenAdIfEnabled();
    }

    private void unfollowUser(final User user, final int position) {
        // The field holds this dialog so both callbacks can dismiss it.
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.unfollowing_user_msg), true);
        UnfollowUtils.unfollowWithCallback(user, true, activity, new NullableCallback<Object>() {
            @Override
            public void onResult(@Nullable Object response) {
                if (isActivityValid()) {
                    dismissDialog(progressDialog);
                    // position is the adapter position at click time and is range-checked because
                    // the list may have shrunk while the request was in flight. The following list
                    // is updated by object regardless.
                    if (Lists.isValidIndex(position, users)) {
                        users.remove(position);
                    }
                    UserListRegistry.getInstance().getCurrent().getFollowing().remove(user);
                    sessionStore.incrementUnfollowCount();
                    EventLogger.logUnfollowed("Non_Followers");
                    notifyDataSetChanged();
                    // Prompts for feedback once the last listed user has been unfollowed, if
                    // preferences allow.
                    if (preferences.shouldShowFeedback() && users.size() == 0) {
                        AppUtils.showFeedbackDialog(activity);
                    }
                }
            }

            @Override
            public void onDone() {
                if (isActivityValid()) {
                    dismissDialog(progressDialog);
                    AppUtils.showGenericError();
                }
            }
        });
    }

    /**
     * Null and already-dismissed dialogs are skipped.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe count; an adapter built with a null list shows no rows.
        return users != null ? users.size() : 0;
    }

    /**
     * Every fifth call with feedback enabled only shows the feedback dialog, leaving the selection
     * untouched and unfollowing nobody; e.g. calls 5 and 10 prompt, and the rest start the batch.
     */
    public void massUnfollowSelected() {
        massUnfollowCount++;
        if (massUnfollowCount % 5 == 0 && preferences.shouldShowFeedback()) {
            AppUtils.showFeedbackDialog(activity);
        } else {
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.unfollowing_user_msg), true);
            // The request works on a copy because onFinished clears selectedUsers while the users are
            // still being processed.
            final List<User> selectedUsersCopy = new ArrayList<>(selectedUsers);
            UnfollowUtils.unfollowAll(selectedUsersCopy, true, activity, new UserActionCallback() {
                @Override
                public void onFinished() {
                    if (isActivityValid()) {
                        selectedUsers.clear();
                        clearSelection();
                        activity.exitActionMode();
                        notifyDataSetChanged();
                        AppUtils.dismissSafely(progressDialog);
                        if (preferences.shouldShowFeedback() && users.size() == 0) {
                            AppUtils.showFeedbackDialog(activity);
                        }
                    }
                }

                @Override
                public void onUserAt(final User user, int index) {
                    // Called once per unfollowed user. With 10 selected the text reads e.g.
                    // "Unfollowing 3 of 10 users". Removal is by object, so shifting positions do
                    // not matter, and the list is told of it at once.
                    updateProgress(index);
                    users.remove(user);
                    notifyDataSetChanged();
                    UserListRegistry.getInstance().getCurrent().getFollowing().remove(user);
                    sessionStore.incrementUnfollowCount();
                    EventLogger.logUnfollowed("Mass_Unfollow");
                }

                @Override
                public void onFailed(User user) {
                    // The error display is posted with runOnUiThread so it runs on the main thread
                    // whatever thread calls onFailed. A failed user is not removed from the list.
                    activity.runOnUiThread(() -> AppUtils.showGenericError());
                }

                private void updateProgress(int index) {
                    progressDialog.setMessage("Unfollowing " + index + " of " + selectedUsersCopy.size() + " users");
                }
            });
        }
    }

    /**
     * Position comes from getAdapterPosition when the menu item is chosen. An out-of-range
     * position just rebinds that slot. When activity.addToWhitelist accepts the user, the row is
     * removed with an item-removal notification; when it refuses, a toast cites App.maxFollows and
     * the row is rebound unchanged.
     */
    public void addToWhitelist(int position) {
        if (!Lists.isValidIndex(position, users)) {
            notifyItemChanged(position);
        } else {
            User user = users.get(position);
            if (activity.addToWhitelist(user)) {
                // Success adding to whitelist
                users.remove(user);
                notifyItemRemoved(position);
                AppUtils.showToast(App.appContext, activity.getString(R.string.whitelist_add_user_msg));
            } else {
                // Max whitelist limit reached.
                AppUtils.showToast(App.appContext, "You can only add up to " + App.maxFollows + " users in whitelist.");
                notifyItemChanged(position);
                EventLogger.logNamedEvent("Whitelist Limit Reached");
            }
        }
    }

    class NonFollowerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView userPic;
        ImageView actionButton;
        TextView fullName;
        TextView userName;

        public NonFollowerViewHolder(View itemView) {
            super(itemView);
            userPic = (ImageView) itemView.findViewById(R.id.iv_userpic);
            actionButton = (ImageView) itemView.findViewById(R.id.action);
            fullName = (TextView) itemView.findViewById(R.id.tv_fullname);
            userName = (TextView) itemView.findViewById(R.id.tv_username);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the unfollow screen supports selection; taps elsewhere do nothing. A first tap
            // outside action mode enters it and selects the tapped row in the same step.
            if (currentFragmentName != null && currentFragmentName.equals(UnfollowFragment.class.getSimpleName())) {
                if (activity.isActionMode()) {
                    toggleSelection(getAdapterPosition());
                } else {
                    // multi-select enabled
                    activity.enterActionMode();
                    toggleSelection(getAdapterPosition());
                }
            }
        }

        /**
         * Deselection is always allowed, but adding stops at App.maxAccounts. With a cap of 50 and
         * 50 selected, a 51st tap shows a toast and returns before the toolbar title is updated.
         * The background is set directly here instead of rebinding the row.
         */
        private void toggleSelection(int pos) {
            if (Lists.isValidIndex(pos, users)) {
                User user = users.get(pos);
                if (selectedUsers.contains(user)) {
                    selectedUsers.remove(user);
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                } else {
                    if (selectedUsers.size() >= App.maxAccounts) {
                        AppUtils.showToast(activity, "You can only unfollow " + App.maxAccounts + " people at one time.");
                        return;
                    }
                    selectedUsers.add(user);
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey_400));
                }
                activity.setToolbarTitle(selectedUsers.size() + " users selected");
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true only on the unfollow screen, so the long press is consumed there;
            // elsewhere it is left unhandled.
            boolean isHandled = false;
            if (currentFragmentName != null && currentFragmentName.equals(UnfollowFragment.class.getSimpleName())) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.setOnMenuItemClickListener(item -> {
                    boolean menuClicked = false;
                    if (item.getItemId() == R.id.add_to_whitelist) {
                        // Position is read when the menu item is chosen, not when the popup
                        // opened.
                        addToWhitelist(getAdapterPosition());
                        menuClicked = true;
                    }
                    return menuClicked;
                });
                popupMenu.inflate(R.menu.popup_whitelist);
                popupMenu.show();
                isHandled = true;
            }
            return isHandled;
        }
    }
}
