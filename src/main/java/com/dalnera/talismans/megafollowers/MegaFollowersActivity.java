/*
 * Runs the follow-for-coins screen. On creation it takes the signed-in account from
 * MegaFollowersSession, fetches or creates that account's server record as the session target
 * user, and then requests the live feed. The first feed entry is shown; following it through
 * InstagramHttpClient and then reporting the follow to the server earns five coins and loads the
 * next entry, while skipping just loads the next. The coin balance lives on the session target
 * user and is copied into the menu item and feature text after every change. Follower orders go
 * through BuyFollowersDialog, which calls purchaseFollowers back. Every network callback checks
 * isAlive before touching views.
 */
package com.dalnera.talismans.megafollowers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.ResponseCallback;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class MegaFollowersActivity extends BaseActivity {

    @BindView(R.id.btn_skip)
    TextView mBtnSkip;

    @BindView(R.id.btn_follow)
    TextView mBtnFollow;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.profile_pic)
    ImageView mUserProfilePic;

    @BindView(R.id.mg_image)
    ImageView mOwnerImage;

    @BindView(R.id.username)
    TextView mUsername;

    @BindView(R.id.feature_text)
    TextView mBuyFollowersText;

    @BindView(R.id.iv_img_blur)
    ImageView mImgBlur;

    /**
     * The feed entry now on screen. It is null while a fetch is running or when the feed is empty,
     * and that null makes skip, follow and profile taps do nothing.
     */
    private MGUser currentUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mega_followers);
        ButterKnife.bind(this);
        setupToolbar();
        loadAccountDetails();

        EventLogger.logScreenOpen(EventLogger.Screen.MEGA_FOLLOWER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from PurchaseCoinsActivity the menu title and feature text re-read the
        // target user's coins; both leave their text unchanged if the target user is not loaded
        // yet.
        invalidateOptionsMenu();
        refreshCoinsText();
    }

    /**
     * Loads the mega followers account details of the logged-in account.
     */
    private void loadAccountDetails() {
        // The screen cannot work without a signed-in account, so it finishes at once when the
        // session has none.
        if (MegaFollowersSession.getInstance().getAccount() != null) {
            showProgress("Fetching account details.");
            MyAccount account = MegaFollowersSession.getInstance().getAccount();

            Picasso.with(App.appContext)
                    .load(account.getProfilePicUrl())
                    .placeholder(R.drawable.no_profile_pic)
                    .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_dimen),
                            App.appContext.getResources().getDimensionPixelOffset(R.dimen
                                    .user_pic_dimen))
                    .centerCrop()
                    .into(mOwnerImage);

            // The request carries the account's id, name and picture. Only after it succeeds is
            // the feed loaded, because showUser compares each feed entry against the target user
            // set here.
            ApiClient.getOrCreateAccount(new VolleyCallback<MGUser>() {
                @Override
                public void onSuccess(MGUser targetUser) {
                    if (isAlive()) {
                        hideProgress();
                        MegaFollowersSession.getInstance().setTargetUser(targetUser);
                        invalidateOptionsMenu();
                        refreshCoinsText();
                        loadNextUser();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (isAlive()) {
                        hideProgress();
                        AppUtils.showDialog(MegaFollowersActivity.this, "Error getting account details. Please try" +
                                " again.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming the error dialog closes the screen, since nothing on
                                // it works without a target user.
                                finish();
                            }
                        }, false);
                    }
                }
            }, new MGUser(account.getUserId(), account.getUsername(), account.getProfilePicUrl()));
        } else finish();
    }

    /**
     * Loads the user object from the endpoint.
     */
    private void loadNextUser() {

        if (MegaFollowersSession.getInstance().getAccount() != null) {
            // currentUser is cleared and the views reset before the request, so taps made during
            // the fetch are ignored and the previous profile is no longer shown.
            currentUser = null;
            resetUserView();

            showProgress("Fetching user to follow.");
            ApiClient.getLiveFeed(new VolleyCallback<List<MGUser>>() {
                @Override
                public void onSuccess(List<MGUser> response) {
                    if (isAlive()) {
                        hideProgress();
                        showUser(response);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (isAlive()) {
                        hideProgress();
                        mUsername.setText("Something went wrong. Try again.");
                        AppUtils.showGenericError();
                    }
                }
            }, MegaFollowersSession.getInstance().getAccount().getUserId());
        }
    }

    /**
     * Setup the action bar items
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Until the target user loads, the coins item keeps the title defined in the menu
        // resource.
        if (MegaFollowersSession.getInstance().getTargetUser() != null) {
            menu.findItem(R.id.coins_txt).setTitle(MegaFollowersSession.getInstance().getTargetUser().getCoins() +
                    " coins");
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mega_followers, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back, the coins item opens coin purchase, and order_status asks the
        // server for progress; the superclass is still called for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.coins_txt:
                openCoinPurchase();
                break;
            case R.id.order_status:
                checkOrderStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls an endpoint to check to order status of the current user
     */
    private void checkOrderStatus() {
        showProgress("Checking your order status");
        ApiClient.fetchOrderStatus(MegaFollowersSession.getInstance().getAccount().getUserId(), new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                if (isAlive()) {
                    hideProgress();
                    // A missing key defaults to "0" and is reported as no ongoing order; any other
                    // value, such as "12", is shown as the number of followers still to come.
                    String remainingFollowers = response.optString("followers_remaining", "0");

                    if (remainingFollowers.equals("0")) {
                        AppUtils.showMessage(MegaFollowersActivity.this, "You have no ongoing order.");
                    } else {
                        AppUtils.showMessage(MegaFollowersActivity.this, "Order in progress. Followers left to gain: "
                                + remainingFollowers);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (isAlive()) {
                    hideProgress();
                    AppUtils.showGenericError();
                }
            }
        });
    }

    /**
     * Starts the payment flow activity
     */
    public void openCoinPurchase() {
        startActivity(new Intent(this, PurchaseCoinsActivity.class));
    }

    /**
     * Populates the user data in UI
     */
    private void showUser(List<MGUser> response) {

        // A null or empty feed ends the flow; currentUser stays null from loadNextUser, so skip
        // and follow remain inert until a new fetch.
        if (response == null || response.size() == 0) {
            AppUtils.showMessage(this, "No more users to follow. Check again after sometime.");
            mUsername.setText("No more users to follow. Check again after sometime");
            EventLogger.logEventType(EventLogger.EventType.MG_LIVE_FEED_END);
            return;
        }

        // Only the first entry is used; each later entry comes from a fresh loadNextUser request.
        MGUser user = response.get(0);
        currentUser = user;
        // Skip the account's own profile
        if (user.getUser_id() == MegaFollowersSession.getInstance().getTargetUser().getUser_id()) {
            skipUser();
            return;
        }

        mUsername.setText(user.getUsername());

        Picasso.with(App.appContext)
                .load(user.getProfile_pic_url())
                .placeholder(R.drawable.no_profile_pic)
                .resize(App.appContext.getResources().getDimensionPixelOffset(R.dimen.user_pic_megafollower_dimen),
                        App.appContext.getResources().getDimensionPixelOffset(R.dimen
                                .user_pic_megafollower_dimen))
                .centerCrop()
                .into(mUserProfilePic);
    }

    private void resetUserView() {
        mUsername.setText("");
        // Resets the picture to the same placeholder Picasso uses while loading.
        mUserProfilePic.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.no_profile_pic));
    }

    /**
     * Callback for skipping a user. Loads the next user to follow.
     */
    @OnClick(R.id.btn_skip)
    void skipUser() {

        if (currentUser != null) {
            loadNextUser();
            EventLogger.logEventType(EventLogger.EventType.MG_SKIPPED);
        }
    }


    /**
     * Follow the user.
     */
    @OnClick(R.id.btn_follow)
    void followUser() {

        if (currentUser != null) {
            showProgress("Following user.");
            // The progress indicator stays up through onResponse, because rewardFollow hides it
            // once the server has recorded the follow. onStatus hides it for every status it
            // receives.
            InstagramHttpClient.getInstance().followAsync(currentUser.getUser_id(), new ResponseCallback() {
                @Override
                public void onResponse(StringResponse response) {
                    if (isAlive()) {
                        EventLogger.logFollowed("Mega_Followers");
                        if (MegaFollowersSession.getInstance().getAccount() != null) {
                            // currentUser is read when the response arrives, and the reward is
                            // sent only if the session still has an account.
                            rewardFollow(MegaFollowersSession.getInstance().getAccount().getUserId(),
                                    currentUser.getUser_id());
                        }
                    }
                }

                @Override
                public void onStatus(int statusCode) {
                    if (isAlive()) {
                        hideProgress();
                        // 429 is the HTTP Too Many Requests status, reported here as the hourly
                        // follow limit; every other status gets the generic error.
                        if (statusCode == 429) {
                            AppUtils.showMessage(MegaFollowersActivity.this, "Follow limit reached for the hour" +
                                    ". Try again after 1 hour.");
                        } else AppUtils.showGenericError();

                    }
                }
            });
        }
    }

    /**
     * Reward the follower for his good work by giving him 5 coins.
     */
    private void rewardFollow(long userId, long targetId) {

        ApiClient.megaFollowUser(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                if (isAlive()) {
                    hideProgress();
                    // The local balance gains five coins only after the server accepts the follow,
                    // and then the feed moves on to the next entry.
                    MegaFollowersSession.getInstance().getTargetUser().increaseCoins();
                    refreshCoinsText();
                    invalidateOptionsMenu();

                    // Load the next user for follow
                    loadNextUser();
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (isAlive()) {
                    hideProgress();
                    AppUtils.showGenericError();
                }
            }
        }, userId, targetId);

    }

    private void refreshCoinsText() {

        // The Runnable reads the target user when it runs rather than when it is posted, so it
        // shows the balance as it stands at that moment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MGUser user = MegaFollowersSession.getInstance().getTargetUser();
                if (user != null) {
                    mBuyFollowersText.setText(String.format("Use your %s coins to promote your " +
                            "Instagram account across the world.", user.getCoins()));
                }
            }
        });
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.gain_followers);
    }

    /**
     * Callback for the buy followers button
     */
    @OnClick(R.id.buy_followers)
    void buyFollowers() {
        showBuyFollowersDialog();
    }

    /**
     * Opens a dialog with the follower purchase options
     */
    private void showBuyFollowersDialog() {
        BuyFollowersDialog dialog = new BuyFollowersDialog(this);
        dialog.show();
    }

    /**
     * Callback for a request to buy followers. Creates a request to the endpoint
     * to purchase followers.
     */
    public void purchaseFollowers(int amt) {

        MGUser user = MegaFollowersSession.getInstance().getTargetUser();
        // A fresh MGUser carries only the identity fields plus the ordered amount, so the
        // request's coin count is the default 0 rather than the balance.
        MGUser requestUser = new MGUser(user.getUser_id(), user.getUsername(), user.getProfile_pic_url());
        requestUser.setFollowers_purchased(amt);

        showProgress(String.format("Purchasing %s followers.", amt));
        ApiClient.megaPurchasedFollowers(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                if (isAlive()) {
                    hideProgress();
                    AppUtils.showMessage(MegaFollowersActivity.this, String.format("Order successful. You will receive" +
                            " %s followers in some time.", amt));
                    // Coins are deducted locally only after the server confirms the order, at the
                    // same ten per follower the dialog checked; 500 followers costs 5000 coins.
                    MegaFollowersSession.getInstance().getTargetUser().decreaseCoins(amt * 10);
                    EventLogger.logEventType(EventLogger.EventType.MG_ORDER_PLACED);

                    invalidateOptionsMenu();
                    refreshCoinsText();
                }
            }

            @Override
            public void onError(VolleyError error) {

                if (isAlive()) {
                    hideProgress();
                    // The error text comes from the session's purchaseErrorMessage for this
                    // VolleyError.
                    AppUtils.showMessage(MegaFollowersActivity.this, MegaFollowersSession.getInstance()
                            .purchaseErrorMessage(error));
                }
            }
        }, requestUser);
    }

    /**
     * Callback for opening the user profile.
     */
    @OnClick(R.id.profile_pic)
    void openInstagramProfile() {

        // This does nothing while no feed entry is shown.
        if (currentUser != null) AppUtils.openInstagramProfile(this, currentUser.getUsername());
    }

    @OnClick(R.id.btn_buy_coins)
    void buyCoins() {
        openCoinPurchase();
    }

    @OnClick(R.id.btn_buy_followers)
    void buyFollowersBtn() {
        // The buy-followers button, the promote button and the buy_followers view all open the
        // same package dialog.
        buyFollowers();
    }

    @OnClick(R.id.tv_how_works)
    void howThisWorks() {
        startActivity(new Intent(this, MegaFollowTutorialActivity.class));
    }

    @OnClick(R.id.btn_promote)
    void promote() {
        showBuyFollowersDialog();
    }

}
