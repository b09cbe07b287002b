/*
 * Drives a fixed home-screen list: a static table gives each of 15 positions a view type,
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder fills each holder by its
 * class. The header shows the current account from AccountsManager, feature rows get a text,
 * colour and icon chosen by position, and ad rows load an ad unless App reports premium. Feature,
 * wide, shout-out, get-likes and fallback rows pass their adapter position to clickListener, so
 * setClickListener must run before the user can tap. ButterKnife fills the inner holders'
 * annotated fields through the _ViewBinding classes.
 */
package com.dalnera.talismans.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.ItemClickCallback;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.globalshoutout.ViewHolderGlobalShoutout;
import com.dalnera.talismans.mediaslots.GetLikesViewHolder;
import com.dalnera.talismans.model.MyAccount;
import com.squareup.picasso.Picasso;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; each code
     * needs its own branch there, or onCreateViewHolder returns null for it.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_WIDTH_1 = 2;
    private static final int TYPE_GHOST_FOLLOWERS = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_IN_HOUSE_AD = 5;
    private static final int TYPE_GLOBAL_SHOUT_OUT = 6;
    private static final int TYPE_GET_LIKES = 7;

    /**
     * Table from position to type: its length is the item count and its index is the adapter
     * position, e.g. position 6 yields TYPE_GET_LIKES. Positions 1, 5, 9 and 13 are banner ad
     * slots. The TYPE_ITEM positions (2, 3, 4, 8, 10, 11, 12, 14) must match the cases of the
     * switch in onBindViewHolder.
     */
    private static int[] itemViewTypes = new int[15];

    static {
        itemViewTypes[0] = TYPE_HEADER;
        itemViewTypes[1] = TYPE_AD;
        itemViewTypes[2] = TYPE_ITEM;
        itemViewTypes[3] = TYPE_ITEM;
        itemViewTypes[4] = TYPE_ITEM;
        itemViewTypes[5] = TYPE_AD;
        itemViewTypes[6] = TYPE_GET_LIKES;
        itemViewTypes[7] = TYPE_GLOBAL_SHOUT_OUT;
        itemViewTypes[8] = TYPE_ITEM;
        itemViewTypes[9] = TYPE_AD;
        itemViewTypes[10] = TYPE_ITEM;
        itemViewTypes[11] = TYPE_ITEM;
        itemViewTypes[12] = TYPE_ITEM;
        itemViewTypes[13] = TYPE_AD;
        itemViewTypes[14] = TYPE_ITEM;
    }

    /**
     * Used for Picasso loads, colours and drawables while binding.
     */
    private Context context;
    /**
     * Receives the clicked adapter position through onItemClick. Set it before rows can be clicked,
     * because the row listeners call it directly.
     */
    private ItemClickCallback clickListener;

    public MainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows bound earlier read this field only when clicked, so they use the newest listener.
     * ViewHolderGlobalShoutout instead receives the value held when it is created.
     */
    public void setClickListener(ItemClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType that has no branch below.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            // Inflates with attachToRoot false so RecyclerView attaches the row itself, while the
            // parent still supplies the layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_adapter_header, parent, false);
            viewHolder = new ViewHolderHeader(v);
        } else if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_free_features, parent, false);
            viewHolder = new ViewHolderItem(v);
        } else if (viewType == TYPE_ITEM_WIDTH_1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_span_2, parent, false);
            viewHolder = new ViewHolderWidthSpan(v);
        } else if (viewType == TYPE_GHOST_FOLLOWERS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_ghost_followers, parent, false);
            viewHolder = new GhostFollowersViewHolder(view);

        } else if (viewType == TYPE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_native_ad, parent, false);
            viewHolder = new ViewHolderAd(v);
        } else if (viewType == TYPE_IN_HOUSE_AD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_in_house_ads, parent, false);
            viewHolder = new ViewHolderInHouseAd(v);
        } else if (viewType == TYPE_GLOBAL_SHOUT_OUT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main_global_shoutout, parent, false);
            // This is the only holder handed the listener at creation; it gets whatever
            // clickListener holds at that moment, which is null if setClickListener has not yet
            // run.
            viewHolder = new ViewHolderGlobalShoutout(v, clickListener);
        } else if (viewType == TYPE_GET_LIKES) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outer_get_likes_item, parent, false);
            viewHolder = new GetLikesViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The branch is chosen by holder class, which onCreateViewHolder fixed from the view type
        // at that position.
        if (holder instanceof ViewHolderHeader) {
            final ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            // Reads the current account on each bind of the header, so rebinding position 0 shows
            // account changes.
            final MyAccount currentAccount = AccountsManager.getInstance().getCurrentAccount();
            String profilePicUrl = currentAccount.getProfilePicUrl();
            // With a null URL Picasso is not called, and the image view keeps whatever it showed
            // before.
            if (profilePicUrl != null) {
                Picasso.with(context).load(profilePicUrl).placeholder(R.drawable.no_profile_pic).into(viewHolderHeader.profileImg);
            }
            viewHolderHeader.username.setText(currentAccount.getUsername());
            viewHolderHeader.fullname.setText(currentAccount.getFullname());
        } else if (holder instanceof ViewHolderItem) {
            ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
            // Recolours the circle's background drawable in place. Purple is set first and each
            // case overrides it; for example, position 3 ends light green with the clock icon.
            GradientDrawable gradientDrawable = (GradientDrawable) viewHolderItem.circle.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_deep_purple_400));
            // Cases follow the TYPE_ITEM positions in itemViewTypes. A TYPE_ITEM position with no
            // case gets the purple circle but keeps the texts and icon from the layout or from
            // this recycled holder's previous bind.
            switch (position) {
                case 2:
                    viewHolderItem.featureName.setText(R.string.non_followers);
                    viewHolderItem.featureInfo.setText(R.string.main_non_followers_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_deep_orange_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_face_white_24dp));
                    break;
                case 3:
                    viewHolderItem.featureName.setText(R.string.recent_unfollowers);
                    viewHolderItem.featureInfo.setText(R.string.main_recent_unfollowers_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_light_green_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_access_time_white_24dp));
                    break;
                case 4:
                    viewHolderItem.featureName.setText(R.string.profile_stats);
                    viewHolderItem.featureInfo.setText(R.string.profile_stats_subtext);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.black));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_visibility_white_24dp));
                    break;
                case 8:
                    viewHolderItem.featureName.setText(R.string.fans);
                    viewHolderItem.featureInfo.setText(R.string.main_fans_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_amber_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_star_rate_white_18dp));
                    break;
                case 10:
                    viewHolderItem.featureName.setText(R.string.filters);
                    viewHolderItem.featureInfo.setText(R.string.main_filters_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_pink_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_filter_list_white_24dp));
                    break;
                case 11:
                    viewHolderItem.featureName.setText(R.string.whitelist);
                    viewHolderItem.featureInfo.setText(R.string.main_whitelist_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_red_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_done_white_24dp));
                    break;
                case 12:
                    viewHolderItem.featureName.setText(R.string.recently_unfollowed);
                    viewHolderItem.featureInfo.setText(R.string.recently_unfollowed_body);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_green_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_access_time_white_24dp));
                    break;
                case 14:
                    viewHolderItem.featureName.setText(R.string.settings);
                    viewHolderItem.featureInfo.setText(R.string.settings_subtitle);
                    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.md_pink_500));
                    viewHolderItem.featureIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_build_white_24dp));
                    break;
            }
            // The lambda captures the position passed to this bind, and that value is what
            // onItemClick receives; a row bound at position 10 reports 10.
            viewHolderItem.rootView.setOnClickListener(v -> clickListener.onItemClick(position));
        } else if (holder instanceof ViewHolderWidthSpan) {
            ViewHolderWidthSpan viewHolderWidthSpan = (ViewHolderWidthSpan) holder;
            viewHolderWidthSpan.rootView.setOnClickListener(v -> clickListener.onItemClick(position));
        } else if (holder instanceof ViewHolderAd) {
            ViewHolderAd viewHolderAd = (ViewHolderAd) holder;
            // Premium users get the banner view set to GONE and no request is made.
            if (App.getInstance().isPremium) {
                viewHolderAd.adView.setVisibility(View.GONE);
            } else {
                // A new AdRequest is built and loaded on every bind, so scrolling an ad row back
                // into view requests a new ad.
                AdRequest adRequest = new AdRequest.Builder().build();
                viewHolderAd.adView.setVisibility(View.VISIBLE);
                viewHolderAd.adView.loadAd(adRequest);
                // Hides the view when loading fails, so an empty slot takes no space. Shows it
                // again once the listener's onAdLoaded() callback runs.
                viewHolderAd.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        viewHolderAd.adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        viewHolderAd.adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (holder instanceof ViewHolderInHouseAd) {
            ViewHolderInHouseAd inHouseAd = (ViewHolderInHouseAd) holder;
            // Premium hides the whole container rather than only the ad view.
            if (App.getInstance().isPremium) {
                inHouseAd.mainContent.setVisibility(View.GONE);
            } else {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("77053DE5F8282DBB292D9B019179C271").build();
                inHouseAd.nativeAd.loadAd(adRequest);
            }
        } else if (holder instanceof ViewHolderGlobalShoutout) {
            // The holder refreshes its content on every bind, before the click is wired.
            ViewHolderGlobalShoutout shoutout = (ViewHolderGlobalShoutout) holder;
            shoutout.refresh();
            shoutout.itemView.setOnClickListener(v -> clickListener.onItemClick(position));
        } else if (holder instanceof GetLikesViewHolder) {
            GetLikesViewHolder viewHolder = (GetLikesViewHolder) holder;
            viewHolder.refresh();
            viewHolder.itemView.setOnClickListener(v -> clickListener.onItemClick(position));
        } else {
            // Fallback for holders without their own branch, such as GhostFollowersViewHolder,
            // which only forwards clicks.
            holder.itemView.setOnClickListener(v -> clickListener.onItemClick(position));
        }

    }

    @Override
    public int getItemCount() {
        // Always 15 and independent of any data, since the table alone defines the list.
        return itemViewTypes.length;
    }

    @Override
    public int getItemViewType(int position) {
        // The index is the adapter position; a position outside 0 to 14 throws
        // ArrayIndexOutOfBoundsException.
        return itemViewTypes[position];
    }

    /**
     * Holder for position 0; ButterKnife.bind fills its fields through
     * MainAdapter$ViewHolderHeader_ViewBinding.
     */
    class ViewHolderHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.profile_img)
        ImageView profileImg;

        @BindView(R.id.username)
        TextView username;

        @BindView(R.id.fullname)
        TextView fullname;

        @BindView(R.id.remove_ads_container)
        View removeAds;

        public ViewHolderHeader(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * rootView is the whole row and serves as the click target. It is assigned by hand because
     * ButterKnife fills only the annotated fields.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        View rootView;
        @BindView(R.id.iv_icon)
        ImageView featureIcon;

        @BindView(R.id.feature_name)
        TextView featureName;

        @BindView(R.id.circle)
        RelativeLayout circle;

        @BindView(R.id.feature_text)
        TextView featureInfo;

        public ViewHolderItem(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the wide row; clicks arrive through rootView, which is set to the whole item
     * view.
     */
    class ViewHolderWidthSpan extends RecyclerView.ViewHolder {
        View rootView;

        @BindView(R.id.card_holder)
        RelativeLayout cardHolder;

        public ViewHolderWidthSpan(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the banner shown at ad positions; onBindViewHolder switches its visibility and loads
     * ads into it.
     */
    class ViewHolderAd extends RecyclerView.ViewHolder {
        @BindView(R.id.adView)
        AdView adView;

        public ViewHolderAd(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * mainContent wraps the native ad, so premium binding can hide the whole block.
     */
    class ViewHolderInHouseAd extends RecyclerView.ViewHolder {

        @BindView(R.id.native_ad)
        NativeExpressAdView nativeAd;

        @BindView(R.id.main_content)
        View mainContent;

        public ViewHolderInHouseAd(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no bound views; its bind falls through to the generic click branch in onBindViewHolder.
     */
    class GhostFollowersViewHolder extends RecyclerView.ViewHolder {


        public GhostFollowersViewHolder(View itemView) {
            super(itemView);
        }
    }
}
