/*
 * Hosts one feature screen chosen by the integer position extra, putting the matching fragment
 * into fragment_container and setting the title. It also loads a banner ad, hidden for premium
 * users and on two screens, and keeps an interstitial loaded for showFullScreenAdIfEnabled. An
 * action mode flag swaps the toolbar menu and colour. unfollowAll and exitActionMode act on
 * whatever fragment was last passed to setCurrentFragment, not on the one placed in onCreate.
 * addToWhitelist caps the current account's whitelist at App.maxFollows.
 */
package com.dalnera.talismans.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.client.pojo.User;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.core.ConfigManager;
import com.dalnera.talismans.database.UserDatabase;
import com.dalnera.talismans.globalshoutout.GlobalShoutoutFragment;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.mediaslots.GetLikesFragment;
import com.dalnera.talismans.ui.fragment.FilterFragment;
import com.dalnera.talismans.ui.fragment.NonFollowersFragment;
import com.dalnera.talismans.ui.fragment.RecentlyUnfollowedFragment;
import com.dalnera.talismans.ui.fragment.RecentUnfollowersFragment;
import com.dalnera.talismans.ui.fragment.SettingsFragment;
import com.dalnera.talismans.ui.fragment.UnfollowFragment;
import com.dalnera.talismans.ui.fragment.WhitelistFragment;

import java.util.List;

public class FeatureActivity extends BaseActivity {

    private Toolbar mToolbar;
    private boolean actionMode;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fatures);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // initAds must run before the switch, because cases 6 and 7 hide adView, which is only
        // assigned there.
        initAds();

        // A missing extra gives -1. Like any unlisted number, it matches no case and leaves the
        // container empty, with no title set here.
        int position = getIntent().getIntExtra("position", -1);
        Fragment fragment = null;

        switch (position) {

            case 2:// Unfollow
                fragment = new UnfollowFragment();
                setTitle(getString(R.string.non_followers));
                break;

            case 3:// Recent Unfollowers
                fragment = new RecentUnfollowersFragment();
                setTitle(getString(R.string.recent_unfollowers));
                break;

            case 6:// Top Posts
                fragment = new GetLikesFragment();
                setTitle(getString(R.string.top_posts));
                // The banner is hidden on this screen whether or not the user is premium.
                adView.setVisibility(View.GONE);
                break;

            case 7:// Global Shoutout
                fragment = new GlobalShoutoutFragment();
                setTitle(getString(R.string.global_shoutout));
                adView.setVisibility(View.GONE);
                break;

            case 8://Fans
                fragment = new NonFollowersFragment();
                setTitle(getString(R.string.fans));
                break;

             case 10:
                 fragment = new FilterFragment();
                 setTitle(getString(R.string.filters));
                break;

            case 11:
                fragment = new WhitelistFragment();
                setTitle(getString(R.string.whitelist));
                break;

            case 12:
                fragment = new RecentlyUnfollowedFragment();
                setTitle(getString(R.string.recently_unfollowed));
                break;

            case 14:
                fragment = new SettingsFragment();
                setTitle(getString(R.string.settings));
                break;

        }
        if (fragment != null) {
            // replace drops any fragment already in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // adView is assigned in onCreate through initAds, so it is set by the time the activity is
        // destroyed.
        adView.destroy();
        super.onDestroy();
    }

    private void initAds() {

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("77E9CC064CD273EC32297CAF11E77104")
                .build();
        adView.loadAd(adRequest);

        // The banner request above is still made for premium users; they only have the view
        // hidden.
        if (App.getInstance().isPremium) {
            adView.setVisibility(View.GONE);
        }

        initInterstitialAd();
    }

    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstetial));
        // Each time onAdClosed() fires, a fresh interstitial is requested, so another one can be loaded for
        // the next show call.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
        // First load at creation; every later load comes from onAdClosed.
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("77E9CC064CD273EC32297CAF11E77104")
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows a full screen ad unless the user is premium or the config disables full screen ads.
     */
    public void showFullScreenAdIfEnabled() {
        // Both checks must pass: premium users never see the ad, and the config flag can switch it
        // off for everyone else.
        if (!App.getInstance().isPremium && ConfigManager.getInstance().getConfig().isFullScreenAdsEnabled()) {
            showInterstitialAd();
        }
    }

    private boolean showInterstitialAd() {
        // If no ad has finished loading, the call shows nothing and returns false, so the chance
        // is skipped rather than delayed.
        if (interstitialAd.isLoaded()) {
            EventLogger.logCustomEvent("Interstetial Ad Shown", "Feature_Activity");
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu call. The flag picks either the main
        // menu on the gradient toolbar or the action menu on a grey toolbar.
        if (!actionMode) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            mToolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_toolbar));
        } else {
            getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_600));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so in action mode it leaves action
                // mode instead of closing the screen.
                onBackPressed();
                break;
            case R.id.cancel:
                exitActionMode();
                break;
            case R.id.unfollow_all:
                unfollowAll();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void unfollowAll() {

        Fragment currentFragment = getCurrentFragment();

        if (currentFragment != null) {
            // Acts only when the current fragment is an UnfollowFragment, by calling unfollowSelected.
            // With any other fragment, or none, nothing happens.
            if (currentFragment instanceof UnfollowFragment){
                ((UnfollowFragment)currentFragment).unfollowSelected();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // In action mode, back only leaves action mode; otherwise it closes the activity as
            // usual.
            if (isActionMode()) {
                exitActionMode();
                return;
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    public void enterActionMode() {
        actionMode = true;
        // Rebuilds the menu so onCreateOptionsMenu picks the action menu.
        invalidateOptionsMenu();
    }

    public void exitActionMode() {

        actionMode = false;
        // Rebuilds the menu back to the main menu before the title is reset.
        invalidateOptionsMenu();
        setTitle("Non Followers");

        Fragment currentFragment = getCurrentFragment();

        if (currentFragment != null) {
            if (currentFragment instanceof UnfollowFragment){
                ((UnfollowFragment)currentFragment).clearSelection();
            }
        }
    }

    public boolean isActionMode() {
        return actionMode;
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * Stays null until setCurrentFragment is called, so unfollowAll and exitActionMode do nothing
     * with it until then.
     */
    private Fragment currentFragment;//for fragment communicators

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public boolean addToWhitelist(User user){

        // Reads the whitelist of the account AccountsManager reports as current.
        List<User> whitelistUsers = UserDatabase.asWhitelistStore().getWhitelist(AccountsManager.getInstance().getCurrentUserId());

        int size = 0;
        // A null list counts as empty, so size stays 0.
        if (whitelistUsers != null)
            size = whitelistUsers.size();

        // For example, if maxFollows were 50, a list of 49 logs the event with 49 and goes on to
        // add; at 50 nothing is logged and the method returns false.
        if (size < App.maxFollows)
            EventLogger.logCountEventFrom("Add to Whitelist", size, "Non_Followers");

        // The size check short-circuits, so the store is asked to add only below the limit, and
        // its own result then becomes the answer.
        return size < App.maxFollows && UserDatabase.asWhitelistStore().addToWhitelist(AccountsManager.getInstance().getCurrentUserId().longValue(), user);
    }
}
