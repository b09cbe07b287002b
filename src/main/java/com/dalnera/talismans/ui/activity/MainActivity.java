package com.dalnera.talismans.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalnera.talismans.App;
import com.dalnera.talismans.R;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.core.ConfigManager;
import com.dalnera.talismans.globalshoutout.BookSlotRequest;
import com.dalnera.talismans.globalshoutout.GlobalShoutoutStore;
import com.dalnera.talismans.globalshoutout.ShoutoutUtils;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.mediaslots.MediaItemEvent;
import com.dalnera.talismans.mediaslots.MediaSlotManager;
import com.dalnera.talismans.mediaslots.MediaSlotStore;
import com.dalnera.talismans.megafollowers.MegaFollowersActivity;
import com.dalnera.talismans.megafollowers.MegaFollowersSession;
import com.dalnera.talismans.ui.fragment.MainFragment;
import com.dalnera.talismans.ui.ghost_followers.FollowersEngagementActivity;
import com.dalnera.talismans.ui.ghost_followers.event.GhostFollowersEvent;
import com.dalnera.talismans.util.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

/**
 * The dashboard of the current account: hosts MainFragment, and books the slots that the feature
 * screens ask for on the bus through the billing processor.
 */
public class MainActivity extends BaseActivity {

    private MainFragment mMainFragment;
    private BillingProcessor mBillingProcessor;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(AccountsManager.getInstance().getCurrentAccount().getUsername());

        mMainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mMainFragment).commit();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstetial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mBillingProcessor = new BillingProcessor(this, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                onSlotPurchased(productId, details);
            }

            @Override
            public void a() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void b() {
            }
        });
        App.bus.register(this);
    }

    @Override
    protected void onDestroy() {
        App.bus.unregister(this);
        mBillingProcessor.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        menu.findItem(R.id.mega_followers).setVisible(ConfigManager.getInstance().getConfig().isMegaFollowersEnabled());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.retry:
                mMainFragment.reloadData();
                break;
            case R.id.search:
                startActivity(new Intent(this, FollowersSearchActivity.class));
                break;
            case R.id.mega_followers:
                MegaFollowersSession.getInstance().setAccount(AccountsManager.getInstance().getCurrentAccount());
                startActivity(new Intent(this, MegaFollowersActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after a feature screen opens: shows the interstitial unless the user is premium or the
     * config turns full screen ads off.
     */
    public void onFeatureOpened() {
        if (!App.getInstance().isPremium && ConfigManager.getInstance().getConfig().isFullScreenAdsEnabled()
                && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Subscribe
    public void onBookSlotRequest(BookSlotRequest request) {
        mBillingProcessor.a(this, ShoutoutUtils.getShoutoutKey(request.days));
    }

    @Subscribe
    public void onMediaItemEvent(MediaItemEvent event) {
        MediaSlotStore.setSlotMedia(event.getItem());
        mBillingProcessor.a(this, MediaSlotStore.getLikesKey());
    }

    @Subscribe
    public void onGhostFollowersEvent(GhostFollowersEvent event) {
        startActivity(new Intent(this, FollowersEngagementActivity.class));
    }

    /**
     * Shoutout products book a shoutout slot, likes products a media slot; the purchase is consumed
     * once the backend has booked it.
     */
    private void onSlotPurchased(String productId, TransactionDetails details) {
        String orderId = details != null && details.e != null && details.e.c != null ? details.e.c.g : "";
        VolleyCallback<JSONObject> callback = new VolleyCallback<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                AppUtils.showGenericError();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                mBillingProcessor.c(productId);
                // The next load fetches the slots again, the new one with them.
                GlobalShoutoutStore.getInstance().reset();
                MediaSlotManager.getInstance().reset();
                AppUtils.showToast(MainActivity.this, getString(R.string.slot_booked));
            }
        };
        if (productId.startsWith("shoutout_")) {
            ApiClient.sendPayload(ShoutoutUtils.buildPurchaseJson(ShoutoutUtils.getShoutoutDays(productId), orderId), callback);
        } else {
            ApiClient.submitAction(MediaSlotStore.buildPurchaseJson(orderId), callback);
        }
    }
}
