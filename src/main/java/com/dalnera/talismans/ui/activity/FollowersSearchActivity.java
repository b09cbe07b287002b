/*
 * Lists the current followers and narrows them as the user types. users holds the full list from
 * UserListRegistry, while filteredUsers is what the adapter shows and is replaced as a whole by
 * each filter result. Typing runs the adapter's Filter, which matches on username or full name and
 * then refreshes the RecyclerView. Each row shows the names and a picture that opens the user's
 * profile.
 */
package com.dalnera.talismans.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FollowersSearchActivity extends BaseActivity {

    private List<User> users;
    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private List<User> filteredUsers;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        users = UserListRegistry.getInstance().getCurrent().getFollowers();
        // getItemCount reads only this list, so it starts with every follower until a search
        // replaces it.
        filteredUsers = new ArrayList<>();

        // Without a follower list the screen closes at once; setupRecyclerView is skipped, so no
        // adapter or text listener is created.
        if (users == null) {
            finish();
        } else {
            filteredUsers.addAll(users);
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
        // Each change of the typed text filters the followers again.
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter does the matching off the main thread and delivers the result back on it.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public class UserAdapter extends RecyclerView.Adapter implements Filterable {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUserViewHolder((UserViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createUserViewHolder(parent, viewType);
        }

        public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_custom_adapter, parent, false);
            return new UserViewHolder(v);
        }

        public void bindUserViewHolder(final UserViewHolder holder, int position){
            // Reads filteredUsers rather than users, so positions follow the last published filter
            // result.
            final User user = filteredUsers.get(position);
            holder.usernameText.setText(user.getUsername());
            holder.fullNameText.setText(user.getFull_name());
            // Picasso shows the placeholder while loading, then resizes the picture to
            // user_pic_dimen on both sides with a centre crop.
            Picasso.with(App.appContext).load(user.getProfile_pic_url()).placeholder(R.drawable.no_profile_pic).resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen), App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen)).centerCrop().into(holder.profilePic);
            // The listener is set again on every bind, so a recycled row opens the profile of the
            // user it now shows.
            holder.profilePic.setOnClickListener(view -> AppUtils.openInstagramProfile(FollowersSearchActivity.this, user.getUsername()));
            // The shared row layout has an action button that this search screen hides.
            holder.actionButton.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return filteredUsers.size();
        }

        @Override
        public Filter getFilter() {

            // A new Filter is created on each getFilter call, which means on every text change.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the filter's worker thread: followers whose username or full name
                    // contains the typed text, ignoring case.
                    String query = constraint.toString().toLowerCase();
                    List<User> matches = new ArrayList<>();
                    // For example, the query an matches username dan or full name Ann Lee. A user
                    // with a null full name can match by username only, and an empty query matches
                    // every follower.
                    for (User user : users) {
                        if (user.getUsername().toLowerCase().contains(query)
                                || (user.getFull_name() != null && user.getFull_name().toLowerCase().contains(query))) {
                            matches.add(user);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps the list reference rather than its contents, so the list built in
                    // onCreate is dropped after the first search.
                    filteredUsers = (List<User>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the four row views, looked up once for each inflated row.
         */
        class UserViewHolder extends RecyclerView.ViewHolder {
            ImageView profilePic;
            ImageView actionButton;
            TextView fullNameText;
            TextView usernameText;

            public UserViewHolder(View itemView) {
                super(itemView);
                profilePic = (ImageView) itemView.findViewById(R.id.iv_userpic);
                actionButton = (ImageView) itemView.findViewById(R.id.action);
                fullNameText = (TextView) itemView.findViewById(R.id.tv_fullname);
                usernameText = (TextView) itemView.findViewById(R.id.tv_username);
            }
        }
    }
}
