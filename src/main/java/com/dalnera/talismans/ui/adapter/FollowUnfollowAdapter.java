/*
 * Binds a list of users into rows showing a picture, username and full name, plus an action icon
 * chosen from the adapter's FollowState and from whether each user is in the current account's
 * following list. Binding stamps the icon with a string tag, and the holder's click handler reads
 * that tag back to call followUser, call unfollowUser, or do nothing. Both actions show a progress
 * dialog and count the click toward a full-screen ad. On success they drop the user from the shown
 * list, update followingUsers and refresh.
 */
package com.dalnera.talismans.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.client.core.ClientUtil;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.UnfollowUtils;
import com.dalnera.talismans.callbacks.NullableCallback;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowUnfollowAdapter extends RecyclerView.Adapter<FollowUnfollowAdapter.UserViewHolder> {
    private Context context;
    private FollowState followState;
    private List<User> users;
    /**
     * Following list of the current account, taken from UserListRegistry once at construction.
     * resolveActionDrawable checks membership against it, and the follow and unfollow callbacks
     * add to and remove from it.
     */
    private List<User> followingUsers;
    private ProgressDialog progressDialog;

    /**
     * Static, so every instance of this adapter shares one count; incrementClickCount bumps it on
     * each follow or unfollow.
     */
    private static int clickCount = 0;

    public FollowUnfollowAdapter(List<User> users, Context context, FollowState state) {
        this.users = users;
        this.context = context;
        this.followState = state;
        followingUsers = UserListRegistry.getInstance().getCurrent().getFollowing();
    }

    /**
     * FOLLOW offers following users not yet followed, UNFOLLOW offers unfollowing users already
     * followed, and NONE hides the action icon.
     */
    public enum FollowState {
        FOLLOW,
        UNFOLLOW,
        NONE
    }

    @Override
    public FollowUnfollowAdapter.UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UserViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
        return new UserViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FollowUnfollowAdapter.UserViewHolder holder, int position) {
        bindUserView(holder, position);
    }

    public void bindUserView(UserViewHolder holder, int position) {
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

        holder.userPic.setOnClickListener(view -> {
            AppUtils.openInstagramProfile(context, user.getUsername());
        });

        // In NONE state the icon is hidden; resolveActionDrawable still runs and returns a null
        // drawable with the tag left as none_tag.
        if (followState == FollowState.NONE) {
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        Drawable actionButtonDrawable = resolveActionDrawable(user, holder.actionButton);
        holder.actionButton.setImageDrawable(actionButtonDrawable);
    }

    /**
     * Picks the icon and sets the tag that onClick dispatches on. Only two outcomes make the icon
     * act: FOLLOW with a user not in followingUsers (per Lists.containsItem) gives follow_tag, and
     * UNFOLLOW with a followed user gives unfollow_tag. Every other case gets none_tag, so a click
     * does nothing. The tag is reset first because holders are recycled and a row must not keep a
     * previous user's action.
     */
    @Nullable
    private Drawable resolveActionDrawable(final User user, final ImageView actionButton) {
        Drawable actionDrawable = null;
        actionButton.setTag("none_tag");

        if (followState == FollowState.FOLLOW) {
            // Show cases: already follow or show follow button for user
            if (Lists.containsItem(followingUsers, user)) {
                actionDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_already_follow);
                actionButton.setTag("none_tag");
            } else {
                actionDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_follow);
                actionButton.setTag("follow_tag");
            }
        } else if (followState == FollowState.UNFOLLOW) {
            // Show cases: unfollow or don't follow
            if (Lists.containsItem(followingUsers, user)) {
                actionDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_unfollow);
                actionButton.setTag("unfollow_tag");
            } else {
                actionDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_dont_follow);
                actionButton.setTag("none_tag");
            }
        }

        return actionDrawable;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userPic;
        ImageView actionButton;
        TextView fullName;
        TextView userName;

        public UserViewHolder(View itemView) {
            super(itemView);
            userPic = (ImageView) itemView.findViewById(R.id.iv_userpic);
            actionButton = (ImageView) itemView.findViewById(R.id.action);
            fullName = (TextView) itemView.findViewById(R.id.tv_fullname);
            userName = (TextView) itemView.findViewById(R.id.tv_username);

            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position is read at click time and range-checked, since rows may have been removed
            // after this holder was bound.
            int pos = getAdapterPosition();
            if (Lists.isValidIndex(pos, users)) {
                // The tag set during binding is the only signal of which action this row offers; a
                // missing, non-String or none_tag value leaves the click ignored.
                if (actionButton.getTag() != null && (actionButton.getTag() instanceof String)) {
                    String tag = (String) actionButton.getTag();
                    if (tag.equals("follow_tag")) {
                        followUser(users.get(pos));
                    } else if (tag.equals("unfollow_tag")) {
                        unfollowUser(users.get(pos));
                    }
                }
            }
        }
    }

    private void unfollowUser(final User user) {
        incrementClickCount();

        showProgress();
        // onResult is the success path; onDone is handled as the failure path, only hiding the
        // dialog and showing a generic error.
        UnfollowUtils.unfollowWithCallback(user, true, context, new NullableCallback<Object>() {
            @Override
            public void onResult(@Nullable Object response) {
                hideProgress();
                // Removal is by object, so the later notifyDataSetChanged redraws correctly even
                // though positions shift.
                users.remove(user);
                followingUsers.remove(user);
                notifyDataSetChanged();
                EventLogger.logUnfollowed("Filters");
            }

            @Override
            public void onDone() {
                hideProgress();
                AppUtils.showGenericError();
            }
        });
    }

    private void followUser(final User user) {
        incrementClickCount();

        showProgress();
        UserListRegistry.getInstance().getCurrent().follow(user.getPk(), new ResponseCallback() {
            @Override
            public void onResponse(StringResponse data) {
                hideProgress();
                // The followed user leaves the shown list and joins followingUsers, so later
                // membership checks see the new follow.
                users.remove(user);
                followingUsers.add(user);
                notifyDataSetChanged();
                EventLogger.logFollowed("Filters");
            }

            @Override
            public void onStatus(int code) {
                hideProgress();
                AppUtils.showGenericError();
                ClientUtil.showAPILimitReachedDialog(context, code, true);
            }
        });
    }

    private void showProgress() {
        // Overwrites the field on each call; hideProgress dismisses whichever dialog was shown
        // last.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait), true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Every 16th follow or unfollow across all instances, e.g. clicks 16 and 32, triggers a
     * full-screen ad, but only when the context is a FeatureActivity. The action itself proceeds
     * either way.
     */
    private void incrementClickCount() {
        clickCount++;
        if (clickCount % 16 == 0 && context instanceof FeatureActivity) {
            ((FeatureActivity) context).showFullScreenAdIfEnabled();
        }
    }
}
