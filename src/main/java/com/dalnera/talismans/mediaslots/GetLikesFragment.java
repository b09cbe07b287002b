/*
 * Shows a list screen of media slots: a fixed row for adding one's own slot, a trending row for
 * the slot with the most likes, then one row per loaded slot. onCreateView binds the views and
 * starts loadSlots, whose callback stores the list and installs a fresh adapter. The adapter maps
 * positions to three row kinds and shifts list indexes by two to skip the fixed rows. Like taps
 * mark the slot liked, report it to MediaSlotManager and rebind both rows that can show it. The
 * add row first checks that the account is not private, then asks for a day count and opens
 * SelectMediaFragment.
 */
package com.dalnera.talismans.mediaslots;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.callbacks.UserCallback;
import com.dalnera.talismans.managers.UserListRegistry;
import com.dalnera.talismans.model.FullUser;
import com.dalnera.talismans.ui.ghost_followers.AppLog;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GetLikesFragment extends Fragment {

    private static final String LOG_TAG = GetLikesFragment.class.getSimpleName();

    /**
     * Assigned by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Null until the first successful load. The adapter reads this field directly, so row counts
     * and indexes follow whatever list was last stored here.
     */
    private List<MediaSlot> mediaSlots;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_slots, container, false);
        ButterKnife.bind(this, view);

        getActivity().setTitle(getString(R.string.top_posts));

        // Loading starts on every view creation without forcing. The recycler view has no adapter
        // until the load callback installs one.
        loadSlots(false);
        return view;
    }

    /**
     * force is passed unchanged to MediaSlotManager.loadSlots; this fragment only ever calls this
     * method with false.
     */
    private void loadSlots(boolean force) {
        // Blocks the screen until the slot request answers. Both callbacks dismiss the dialog,
        // then check isAdded() because the fragment may be detached by the time they run.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Please wait");
        MediaSlotManager.getInstance().loadSlots(force, new MediaSlotManager.MediaSlotCallback() {
            @Override
            public void onLoaded(List<MediaSlot> slots) {
                AppUtils.dismissSafely(dialog);
                if (!isAdded())
                    return;

                // The list is replaced, not merged, and a new adapter is then built over it.
                mediaSlots = slots;
                setupRecyclerView();
            }

            @Override
            public void onError() {
                AppUtils.dismissSafely(dialog);
                if (!isAdded())
                    return;
                AppUtils.showGenericError();
            }
        });

    }

    private void setupRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is set on every call, so each load redraws the whole list from position 0.
        mRecyclerView.setAdapter(new GetLikesAdapter());
    }

    /**
     * Called from the day picker with 1, 3 or 7. The day count is stored in MediaSlotStore before
     * SelectMediaFragment replaces this screen, and addToBackStack lets back return to this list.
     */
    void onDaysChosen(int days) {
        MediaSlotStore.setSlotDays(days);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SelectMediaFragment())
                .addToBackStack(null)
                .commit();
    }


    /**
     * Row layout: position 0 is the add-slot row and position 1 is the trending row. Each position
     * p from 2 on shows mediaSlots.get(p - 2).
     */
    class GetLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * View types are 2 for the add row, 3 for trending and 1 for every slot row. For example,
         * position 4 gives type 1 and shows list index 2.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 2;
            } else if (position == 1) {
                return 3;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 2, and any other value, falls through to the add-slot layout.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_media_slot, parent, false);
                holder = new ViewHolderSlot(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_trending_media_slot, parent, false);
                holder = new ViewHolderTrendingSlot(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_media_slot, parent, false);
                holder = new AddSlotViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Type 2 needs no binding here, since its holder has no data views and handles its own
            // clicks.
            if (getItemViewType(position) == 1) {
                ViewHolderSlot slotHolder = (ViewHolderSlot) holder;
                // The offset of two skips the fixed rows, so position 2 shows the first slot.
                MediaSlot slot = mediaSlots.get(position - 2);

                Picasso.with(App.appContext)
                        .load(slot.getMedia_url())
                        .placeholder(R.drawable.placeholder)
                        .into(slotHolder.mediaImg);

                Picasso.with(App.appContext)
                        .load(slot.getProfile_pic_url())
                        .placeholder(R.drawable.no_profile_pic)
                        .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_media_slot_dimen),
                                App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_media_slot_dimen))
                        .centerCrop()
                        .into(slotHolder.userpic);

                slotHolder.username.setText(slot.getUser_name());
                // Counts of 0 and 1 use the singular wording; larger counts use the plural.
                if (slot.getLikes_via_follow_cop() <= 1)
                    slotHolder.likeCountText.setText(slot.getLikes_via_follow_cop() + " like via Unfollowers for Instagram");
                else
                    slotHolder.likeCountText.setText(slot.getLikes_via_follow_cop() + " likes via Unfollowers for Instagram");

                setLikeIcon(slot.isLiked(), slotHolder.likeBtn);

                // The helper text invites a like, so it is hidden once the slot is liked.
                slotHolder.likeHelperTxt.setVisibility(slot.isLiked() ? View.GONE : View.VISIBLE);
                // The tag appears only above 50; a count of exactly 50 keeps it hidden.
                slotHolder.famousTag.setVisibility(slot.getLikes_via_follow_cop() <= 50 ? View.GONE : View.VISIBLE);
            } else if (getItemViewType(position) == 3) {
                ViewHolderTrendingSlot slotHolder = (ViewHolderTrendingSlot) holder;
                // The trending slot is computed from the current list on every bind rather than
                // stored.
                MediaSlot slot = getTopSlot();
                // With no slots loaded, the row keeps whatever it showed before, or its layout
                // defaults.
                if (slot == null)
                    return;
                Picasso.with(App.appContext)
                        .load(slot.getMedia_url())
                        .placeholder(R.drawable.placeholder)
                        .into(slotHolder.mediaImg);

                Picasso.with(App.appContext)
                        .load(slot.getProfile_pic_url())
                        .placeholder(R.drawable.no_profile_pic)
                        .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_media_slot_dimen),
                                App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_media_slot_dimen))
                        .centerCrop()
                        .into(slotHolder.userpic);

                slotHolder.username.setText(slot.getUser_name());
                if (slot.getLikes_via_follow_cop() <= 1)
                    slotHolder.likeCountText.setText(slot.getLikes_via_follow_cop() + " like via Unfollowers for Instagram");
                else
                    slotHolder.likeCountText.setText(slot.getLikes_via_follow_cop() + " likes via Unfollowers for Instagram");

                setLikeIcon(slot.isLiked(), slotHolder.likeBtn);

                slotHolder.likeHelperTxt.setVisibility(slot.isLiked() ? View.GONE : View.VISIBLE);

                // The label comes from MediaSlotManager's stored state, not from the following
                // list checked in the click handler.
                if (MediaSlotManager.getInstance().isTopUserFollowed()) {
                    slotHolder.mBtnFollow.setText(R.string.following);
                } else {
                    slotHolder.mBtnFollow.setText(R.string.follow);
                }
            }
        }

        /**
         * A liked slot gets the filled icon tinted red; otherwise the outline icon is tinted grey.
         * The color is applied as a filter over the drawable.
         */
        private void setLikeIcon(boolean isLiked, ImageView likeBtn) {
            if (isLiked) {
                likeBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.like_filled));
                likeBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.md_red_500));
            } else {
                likeBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.like_48));
                likeBtn.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey_400));

            }
        }

        /**
         * Always two more than the list size, to cover the fixed rows. With no list yet, only
         * those two rows exist; three slots give five rows.
         */
        @Override
        public int getItemCount() {
            return mediaSlots != null ? mediaSlots.size() + 2 : 2;
        }

        /**
         * A linear scan for the slot with the highest likes count. The strict less-than keeps the
         * earliest of equal counts: for counts 4, 9, 9 the slot at index 1 wins. A null or empty
         * list gives null.
         */
        private MediaSlot getTopSlot() {
            if (mediaSlots != null && mediaSlots.size() > 0) {
                MediaSlot topSlot = mediaSlots.get(0);
                for (int i = 1; i < mediaSlots.size(); i++) {
                    if (topSlot.getLikes_via_follow_cop() < mediaSlots.get(i).getLikes_via_follow_cop())
                        topSlot = mediaSlots.get(i);
                }
                return topSlot;
            }
            return null;
        }

        /**
         * Keeps no slot of its own and calls getTopSlot at each click, so every tap acts on the
         * current top slot.
         */
        class ViewHolderTrendingSlot extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.iv_slot_media)
            ImageView mediaImg;

            @BindView(R.id.iv_profile_pic)
            ImageView userpic;

            @BindView(R.id.tv_username)
            TextView username;

            @BindView(R.id.tv_like_txt)
            TextView likeHelperTxt;

            @BindView(R.id.tv_like_count)
            TextView likeCountText;

            @BindView(R.id.iv_like_btn)
            ImageView likeBtn;

            @BindView(R.id.btn_follow)
            TextView mBtnFollow;


            public ViewHolderTrendingSlot(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // Tapping the profile picture opens the top slot owner's profile by user name.
                userpic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaSlot slot = getTopSlot();
                        if (slot == null)
                            return;
                        AppUtils.openInstagramProfile(getActivity(), slot.getUser_name());
                    }
                });
                // The helper text and the like icon share this holder's onClick, so either one
                // likes the top slot.
                likeHelperTxt.setOnClickListener(this);
                likeBtn.setOnClickListener(this);

                mBtnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaSlot topSlot = getTopSlot();
                        // Follows only if the current user's list does not already contain this
                        // id; otherwise the tap does nothing.
                        if (topSlot != null
                                && !UserListRegistry.getInstance().getCurrent().isFollowingId(topSlot.getUser_id())) {
                            // The label switches before the request returns. If the client reports
                            // a status instead of a response, onStatus puts it back to Follow.
                            mBtnFollow.setText("Following");
                            InstagramHttpClient.getInstance().followAsync(topSlot.getUser_id(), new ResponseCallback() {
                                @Override
                                public void onResponse(StringResponse response) {
                                    AppLog.info(LOG_TAG, "Followed trending slot.");
                                    // Records the follow in MediaSlotManager, so later binds show
                                    // Following through isTopUserFollowed.
                                    MediaSlotManager.getInstance().followTopUser();
                                    // The answer may arrive after the fragment is detached, so the
                                    // button is only touched while the fragment is added.
                                    if (isAdded())
                                        mBtnFollow.setText("Following");
                                }

                                @Override
                                public void onStatus(int statusCode) {
                                    AppLog.info(LOG_TAG, "Error following trending slot.");
                                    if (isAdded())
                                        mBtnFollow.setText("Follow");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onClick(View v) {
                MediaSlot slot = GetLikesAdapter.this.getTopSlot();
                if (slot == null)
                    return;
                // The liked flag is set before the like is reported. A second tap before any
                // rebind therefore already sees it and gets the toast.
                if (!slot.isLiked()) {
                    slot.setLiked(true);
                    MediaSlotManager.getInstance().likeSlot(slot);
                    EventLogger.logEventType(EventLogger.EventType.MEDIA_LIKED);
                    // Rebinds this row and the slot's own row so the icon and helper text reflect
                    // the new liked state.
                    GetLikesAdapter.this.notifyItemChanged(getAdapterPosition());
                    // indexOf finds the same object that getTopSlot took from mediaSlots, and
                    // adding two turns its list index into a row position. For example, list index
                    // 3 refreshes row 5.
                    GetLikesAdapter.this.notifyItemChanged(mediaSlots.indexOf(slot) + 2);
                } else {
                    AppUtils.showToast(getActivity(), "Media already liked.");
                }
            }
        }

        /**
         * Keeps no slot of its own; the slot is looked up from the adapter position at each click.
         */
        class ViewHolderSlot extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.iv_slot_media)
            ImageView mediaImg;

            @BindView(R.id.iv_profile_pic)
            ImageView userpic;

            @BindView(R.id.tv_username)
            TextView username;

            @BindView(R.id.tv_like_txt)
            TextView likeHelperTxt;

            @BindView(R.id.tv_like_count)
            TextView likeCountText;

            @BindView(R.id.iv_like_btn)
            ImageView likeBtn;

            @BindView(R.id.tv_famous_tag)
            TextView famousTag;

            public ViewHolderSlot(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                // Tapping the media image opens the slot owner's profile.
                mediaImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns NO_POSITION, -1, when the holder has no
                        // current position. The shifted index is therefore checked against the
                        // list before use.
                        if (Lists.isValidIndex(getAdapterPosition() - 2, mediaSlots)) {
                            MediaSlot slot = mediaSlots.get(getAdapterPosition() - 2);
                            AppUtils.openInstagramProfile(getActivity(), slot.getUser_name());
                        }
                    }
                });
                likeHelperTxt.setOnClickListener(this);
                likeBtn.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (Lists.isValidIndex(getAdapterPosition() - 2, mediaSlots)) {
                    MediaSlot slot = mediaSlots.get(getAdapterPosition() - 2);

                    // Same order as in the trending row: mark the slot liked, report it, log the
                    // event, then refresh.
                    if (!slot.isLiked()) {
                        slot.setLiked(true);
                        MediaSlotManager.getInstance().likeSlot(slot);
                        EventLogger.logEventType(EventLogger.EventType.MEDIA_LIKED);
                        GetLikesAdapter.this.notifyItemChanged(getAdapterPosition());
                        // The trending row may show this same slot.
                        GetLikesAdapter.this.notifyItemChanged(1);
                    } else {
                        AppUtils.showToast(getActivity(), "Media already liked.");
                    }
                }
            }
        }

        /**
         * Fixed row at position 0; the whole row is the click target.
         */
        class AddSlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public AddSlotViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The dialog blocks the screen while the account is fetched. Both callbacks
                // dismiss it before checking isAdded.
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, "Please wait");
                InstagramHttpClient.getInstance().getFullUser(new UserCallback() {
                    @Override
                    public void onUser(FullUser user) {
                        AppUtils.dismissSafely(dialog);
                        if (!isAdded())
                            return;
                        // A private account gets an explanation and never reaches the day picker.
                        if (user.is_private) {
                            EventLogger.logEventType(EventLogger.EventType.IS_PRIVATE);
                            AppUtils.showMessage(getActivity(), "This feature does not currently support Private Instagram Accounts. Please make your account Public from Instagram Settings and then try again.");
                        } else showDayPicker();
                    }

                    // This callback path ends in the generic error message instead of the picker.
                    @Override
                    public void onFinished() {
                        AppUtils.dismissSafely(dialog);
                        if (!isAdded())
                            return;
                        AppUtils.showGenericError();
                    }
                });
            }

            /**
             * Offers three fixed choices with the first one preselected; the chosen index maps to
             * 1, 3 or 7 days.
             */
            private void showDayPicker() {
                new MaterialDialog.Builder(getActivity())
                        .title("Select number of days")
                        .items("1 day (Get up to 30 likes)", "3 days (Get up to 60 likes)", "7 days (Get up to 180 likes)")
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Index 0 gives 1 and index 1 gives 3; anything else gives 7, so
                                // picking the third item passes 7 to onDaysChosen.
                                int days = which == 0 ? 1 : (which == 1 ? 3 : 7);
                                onDaysChosen(days);
                                return true;
                            }
                        })
                        .positiveText("Ok")
                        .show();
            }
        }
    }

}
