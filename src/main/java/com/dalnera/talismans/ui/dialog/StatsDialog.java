/*
 * Shows the signed-in account's follower, view and like totals fetched through ApiClient, or an
 * error view if the request fails. onCreate binds views via ButterKnife, then either dismisses at
 * once when no account is set or starts loadStats. The asynchronous callback switches between
 * statsView and errorView. The error view's button and btn_book_slot_2 both dismiss and call
 * openShoutoutFeature on the fragment passed to the constructor.
 */
package com.dalnera.talismans.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dalnera.talismans.R;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.model.Stats;
import com.dalnera.talismans.ui.fragment.MainFragment;
import com.squareup.picasso.Picasso;

public class StatsDialog extends Dialog {

	/**
	 * Package-private and non-final so the generated StatsDialog_ViewBinding can assign them.
	 */
	@BindView(R.id.error_view) View errorView;
	@BindView(R.id.stats_view) View statsView;
	@BindView(R.id.tv_total_followers) TextView followCount;
	@BindView(R.id.tv_total_views) TextView viewCount;
	@BindView(R.id.tv_total_likes) TextView totalLikeCount;
	@BindView(R.id.tv_total_likes_last) TextView lastPostLikeCount;
	@BindView(R.id.btn_book_slot) TextView btnBookSlot;
	@BindView(R.id.iv_profile_pic) ImageView profilePic;
	private MainFragment fragment;

	public StatsDialog(@NonNull MainFragment fragment) {
		// The fragment's activity is the dialog's context, so the fragment must be attached when
		// this is constructed.
		super(fragment.getActivity());
		this.fragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_stats);
		// Binding must follow setContentView, or the required views are not found.
		ButterKnife.bind(this);
		setCancelable(true);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Nothing to show without a signed-in account
		if (AccountsManager.getInstance().getCurrentAccount() == null) {
			dismiss();
		} else {
			loadStats();
		}
	}

	/**
	 * The result arrives later through the callback; success calls showStats, failure calls
	 * showError.
	 */
	private void loadStats() {
		ApiClient.getStats(AccountsManager.getInstance().getCurrentUserId(),
				new VolleyCallback<Stats>() {
					@Override
					public void onSuccess(Stats response) {
						showStats(response);
					}

					@Override
					public void onError(VolleyError error) {
						showError();
					}
				});
	}

	private void showStats(Stats stats) {
		followCount.setText(String.valueOf(stats.getTotal_followers_count()));
		viewCount.setText(String.valueOf(stats.getTotal_view_count()));
		totalLikeCount.setText(String.valueOf(stats.getFollow_cop_total_likes()));
		lastPostLikeCount.setText(String.valueOf(stats.getLast_slot_likes()));

		// Re-reads the current account; when its URL is null the image keeps whatever the layout
		// sets.
		String profilePicUrl = AccountsManager.getInstance().getCurrentAccount().getProfilePicUrl();
		if (profilePicUrl != null) {
			Picasso.with(getContext()).load(profilePicUrl).placeholder(R.drawable.no_profile_pic).into(profilePic);
		}

		errorView.setVisibility(View.GONE);
		statsView.setVisibility(View.VISIBLE);
	}

	private void showError() {
		errorView.setVisibility(View.VISIBLE);
		statsView.setVisibility(View.GONE);
		// The listener is attached only on the error path; after a successful load btnBookSlot has
		// no click handler from this class.
		btnBookSlot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				fragment.openShoutoutFeature();
			}
		});
	}

	/**
	 * Wired by the generated binding through a debouncing listener.
	 */
	@OnClick(R.id.btn_book_slot_2)
	void close() {
		dismiss();
		fragment.openShoutoutFeature();
	}

}
