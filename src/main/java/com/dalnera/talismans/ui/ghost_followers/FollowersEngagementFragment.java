package com.dalnera.talismans.ui.ghost_followers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnera.talismans.R;

/**
 * Menu of engagement screens. Each button replaces fragment_holder and adds to the back stack, so
 * Back returns here, then an interstitial may be shown.
 */
public class FollowersEngagementFragment extends Fragment {
    private FollowersEngagementActivity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_follower_engagement, container, false);
        ButterKnife.bind(this, view);
        // The cast fails under any other host activity. Data, title and ads all come from
        // FollowersEngagementActivity.
        activity = (FollowersEngagementActivity) getActivity();
        activity.getSupportActionBar().setTitle("Followers Engagement");
        return view;
    }

    @OnClick(R.id.most_likes)
    void openMostLikesFragment() {
        // No arguments are set, so the inner fragment uses its defaults: the likes list, not
        // reversed.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, new FollowersEnggInnerFragment())
                .addToBackStack(null).commit();
        activity.showInterstitialIfNeeded();
    }

    @OnClick(R.id.most_comments)
    void openMostCommentsFragment() {
        Fragment fragment = new FollowersEnggInnerFragment();
        Bundle args = new Bundle();
        // false selects commenters and commentCounts. is_rev_list is only passed on to the
        // adapter.
        args.putBoolean("is_likes_list", false);
        args.putBoolean("is_rev_list", false);
        fragment.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment)
                .addToBackStack(null).commit();
        activity.showInterstitialIfNeeded();
    }

    @OnClick(R.id.ghost_followers)
    void openGhostFollowersFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, new GhostFollowersFragment())
                .addToBackStack(null).commit();
        activity.showInterstitialIfNeeded();
    }

    @OnClick(R.id.speechless_likers)
    void openSpeechlessLikers() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, new SpeechlessLikersFragment())
                .addToBackStack(null).commit();
        activity.showInterstitialIfNeeded();
    }

    @OnClick(R.id.heartless_commenters)
    void openHeartlessCommentors() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_holder, new HeartlessCommentersFragment())
                .addToBackStack(null).commit();
        activity.showInterstitialIfNeeded();
    }
}
