package com.dalnera.talismans.ui.ghost_followers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.R;
import com.dalnera.talismans.ui.ghost_followers.model.User;

import java.util.List;

/**
 * Lists top likers or top commenters with their counts. It reads the activity's lists directly, so
 * it shows whatever has been parsed when the view is created.
 */
public class FollowersEnggInnerFragment extends Fragment {
    @BindView(R.id.rv_account_engg)
    RecyclerView mRecyclerView;

    private FollowersEngagementActivity activity;
    private boolean isLikesList;
    private boolean isRevList;
    private List<User> users;
    private List<Integer> counts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_follower_engagement_inner, container, false);
        ButterKnife.bind(this, view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, or a missing key, it shows the likes list, not reversed.
            isLikesList = arguments.getBoolean("is_likes_list", true);
            isRevList = arguments.getBoolean("is_rev_list", false);
        } else {
            isLikesList = true;
            isRevList = false;
        }

        activity = (FollowersEngagementActivity) getActivity();
        if (isLikesList) {
            activity.getSupportActionBar().setTitle("Top Likers");
        } else {
            activity.getSupportActionBar().setTitle("Top Commentors");
        }

        setupAdapter();

        return view;
    }

    private void setupAdapter() {
        if (isLikesList) {
            // users and counts are parallel lists and must be passed to the adapter as a pair.
            users = activity.getLikers();
            counts = activity.getLikeCounts();
        } else {
            users = activity.getCommenters();
            counts = activity.getCommentCounts();
        }

        FollowerEngagementAdapter adapter = new FollowerEngagementAdapter(getContext(), isLikesList, isRevList, users, counts);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
