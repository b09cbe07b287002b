/*
 * Backs one row of a list that embeds a small grid of shoutout slots with a trailing own-profile
 * tile. The grid appears only after refresh runs. refresh records the row position, shows the
 * progress bar and asks the shared GlobalShoutoutStore to load slots. On success it builds a fresh
 * GSAdapter over slots picked from the store. Taps on the row and on any grid cell all go to the
 * same ItemClickCallback with a row position. Follow taps set the Slot's following flag, call the
 * store and then redraw the grid.
 */
package com.dalnera.talismans.globalshoutout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.ItemClickCallback;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.Network;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ViewHolderGlobalShoutout extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @BindView(R.id.gs_recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.pBar) ProgressBar progressBar;

    private Context context;
    /**
     * Bound to the main looper so the redraw after a follow tap runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final ItemClickCallback listener;
    /**
     * Set by refresh and 0 until it first runs. Every inner cell reports this value instead of its
     * own position.
     */
    private int rowPosition;

    public ViewHolderGlobalShoutout(View itemView, ItemClickCallback listener)
    {
        super(itemView);

        // Kept for the layout manager, the tile drawable and the followSlot call.
        context = itemView.getContext();
        this.listener = listener;

        itemView.setOnClickListener(this);

        ButterKnife.bind(this, itemView);
    }

    public void refresh()
    {
        // Captured at call time. If the row moves afterwards, inner cell taps still report this
        // earlier position.
        rowPosition = getAdapterPosition();

        progressBar.setVisibility(View.VISIBLE);
        GlobalShoutoutStore.getInstance().loadSlots(false, new VolleyCallback<ArrayList<Slot>>() {
            @Override
            public void onSuccess(ArrayList<Slot> result)
            {
                progressBar.setVisibility(View.GONE);
                // Each success replaces the layout manager and adapter, so the grid shows a new
                // pick of slots.
                setupGrid();
            }

            @Override
            public void onError(VolleyError error)
            {
                // On failure the grid keeps its previous adapter, or stays empty if none was set
                // yet.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setupGrid()
    {
        GSAdapter adapter = new GSAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        // Row taps report the row's current adapter position, which can differ from rowPosition.
        listener.onItemClick(getAdapterPosition());
    }

    class GSAdapter extends RecyclerView.Adapter<GSAdapter.ViewHolder>
    {
        private ArrayList<Slot> slots;

        public GSAdapter()
        {
            // Asks the store for 5 slots once. The list stays fixed for this adapter's lifetime
            // and changes only when refresh builds a new adapter.
            slots = GlobalShoutoutStore.getInstance().pickRandomSlots(5, false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inner_main_global_shoutout_user_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            holder.imageView.setImageDrawable(null);
            // The last cell points to the user's own profile
            if (position == getItemCount() - 1) {
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.add));
                holder.username.setText(R.string.see_your_profile_here);
                // Line count and button visibility are set in both branches because recycled
                // holders keep the other branch's settings.
                holder.username.setMaxLines(3);
                holder.btnFollow.setVisibility(View.GONE);
            }
            else {
                holder.btnFollow.setVisibility(View.VISIBLE);
                holder.username.setMaxLines(1);

                // No offset is needed here because the tile comes after the slots.
                final Slot slot = slots.get(position);
                Picasso.with(App.appContext)
                        .load(slot.getProfilePicUrl())
                        .placeholder(R.drawable.no_profile_pic)
                        .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_shoutout_outer_dimen), App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_shoutout_outer_dimen))
                        .centerCrop()
                        .into(holder.imageView);

                if (TextUtils.isEmpty(slot.getUsername())) {
                    holder.username.setVisibility(View.GONE);
                }
                else {
                    holder.username.setText(slot.getUsername());
                    holder.username.setVisibility(View.VISIBLE);
                }

                final User user = new User(slot.getFullname(), slot.getUserId(), slot.getProfilePicUrl(), slot.getUsername());

                // The owner check comes first, so the user's own slot reads "you" regardless of
                // its flag.
                if (UserListRegistry.getInstance().getCurrent().isOwner(slot.getUserId())) {
                    holder.btnFollow.setText(R.string.you);
                }
                else if (slot.isFollowing() || UserListRegistry.getInstance().getCurrent().isFollowing(user)) {
                    slot.setFollowing(true);
                    holder.btnFollow.setText(R.string.following);
                }
                else {
                    slot.setFollowing(false);
                    holder.btnFollow.setText(R.string.follow);
                }

                holder.btnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Already-followed slots and the user's own slot ignore taps silently.
                        if (slot.isFollowing() || UserListRegistry.getInstance().getCurrent().isOwner(slot.getUserId())) {
                            return;
                        }

                        // Offline taps do nothing and show no message.
                        if (Network.isOnline()) {
                            slot.setFollowing(true);
                            holder.btnFollow.setText(R.string.following);
                            GlobalShoutoutStore.getInstance().followSlot(slot, context, "Global_Shoutout_outer");
                            // Posting the redraw lets it run after the current click is handled.
                            // It then rebinds every cell, so labels are recomputed from the
                            // updated flags.
                            handler.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // Adds one cell for the own-profile tile. A null list yields the tile alone.
            return slots != null ? slots.size() + 1 : 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            @BindView(R.id.profile_pic) ImageView imageView;
            @BindView(R.id.username) TextView username;
            @BindView(R.id.btn_follow) TextView btnFollow;

            public ViewHolder(View view)
            {
                super(view);
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                // Any cell, including the tile, reports the outer row's position captured by
                // refresh.
                listener.onItemClick(rowPosition);
            }
        }
    }
}
