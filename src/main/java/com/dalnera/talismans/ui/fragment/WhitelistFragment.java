/*
 * Lists the users on the current account's whitelist and lets each one be removed with a tap.
 * onCreateView binds the views, takes the whitelist store and calls loadWhitelist, which reads the
 * list on a background task. updateViews then runs on the main thread, shows either the list or
 * the empty-state text, and installs a new adapter. The adapter reads the shared whitelistUsers
 * field; a removal first deletes the user from the store, and it changes the in-memory list and
 * redraws only when the store reports success.
 */
package com.dalnera.talismans.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.database.WhitelistStore;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WhitelistFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.no_whitelist_text)
    TextView mAddWhitelistTxt;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private List<User> whitelistUsers;
    private WhitelistStore whitelistRepository;

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            AppUtils.showToast(getActivity(), query);
            if (!searchView.isIconified()) {
                searchView.setIconified(true);
            }
            searchMenuItem.collapseActionView();
            return false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment receive onCreateOptionsMenu calls.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_whitelist, container, false);
        ButterKnife.bind(this, view);
        whitelistRepository = UserDatabase.asWhitelistStore();

        loadWhitelist();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void loadWhitelist() {
        // The database read runs off the main thread; whitelistUsers is written there and read by
        // updateViews after the post.
        Tasks.runAsync(() -> {
            whitelistUsers = whitelistRepository.getWhitelist(AccountsManager.getInstance().getCurrentUserId());
            // The post back to the main thread is needed because updateViews touches views.
            Tasks.runOnMain(() -> updateViews());
        }, false);
    }

    private void updateViews() {
        // A null result counts as empty. A new adapter is set each time, even for an empty list,
        // so the adapter always reflects the current whitelistUsers.
        if (whitelistUsers == null || whitelistUsers.isEmpty()) {
            mAddWhitelistTxt.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mAddWhitelistTxt.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(new WhitelistAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    class WhitelistAdapter extends RecyclerView.Adapter<WhitelistAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_custom_adapter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(final ViewHolder holder, final int position) {
            // The position indexes whitelistUsers directly, so the list must stay in step with
            // what the adapter was last told through notifyDataSetChanged.
            final User user = whitelistUsers.get(position);

            // A missing or empty full name clears the text, so a recycled holder does not keep
            // showing the previous user's name.
            if (!TextUtils.isEmpty(user.getFull_name()))
                holder.fullname.setText(user.getFull_name());
            else
                holder.fullname.setText("");
            holder.username.setText(user.getUsername());

            // Picasso shows the placeholder until the picture loads, and cancels an earlier
            // request on a reused image view.
            Picasso.with(getActivity()).load(user.getProfile_pic_url()).placeholder(R.drawable.no_profile_pic).into(holder.userpic);

            holder.action.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cross_grey));
            int padding = getActivity().getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
            holder.action.setPadding(padding, padding, padding, padding);
            holder.action.setOnClickListener(view -> {
                // The listener captures the user object, not the position, so it stays correct
                // after earlier rows have been removed; the row disappears only when the store
                // reports that removal succeeded.
                if (UserDatabase.asWhitelistStore().removeFromWhitelist(AccountsManager.getInstance().getCurrentUserId(), user)) {
                    whitelistUsers.remove(user);
                    notifyDataSetChanged();
                }
            });

            holder.userpic.setOnClickListener(view -> AppUtils.openInstagramProfile(getContext(), user.getUsername()));
        }

        @Override
        public int getItemCount() {
            // The list is null until loadWhitelist finishes, which gives an empty list.
            return whitelistUsers != null ? whitelistUsers.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_userpic)
            ImageView userpic;
            @BindView(R.id.tv_username)
            TextView username;
            @BindView(R.id.tv_fullname)
            TextView fullname;
            @BindView(R.id.action)
            ImageView action;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the four row views through the matching _ViewBinding class.
                ButterKnife.bind(this, itemView);
            }
        }

    }
}
