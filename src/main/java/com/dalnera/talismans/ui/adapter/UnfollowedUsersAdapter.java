/*
 * Shows previously unfollowed users with a follow icon and how many whole days ago each was
 * unfollowed. Tapping the icon counts toward a periodic full-screen ad and sends a follow request
 * through InstagramHttpClient.followAsync. On success the row is removed, the user joins the
 * current account's following list, and a task deletes them from the recently unfollowed store for
 * the current account. A failure status goes to the API limit dialog and a generic error.
 * Callbacks run UI work only while the hosting activity is alive, which requires the context to be
 * a BaseActivity.
 */
package com.dalnera.talismans.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.client.core.ClientUtil;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.dalnera.talismans.util.Tasks;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UnfollowedUsersAdapter extends RecyclerView.Adapter<UnfollowedUsersAdapter.UnfollowedViewHolder> {
    private Context context;
    private List<User> users;
    private ProgressDialog progressDialog;
    /**
     * Per-instance count of follow taps, used by handleFollow.
     */
    private int clickCount;

    public UnfollowedUsersAdapter(Context context, List<User> unfollowedUsers) {
        this.users = unfollowedUsers;
        this.context = context;
    }

    @Override
    public UnfollowedUsersAdapter.UnfollowedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UnfollowedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
        return new UnfollowedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UnfollowedUsersAdapter.UnfollowedViewHolder holder, int position) {
        bindUserView(holder, position);
    }

    public void bindUserView(UnfollowedViewHolder holder, int position) {
        final User user = users.get(position);
        holder.userName.setText(user.getUsername());
        holder.fullName.setText(user.getFull_name());

        Picasso.with(App.appContext)
         .load(user.getProfile_pic_url())
         .placeholder(R.drawable.no_profile_pic)
         .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen),
                 App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen))
         .centerCrop()
         .into(holder.userPic);

        holder.userPic.setOnClickListener(view -> AppUtils.openInstagramProfile(context, user.getUsername()));

        holder.actionButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_follow));
        holder.actionButton.setVisibility(View.VISIBLE);

        // Whole days since the unfollow, rounded down by integer division: 20 hours gives 0
        // (today), 36 hours gives 1 (yesterday), and 80 hours gives 3, shown as 3 followed by the
        // days_ago string.
        long diff = System.currentTimeMillis() - user.getUnfollowedTimestamp();
        int daysAgo = (int) (diff / DateUtils.DAY_IN_MILLIS);

        if (daysAgo == 0) {
            // Today
            holder.timestamp.setText(R.string.today);
        } else if (daysAgo == 1) {
            // Yesterday
            holder.timestamp.setText(R.string.yesterday);
        } else {
            // n days ago
            holder.timestamp.setText(daysAgo + " " + context.getString(R.string.days_ago));
        }
        holder.timestamp.setVisibility(View.VISIBLE);
        // The position from binding is captured here and later used to remove the row by index.
        holder.actionButton.setOnClickListener(view -> handleFollow(user, position));
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    /**
     * Every 16th tap, e.g. taps 16 and 32, shows the ad first; the follow request is sent on every
     * tap.
     */
    private void handleFollow(User user, int position) {
        clickCount++;
        if (clickCount % 16 == 0) {
            showFullScreenAdIfEnabled();
            followUser(user, position);
        } else {
            followUser(user, position);
        }
    }

    private void followUser(final User user, final int position) {
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.following_user_msg), true);
        InstagramHttpClient.getInstance().followAsync(user.getPk(), new ResponseCallback() {
            @Override
            public void onResponse(StringResponse data) {
                if (isActivityValid()) {
                    // The row is removed by index only while that index is still in range; the
                    // following list and the database removal are updated either way.
                    if (Lists.isValidIndex(position, users)) {
                        users.remove(position);
                    }

                    UserListRegistry.getInstance().getCurrent().getFollowing().add(user);
                    EventLogger.logCustomEvent("Followed", "Feature_Activity");
                    notifyDataSetChanged();
                    AppUtils.dismissSafely(progressDialog);
                    // The database removal runs through Tasks.runAsync rather than inline in the
                    // callback.
                    Tasks.runAsync(() -> {
                        UserDatabase.asRecentlyUnfollowedStore()
                                    .removeUser(user, AccountsManager.getInstance().getCurrentUserId());
                    }, true);
                }
            }

            @Override
            public void onStatus(int code) {
                if (isActivityValid()) {
                    ClientUtil.showAPILimitReachedDialog(context, code, true);
                    AppUtils.showGenericError();
                    AppUtils.dismissSafely(progressDialog);
                }
            }
        });
    }

    /**
     * Casts the context, so this adapter must be created with a BaseActivity; any other context
     * throws ClassCastException when a follow response arrives.
     */
    private boolean isActivityValid() {
        return ((BaseActivity) context).isAlive();
    }

    private void showFullScreenAdIfEnabled() {
        // The ad is only attempted from a FeatureActivity; other contexts skip it.
        if (context instanceof FeatureActivity) {
            ((FeatureActivity) context).showFullScreenAdIfEnabled();
        }
    }

    class UnfollowedViewHolder extends RecyclerView.ViewHolder {
        ImageView userPic;
        ImageView actionButton;
        TextView fullName;
        TextView userName;
        TextView timestamp;

        public UnfollowedViewHolder(View itemView) {
            super(itemView);
            userPic = (ImageView) itemView.findViewById(R.id.iv_userpic);
            actionButton = (ImageView) itemView.findViewById(R.id.action);
            fullName = (TextView) itemView.findViewById(R.id.tv_fullname);
            userName = (TextView) itemView.findViewById(R.id.tv_username);
            // The same row layout serves all three adapters; only this one finds and shows the
            // tv_timestamp view.
            timestamp = (TextView) itemView.findViewById(R.id.tv_timestamp);
        }
    }
}
