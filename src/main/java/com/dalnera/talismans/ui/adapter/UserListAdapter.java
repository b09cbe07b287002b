/*
 * Shows a list of users, each with a picture, names and a follow button, over a List supplied by
 * the caller that the adapter shares and edits. Each follow tap is counted, every sixteenth may
 * show an interstitial, and a follow is sent asynchronously through InstagramHttpClient behind a
 * progress dialog. On success the user leaves this list, joins the registry's current following
 * list, and the rows are redrawn. Callbacks do nothing once the hosting BaseActivity is no longer
 * alive.
 */
package com.dalnera.talismans.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.activity.FeatureActivity;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller; successful follows remove entries from it. May be null, which
     * getItemCount treats as empty.
     */
    private List<User> users;
    private Context context;


    /**
     * Only the most recent dialog is referenced, since each follow request replaces it.
     */
    private ProgressDialog progressDialog;
    /**
     * Counts follow taps made through this adapter instance; followUser uses it to space out
     * interstitials.
     */
    private int followCount;

    public UserListAdapter(Context context, List<User> users) {
        this.users = users;
        this.context = context;
    }

    public UserListAdapter.UserViewHolder createUserViewHolder(ViewGroup parentView, int viewType) {
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.listitem_custom_adapter, parentView, false);
        return new UserViewHolder(view);
    }

    /**
     * Each bind resets the action button to the follow icon and visible state, since holders are
     * recycled. The click lambdas capture the user and the position as of this bind.
     */
    public void bindUser(UserViewHolder viewHolder, final int itemPosition) {
        final User user = users.get(itemPosition);
        viewHolder.userNameText.setText(user.getUsername());
        viewHolder.fullNameText.setText(user.getFull_name());
        // Picasso uses the application context, resizes to a square of user_pic_dimen and
        // center-crops the result.
        Picasso.with(App.appContext).load(user.getProfile_pic_url()).placeholder(R.drawable.no_profile_pic).resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen), App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen)).centerCrop().into(viewHolder.userPic);
        viewHolder.userPic.setOnClickListener(view -> AppUtils.openInstagramProfile(context, user.getUsername()));
        viewHolder.actionButton.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_follow));
        viewHolder.actionButton.setVisibility(View.VISIBLE);
        viewHolder.actionButton.setOnClickListener(view -> followUser(user, itemPosition));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return users != null ? users.size() : 0;
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView userPic, actionButton;
        TextView fullNameText, userNameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            userPic = (ImageView) itemView.findViewById(R.id.iv_userpic);
            actionButton = (ImageView) itemView.findViewById(R.id.action);
            fullNameText = (TextView) itemView.findViewById(R.id.tv_fullname);
            userNameText = (TextView) itemView.findViewById(R.id.tv_username);
        }

    }

    private void followUser(User user, int itemPosition) {
        followCount++;
        // Taps 16, 32, 48 and so on try to show the ad first; both branches then send the same
        // request.
        if (followCount % 16 == 0) {
            showInterstitialIfNeeded();
            sendFollowRequest(user, itemPosition);
        } else {
            sendFollowRequest(user, itemPosition);
        }
    }

    private void sendFollowRequest(User user, int itemPosition) {
        // Indeterminate dialog, dismissed in either callback if the activity is still alive.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.following_user_msg), true);
        InstagramHttpClient.getInstance().followAsync(user.getPk(), new ResponseCallback() {
            @Override
            public void onResponse(StringResponse response) {
                if (isActivityAttached()) {
                    // The captured position is checked against the current list size before
                    // removal, so an index that is now out of range is skipped.
                    if (Lists.isValidIndex(itemPosition, users)) {
                        users.remove(itemPosition);
                    }
                    UserListRegistry.getInstance().getCurrent().getFollowing().add(user);
                    EventLogger.logCustomEvent("Followed", "Feature_Activity");
                    // Redraws every row, because a removal shifts all later positions and
                    // rebinding gives the click lambdas their new positions.
                    notifyDataSetChanged();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onStatus(int status) {
                if (isActivityAttached()) {
                    ClientUtil.showAPILimitReachedDialog(context, status, true);
                    AppUtils.showGenericError();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    private boolean isActivityAttached() {
        // Requires the adapter's context to be a BaseActivity; any other context throws
        // ClassCastException here.
        return ((BaseActivity) context).isAlive();
    }

    private void showInterstitialIfNeeded() {
        // Contexts other than FeatureActivity get no ad.
        if (context instanceof FeatureActivity) {
            ((FeatureActivity) context).showFullScreenAdIfEnabled();
        }
    }
}
