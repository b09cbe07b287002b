/*
 * Shows the current account's own feed as a two-column image grid and lets the user pick one post.
 * onCreateView binds views and starts loadFeed, which fetches the feed on a background task and
 * passes it back on the main thread to showFeed. The adapter reads the stored userFeed directly.
 * Tapping a cell finishes the host activity and posts the chosen Item on the app bus as a
 * MediaItemEvent.
 */
package com.dalnera.talismans.mediaslots;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.pojo.Item;
import com.dalnera.talismans.client.pojo.UserFeedResponse;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;
import com.squareup.picasso.Picasso;

public class SelectMediaFragment extends Fragment {
  @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

  private UserFeedResponse userFeed;

  @Nullable @Override public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_select_media, container, false);
    ButterKnife.bind(this, view);

    getActivity().setTitle("Select a post");
    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

    loadFeed();

    return view;
  }

  private void loadFeed() {
    final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Please wait.");
    // Cancelling only hides the dialog; the background fetch still runs to its end and its result
    // is still delivered.
    dialog.setCancelable(true);

    Tasks.runAsync(() -> {
      MyAccount account = AccountsManager.getInstance().getCurrentAccount();
      // With no current account, no request is made and the null feed takes the error path.
      UserFeedResponse feed = account != null ? InstagramHttpClient.getInstance().getUserFeed(account.getUserId(), account.getUsername(), null) : null;
      Tasks.runOnMain(() -> {
        AppUtils.dismissSafely(dialog);
        // The error is shown even if the fragment has gone, but a feed is shown only while the
        // fragment is added, because showFeed touches its views.
        if (feed == null)
          AppUtils.showGenericError();
        else if (isAdded())
          showFeed(feed);
      });
    }, true);
  }

  private void showFeed(UserFeedResponse feed) {
    // userFeed must be set before the adapter is attached, because every adapter method reads it.
    this.userFeed = feed;
    mRecyclerView.setAdapter(new SelectMediaAdapter());
  }

  class SelectMediaAdapter extends RecyclerView.Adapter<SelectMediaAdapter.ViewHolder> {
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false));
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position) {
      Item item = userFeed.getItems().get(position);
      Picasso.with(App.appContext).load(item.getImageUrl()).placeholder(R.drawable.placeholder).into(holder.imageView);
    }

    @Override public int getItemCount() {
      // A null item list counts as empty, so the grid shows no cells.
      return userFeed.getItems() != null ? userFeed.getItems().size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      @BindView(R.id.iv_image) ImageView imageView;

      public ViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        view.setOnClickListener(this);
      }

      @Override public void onClick(View view) {
        // Listeners get the tapped Item after the host activity has been asked to finish.
        getActivity().finish();
        Item item = userFeed.getItems().get(getAdapterPosition());
        App.bus.post(new MediaItemEvent(item));
      }
    }
  }
}
