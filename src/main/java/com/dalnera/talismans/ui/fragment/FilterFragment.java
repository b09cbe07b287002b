/*
 * Shows one filtered list of accounts in a RecyclerView, chosen from a dialog opened by the
 * options menu's filter item. onCreateView binds the views and sets a vertical linear layout
 * manager. The filter item opens the inner FilterDialog, whose buttons each build a
 * FollowUnfollowAdapter over a list from UserFilters or the current UserListRegistry entry and
 * pass it, with a title, to showList. For non-premium users any filter button instead posts a
 * GhostFollowersEvent on the app bus and finishes the hosting activity. Each adapter's FollowState
 * sets which action its rows offer.
 */
package com.dalnera.talismans.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.ui.adapter.FollowUnfollowAdapter;
import com.dalnera.talismans.ui.adapter.FollowUnfollowAdapter.FollowState;
import com.dalnera.talismans.ui.ghost_followers.event.GhostFollowersEvent;
import com.dalnera.talismans.util.UserFilters;

import java.util.ArrayList;

public class FilterFragment extends Fragment {

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.filter_info)
	TextView tvFilterInfo;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called and the filter item does
		// not appear.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filters, container, false);
		ButterKnife.bind(this, view);
		setupRecyclerView();
		return view;
	}

	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

	/**
	 * Replaces both the heading and the adapter, so each pick fully supersedes the previous list.
	 */
	private void showList(FollowUnfollowAdapter adapter, String title){
		tvFilterInfo.setText(title);
		recyclerView.setAdapter(adapter);
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_filter, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.filter:
				showFilterDialog();
				break;
		}
		// Returns true for every item, including ids not handled above, so each selection counts
		// as consumed here.
		return true;
	}

	private void showFilterDialog(){
		final Dialog dialog = new FilterDialog(getActivity());
		dialog.show();
		// Full width and content height, applied after show(), once the content is set.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Non-static inner class so it can call the fragment's showList, getString and getActivity.
	 */
	class FilterDialog extends Dialog implements View.OnClickListener {

		public FilterDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_filter_select);
			bindFilterButtons();
		}

		private void bindFilterButtons(){
			// All five filter buttons route to the one onClick below, which tells them apart by
			// id.
			findViewById(R.id.follower_no_dp).setOnClickListener(this);
			findViewById(R.id.following_no_dp).setOnClickListener(this);
			findViewById(R.id.all_followers).setOnClickListener(this);
			findViewById(R.id.all_following).setOnClickListener(this);
			findViewById(R.id.mutual_followers).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Filters are premium only; otherwise hand over to the ghost followers flow
			if (!App.getInstance().isPremium) {
				// Dismissed before the activity is finished so the dialog's window is not left
				// attached to a finishing activity.
				App.bus.post(new GhostFollowersEvent());
				dismiss();
				getActivity().finish();
				return;
			}

			// An id outside the cases leaves adapter null and the current list untouched; the
			// dialog is still dismissed.
			FollowUnfollowAdapter adapter = null;
			switch (view.getId()) {
				case R.id.follower_no_dp:
					// UNFOLLOW rows offer an unfollow action, matching the following-side lists
					// below.
					adapter = new FollowUnfollowAdapter(UserFilters.getAnonymousFollowers(), getActivity(), FollowState.UNFOLLOW);
					showList(adapter, getString(R.string.filter_follower_no_dp));
					break;
				case R.id.following_no_dp:
					adapter = new FollowUnfollowAdapter(UserFilters.getAnonymousFollowing(), getActivity(), FollowState.UNFOLLOW);
					showList(adapter, getString(R.string.filter_following_no_dp));
					break;
				case R.id.all_followers:
					// A copy: following someone drops the row, not the person from the followers list.
					adapter = new FollowUnfollowAdapter(new ArrayList<>(UserListRegistry.getInstance().getCurrent().getFollowers()), getActivity(), FollowState.FOLLOW);
					showList(adapter, getString(R.string.filter_all_followers));
					break;
				case R.id.all_following:
					// The following list is passed as is, not copied like the followers list
					// above.
					adapter = new FollowUnfollowAdapter(UserListRegistry.getInstance().getCurrent().getFollowing(), getActivity(), FollowState.UNFOLLOW);
					showList(adapter, getString(R.string.filter_all_following));
					break;
				case R.id.mutual_followers:
					// NONE: mutual followers are shown without a follow or unfollow action.
					adapter = new FollowUnfollowAdapter(UserFilters.getMutualFollowers(), getActivity(), FollowState.NONE);
					showList(adapter, getString(R.string.filter_mutual_followers));
					break;
			}
			dismiss();
		}
	}
}
