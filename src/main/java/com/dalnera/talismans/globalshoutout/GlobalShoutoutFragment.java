/*
 * Shows the shoutout slots in a three-column grid whose first cell is a booking tile, and runs the
 * booking flow from that tile. setupViews asks the shared GlobalShoutoutStore for slots and builds
 * the adapter once they arrive; every later cell shows the slot at its position minus one. Tapping
 * the tile runs bookSlot. It refuses when the current user already owns a listed slot, otherwise
 * asks the server whether slots are free, then shows a days picker. The chosen count is posted on
 * the app bus as a BookSlotRequest before the activity finishes. The adapter reads and updates
 * each Slot's following flag, and follow taps are handed to the store.
 */
package com.dalnera.talismans.globalshoutout;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Network;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GlobalShoutoutFragment extends Fragment
{
    /**
     * Both views are filled in by ButterKnife in onCreateView and are null before that.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.gs_cta)
    TextView mCta;

    /**
     * Stays null until the first slot load succeeds.
     */
    private GlobalShoutoutAdapter adapter;

    /**
     * Result of the booking pre-check. The message passed to onError is shown to the user as is
     * while the screen is there, and is also logged.
     */
    interface BookingCallback
    {
        void onSuccess();
        void onError(String msg);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this the fragment's menu items are never created or offered.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_global_shoutout, container, false);
        // Binding must come before setupViews, which uses mRecyclerView and mCta.
        ButterKnife.bind(this, v);

        setupViews();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_global_shoutout, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item, handled here or not, still returns the superclass result.
        switch (item.getItemId()) {
            case R.id.follow_all:
                GlobalShoutoutStore.getInstance().startShoutouts(getContext());
                AppUtils.showMessage(getContext(), "30 slots will be followed.");
                break;

            case R.id.info:
                new GlobalShoutoutDialog(getActivity(), getString(R.string.gs_info_text)).show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViews()
    {
        // The grid has three columns. With the tile first, slots fill the rest of the first row
        // and the rows below.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the bottom gap is set, so items have no top or side offsets.
                outRect.bottom = getActivity().getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
            }
        });

        // A new adapter is built on each success. On error the grid keeps whatever adapter it had,
        // which is none on a first load.
        GlobalShoutoutStore.getInstance().loadSlots(false, new VolleyCallback<ArrayList<Slot>>() {
            @Override
            public void onSuccess(ArrayList<Slot> result)
            {
                // The adapter keeps the very list the store delivered, not a copy made here.
                adapter = new GlobalShoutoutAdapter(result);
                mRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error)
            {
                AppUtils.showGenericError();
            }
        });

        // The call-to-action stays hidden even though it is wired to bookSlot. Booking is reached
        // through the first grid cell.
        mCta.setVisibility(View.GONE);
        mCta.setOnClickListener(e -> bookSlot());
    }

    private void bookSlot()
    {
        // The progress dialog stays up until a callback fires. Both branches dismiss it before
        // showing anything else, and show nothing once the screen is gone.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Please wait", true);
        bookSlotIfAllowed(new BookingCallback() {
            @Override
            public void onSuccess()
            {
                AppUtils.dismissSafely(progressDialog);
                if (isAdded()) {
                    // showDaysDialog needs getActivity, which is null once the fragment is
                    // detached.
                    showDaysDialog();
                }
            }

            @Override
            public void onError(String reason)
            {
                AppUtils.dismissSafely(progressDialog);
                if (isAdded()) {
                    AppUtils.showMessage(getActivity(), reason);
                }
                // The failure is logged even when the screen is already gone.
                EventLogger.logEventWithRootStatus("Cannot Book Slot", "reason", reason);
            }
        });
    }

    private void showDaysDialog()
    {
        new MaterialDialog.Builder(getActivity())
                .title("Select number of days")
                .items("1 day", "3 days", "7 days")
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        // Maps the picked row to a day count: row 0 gives 1, row 1 gives 3, and
                        // any other row, e.g. 2, gives 7.
                        int days = (which == 0 ? 1 : (which == 1 ? 3 : 7));
                        // The fragment books nothing itself. It only posts the days count on the
                        // bus, closes its activity, and returns true so the choice is accepted.
                        App.bus.post(new BookSlotRequest(days));
                        getActivity().finish();
                        return true;
                    }
                })
                .positiveText("Ok")
                .show();
    }

    private void bookSlotIfAllowed(BookingCallback callback)
    {
        // This check uses only the locally cached slot list, so no server call is made when it
        // fails.
        if (hasOwnSlotBooked()) {
            callback.onError("You cannot book more than 1 slot at one time.");
        }
        else {
            requestBooking(callback);
        }
    }

    private void requestBooking(BookingCallback callback)
    {
        ApiClient.checkAvailability(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result)
            {
                String status = result.optString("Status");
                // optString returns an empty string for a missing key, so a reply without Status
                // falls into the no-slots branch. The match ignores case: "success" passes, any
                // other value fails.
                if (status != null && status.equalsIgnoreCase("Success")) {
                    callback.onSuccess();
                }
                else {
                    callback.onError("No empty slots available. Please try again tomorrow.");
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // A failed request does not block the booking
                callback.onSuccess();
            }
        });
    }

    private boolean hasOwnSlotBooked()
    {
        // A null or empty list from the store counts as having no own slot.
        ArrayList<Slot> slots = GlobalShoutoutStore.getInstance().getSlots();
        if (slots != null && !slots.isEmpty()) {
            int count = 0;
            for (Slot slot : slots) {
                // Owner is matched by user id, not slot id. A single match is enough to return
                // true.
                if (slot.getUserId() == AccountsManager.getInstance().getCurrentUserId()) {
                    count++;
                }
            }

            if (count >= 1) {
                return true;
            }
        }
        return false;
    }

    class GlobalShoutoutAdapter extends RecyclerView.Adapter<GlobalShoutoutAdapter.ViewHolder>
    {
        /**
         * The first adapter position is the booking tile, so this list is indexed from position 1
         * onward.
         */
        private List<Slot> slots;

        public GlobalShoutoutAdapter(List<Slot> slots)
        {
            this.slots = slots;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_global_shoutout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            // Clears the image left over from the slot this recycled holder showed before.
            holder.imageView.setImageDrawable(null);
            // The first cell is the tile for booking an own slot
            if (position == 0) {
                // A picture still loading for the slot this holder showed before would replace the icon.
                Picasso.with(App.appContext).cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.add));
                // Each branch sets the label text, visibility, line count and both button and
                // stats visibility explicitly, because a recycled holder keeps whatever the other
                // branch set.
                holder.username.setText(R.string.gs_get_more_followers);
                holder.username.setVisibility(View.VISIBLE);
                holder.username.setMaxLines(3);
                holder.btnFollow.setVisibility(View.GONE);
                holder.statsView.setVisibility(View.GONE);
            }
            else {
                holder.btnFollow.setVisibility(View.VISIBLE);
                holder.statsView.setVisibility(View.VISIBLE);

                holder.username.setMaxLines(1);

                // The tile shifts the slots by one: with 5 slots there are 6 cells, and position 3
                // shows slots.get(2).
                final Slot slot = slots.get(position - 1);
                // The picture is resized to the same dimension on both sides, then center-cropped,
                // so it is square. The placeholder shows while it loads.
                Picasso.with(App.appContext)
                        .load(slot.getProfilePicUrl())
                        .placeholder(R.drawable.no_profile_pic)
                        .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_shoutout_dimen), App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_shoutout_dimen))
                        .centerCrop()
                        .into(holder.imageView);

                // A null or empty username hides the label instead of showing blank text.
                if (TextUtils.isEmpty(slot.getUsername())) {
                    holder.username.setVisibility(View.GONE);
                }
                else {
                    holder.username.setText(slot.getUsername());
                    holder.username.setVisibility(View.VISIBLE);
                }

                // The User object is built only so the registry can be asked whether it is being
                // followed.
                final User user = new User(slot.getFullname(), slot.getUserId(), slot.getProfilePicUrl(), slot.getUsername());

                // The owner check comes first, so the user's own slot always reads "you", whatever
                // its following flag is.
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

                holder.followCount.setText(String.valueOf(slot.getFollowCount()));
                holder.viewCount.setText(String.valueOf(slot.getViewCount()));

                holder.statsView.setOnClickListener(e -> {
                    // The two counts are placed into the message as plain numbers through %s.
                    AppUtils.showTitledMessage(getActivity(), "Slot Stats", String.format("%s people have followed this user via Unfollowers for Instagram.\n\n%s people have viewed this user's profile via Unfollowers for Instagram.", slot.getFollowCount(), slot.getViewCount()));
                });

                // Offline taps and taps on an own slot do nothing and show no message. Online, the
                // label switches to following before followSlot is called.
                holder.btnFollow.setOnClickListener(e -> {
                    if (Network.isOnline() && !UserListRegistry.getInstance().getCurrent().isOwner(slot.getUserId())) {
                        slot.setFollowing(true);
                        holder.btnFollow.setText(R.string.following);
                        // The source tag passed here differs from the one the row grid in
                        // ViewHolderGlobalShoutout passes.
                        GlobalShoutoutStore.getInstance().followSlot(slot, getActivity(), "Global_Shoutout_inner");
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // One extra cell for the booking tile. A null list still yields the tile alone.
            return slots != null ? slots.size() + 1 : 1;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            @BindView(R.id.profile_pic) ImageView imageView;
            @BindView(R.id.username) TextView username;
            @BindView(R.id.btn_follow) TextView btnFollow;
            @BindView(R.id.ll_slot_stats) View statsView;
            @BindView(R.id.tv_follow_count) TextView followCount;
            @BindView(R.id.tv_view_count) TextView viewCount;

            public ViewHolder(View view)
            {
                super(view);
                ButterKnife.bind(this, view);
                // The whole cell is clickable, not only the follow button.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                // Position 0 is the booking tile; any other position maps back to slot index
                // position minus one, matching onBindViewHolder.
                if (getAdapterPosition() == 0) {
                    bookSlot();
                }
                else {
                    GlobalShoutoutStore.getInstance().viewSlot(getContext(), getAdapterPosition() - 1);
                }
            }
        }
    }
}
