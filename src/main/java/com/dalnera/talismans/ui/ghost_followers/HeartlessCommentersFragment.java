/*
 * Builds the list on a background thread from the activity's likers and commenters. onPostExecute
 * then attaches a LinearLayoutManager and a new Adapter to the bound RecyclerView. The filtered
 * result is kept in the commenters field, which the adapter reads for its count, its rows and tap
 * handling. Once built, the list does not change.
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
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.ui.ghost_followers.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists users from the activity's commenters list who are missing from its likers list. Rows
 * only display the user and open the profile on tap.
 */
public class HeartlessCommentersFragment extends Fragment {

    /**
     * Filled by ButterKnife.bind in onCreateView, before loadCommenters later configures it.
     */
    @BindView(R.id.rv_account_engg)
    RecyclerView mRecyclerView;

    /**
     * The filtered list. It is null until the background task assigns a new list, which happens at
     * the start of filling on each load.
     */
    private List<User> commenters;

    private FollowersEngagementActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follower_engagement_inner, container, false);
        ButterKnife.bind(this, view);

        // The cast throws ClassCastException unless the host is a FollowersEngagementActivity,
        // which supplies both lists.
        activity = (FollowersEngagementActivity) getActivity();
        activity.getSupportActionBar().setTitle("Heartless Commentors");
        // The views must already be bound here, because the task's completion step configures
        // mRecyclerView.
        loadCommenters();
        return view;
    }

    private void loadCommenters() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return buildCommenters(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadFinished(aVoid);
            }

            protected Void buildCommenters(Void... params) {
                List<User> likerList = activity.getLikers();
                List<User> commenterList = activity.getCommenters();
                // A new list on each run, so the result starts empty.
                commenters = new ArrayList<>();

                // Keeps the order of the commenters list. For example, commenters {a,b,c} and
                // likers {b} give {a,c}. Relies on User.equals.
                for (User commenter : commenterList) {
                    if (!likerList.contains(commenter)) commenters.add(commenter);
                }
                return null;
            }

            protected void onLoadFinished(Void params) {
                super.onPostExecute(params);
                // Runs on the main thread once the list is complete, so the adapter is created
                // only after commenters is filled.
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
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindRow(holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.follower_engagement_list_item, parent, false);
            return new ViewHolder(v);
        }

        public void bindRow(ViewHolder holder, int position) {
            User user = commenters.get(position);
            // Image requests use the application context, not the activity.
            Picasso.with(App.appContext)
                    .load(user.getProfile_picture())
                    .placeholder(R.drawable.no_profile_pic)
                    .into(holder.userpic);
            holder.username.setText(user.getUsername());
            // The count text and icon in this row layout are hidden, because this list shows users
            // only.
            holder.count.setVisibility(View.GONE);
            holder.countImg.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while commenters is still null.
            return commenters != null ? commenters.size() : 0;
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

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The user is read by the holder's adapter position at tap time.
                AppUtils.openInstagramProfile(getActivity(), commenters.get(getAdapterPosition()).getUsername());
            }

        }

    }

}
