package com.dalnera.talismans.ui.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.managers.UserListRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows users from the current UserListRegistry entry. Rows come from filteredUsers, not from
 * users.
 */
public class FollowersSearchActivity extends BaseActivity {

    private List<User> users;
    private RecyclerView recyclerView;
    private UserAdapter adapter;
    private List<User> filteredUsers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        setContentView(R.layout.activity_recycler_view);

        // A null list closes the activity immediately. An empty list still opens the screen.
        users = UserListRegistry.getInstance().getCurrent().getFollowers();
        // Starts empty, and getItemCount reads only this list, so no rows appear until something
        // adds to it.
        filteredUsers = new ArrayList<>();

        if (users == null) {
            finish();
        } else {
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class UserAdapter extends RecyclerView.Adapter implements Filterable {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is cast to UserViewHolder, so this adapter supports a single view type
            // only.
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


        }

        @Override
        public int getItemCount() {
            return filteredUsers.size();
        }

        @Override
        public Filter getFilter() {

            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
            return filter;
        }

        /**
         * Looks up the row's child views once per holder, so binding a recycled row does not
         * repeat findViewById.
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
