/*
 * Shows users with a like or comment count, in the given or reversed order. Each row has an avatar
 * that opens the profile and a follow icon. Tapping the icon of a user not yet followed sends a
 * follow request in the background behind a progress dialog. On a 200 response the user is added
 * to the shared following list in UserListRegistry and all rows are rebound, so that row switches
 * to the already-followed icon. Every sixteenth follow tap first asks the host activity to reload
 * its data.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.ghost_followers.model.User;
import com.dalnera.talismans.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowerEngagementAdapter extends RecyclerView.Adapter<FollowerEngagementAdapter.ViewHolder> {

    private Context context;
    private List<User> users;
    /**
     * Parallel to users: counts.get(i) belongs to users.get(i), so counts must be at least as long
     * as users.
     */
    private List<Integer> counts;
    /**
     * likeMode picks the heart or the comment icon next to each count; reverseOrder shows both
     * lists back to front.
     */
    private boolean likeMode, reverseOrder;
    private ProgressDialog progressDialog;
    /**
     * Counts the taps that start a follow on this adapter instance, whether they succeed or not;
     * it starts again from zero only with a new adapter.
     */
    private int followCount = 0;

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_userpic) ImageView userpic;
        @BindView(R.id.tv_username) TextView username;
        @BindView(R.id.count) TextView count;
        @BindView(R.id.count_img) ImageView countImg;
        @BindView(R.id.action) ImageView action;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public FollowerEngagementAdapter(Context context, boolean likeMode, boolean reverseOrder, List<User> users, List<Integer> counts) {
        this.context = context;
        this.likeMode = likeMode;
        this.reverseOrder = reverseOrder;
        this.users = users;
        this.counts = counts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * viewType is not used; every row uses the same layout.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_engagement_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowerEngagementAdapter.ViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void bindRow(final ViewHolder row, final int position) {

        // Set on every bind because a recycled row keeps the icon from its previous use.
        if (likeMode) {
            row.countImg.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_favorite_white_24dp));
        } else {
            row.countImg.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_comment_white_24dp));
        }

        final User user;
        int count;

        if (reverseOrder) {
            // Reversed rows read from the end. Example with 5 users: position 0 reads index 4, and
            // position 4 reads index 0.
            user = users.get(users.size() - position - 1);
            count = counts.get(users.size() - position - 1);
        } else {
            user = users.get(position);
            count = counts.get(position);
        }

        // Turned into text because setText with an int would be taken as a string resource id.
        row.count.setText(count + "");
        row.username.setText(user.getUsername());

        // The placeholder shows until the profile picture has loaded.
        Picasso.with(context)
                .load(user.getProfile_picture())
                .placeholder(R.drawable.no_profile_pic)
                .into(row.userpic);

        row.userpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openInstagramProfile(context, user.getUsername());
            }
        });

        // The icon reflects the following list at bind time; when that list is not loaded, the row
        // shows the follow icon.
        if (UserListRegistry.getInstance().getCurrent().getFollowing() != null &&
                UserListRegistry.getInstance().getCurrent().getFollowing().contains(user)) {

            row.action.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_already_follow));
            row.action.setVisibility(View.VISIBLE);
        } else {
            row.action.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_follow));
            row.action.setVisibility(View.VISIBLE);
        }

        row.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time, so a user followed since this row was bound is not
                // followed twice.
                if (!UserListRegistry.getInstance().getCurrent().getFollowing().contains(user)) {
                    followUser(user, position);
                } else {
                    // No request is sent for a user who is already followed.
                    AppLog.info("FollowerEngagementAdapter", "Already following");
                }
            }
        });
    }

    private void followUser(final User user, final int position) {
        followCount++;

        // Every 16th follow lets the host activity refresh first
        if (followCount % 16 == 0) {
            refreshHost();
            followOnServer(user, position);
        } else {
            followOnServer(user, position);
        }
    }

    private void followOnServer(final User user, int position) {
        // Indeterminate, and held in a field so the finished task can dismiss it.
        progressDialog = ProgressDialog.show(context, null, "Following user...", true);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return followInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean failed) {
                onFollowFinished(failed);
            }

            protected Boolean followInBackground(Void... params) {
                // The id must be a decimal number, or parsing throws inside the background task.
                StringResponse stringResponse = InstagramHttpClient.getInstance().followSync(Long.parseLong(user.getId()));
                // A missing response becomes status 0, so it counts as a failure.
                if (stringResponse == null) {
                    stringResponse = new StringResponse("", 0);
                }
                // True means failure, which is any status other than 200.
                return stringResponse.getStatusCode() != 200;
            }

            protected void onFollowFinished(Boolean failed) {
                super.onPostExecute(failed);

                // context must be a BaseActivity; when it reports that it is not alive, the toast,
                // the list update and the dialog dismissal are all skipped.
                if (canUpdate()) {
                    if (failed) {
                        Toast.makeText(context, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Recording the follow locally lets the rebind below show the
                        // already-followed icon without reloading the lists.
                        recordFollow(user);
                        EventLogger.logFollowed("Followers_Engagement_Activity");
                        // Rebinds every row rather than a single position.
                        notifyDataSetChanged();
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }.execute();
    }

    private void recordFollow(User user) {
        // Skipped when the following list is not loaded; the ghost-follower model is copied into
        // the client User type that the list holds.
        if (UserListRegistry.getInstance().getCurrent().getFollowing() != null) {
            com.dalnera.talismans.client.pojo.User newUser = new com.dalnera.talismans.client.pojo.User(user.getFullname(), Long.parseLong(user.getId()), user.getProfile_picture(), user.getUsername());
            UserListRegistry.getInstance().getCurrent().getFollowing().add(newUser);
        }
    }

    private boolean canUpdate() {
        return ((BaseActivity) context).isAlive();
    }

    private void refreshHost() {
        // Only a FollowersEngagementActivity host is refreshed; any other context is left alone.
        if (context instanceof FollowersEngagementActivity) {
            ((FollowersEngagementActivity) context).loadData();
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from users alone, which is why counts must be at least as long.
        return users.size();
    }
}
