/*
 * Shows, as a RecyclerView list, the users who liked posts but never commented. onCreateView binds
 * the views, sets the action bar title and starts loadLikers. An AsyncTask builds the likers field
 * in the background from the activity's liker and commenter lists. setupRecyclerView then installs
 * the adapter on the main thread. The adapter and its view holders read the likers field, and
 * tapping a row opens that user's Instagram profile.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.ui.ghost_followers.model.User;
import com.dalnera.talismans.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SpeechlessLikersFragment extends Fragment {

    @BindView(R.id.rv_account_engg)
    RecyclerView mRecyclerView;

    private List<User> likers;
    private FollowersEngagementActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follower_engagement_inner, container, false);
        ButterKnife.bind(this, view);

        // The host must be a FollowersEngagementActivity, or this cast throws ClassCastException.
        activity = (FollowersEngagementActivity) getActivity();
        activity.getSupportActionBar().setTitle("Speechless Likers");

        loadLikers();

        return view;
    }

    private void loadLikers() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<User> likerList = activity.getLikers();
                List<User> commenterList = activity.getCommenters();

                // A fresh list is built on every load, so the adapter sees only the result of the
                // latest run.
                likers = new ArrayList<>();

                // likers who never commented
                for (User liker : likerList) {
                    // contains uses User.equals and scans the whole commenter list for each liker.
                    // For example, likers [A, B, C] and commenters [B] give [A, C].
                    if (!commenterList.contains(liker)) {
                        likers.add(liker);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the main thread, so the RecyclerView is set up only after
                // the filtered list is ready.
                setupRecyclerView();
            }
        }.execute();
    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new Adapter());
    }

    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_engagement_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            User user = likers.get(position);

            Picasso.with(App.appContext).load(user.getProfile_picture()).placeholder(R.drawable.no_profile_pic).into(holder.userpic);

            holder.username.setText(user.getUsername());
            // Both count views are hidden because these rows show no number.
            holder.count.setVisibility(View.GONE);
            holder.countImg.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while likers is still null, before the background task has set it.
            return likers != null ? likers.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.iv_userpic)
            ImageView userpic;

            @BindView(R.id.tv_username)
            TextView username;

            @BindView(R.id.count)
            TextView count;

            @BindView(R.id.count_img)
            ImageView countImg;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current position in the adapter, which is
                // used to find the tapped user.
                AppUtils.openInstagramProfile(getActivity(), likers.get(getAdapterPosition()).getUsername());
            }
        }
    }
}
