/*
 * Runs the coin shop screen. Each buy button passes a product id to BillingProcessor, and the
 * billing handler sends a finished product to handlePurchase. handlePurchase maps the product id
 * to a coin count, grantCoins reports it through ApiClient.updateCoins with the session account's
 * id, and on success the coins are added to the session's target user. RestorePurchasesTask calls
 * billingProcessor.f() off the main thread and then sends every id the processor lists through the
 * same path, either when the user asks or from billing callbacks.
 */
package com.dalnera.talismans.megafollowers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalnera.talismans.R;
import com.dalnera.talismans.analytics.EventLogger;
import com.dalnera.talismans.callbacks.VolleyCallback;
import com.dalnera.talismans.core.ApiClient;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.util.AppUtils;
import com.dalnera.talismans.util.Tasks;

import java.util.List;

import org.json.JSONObject;

public class PurchaseCoinsActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Created once in onCreate; purchaseProduct, restorePurchases and the restore task all check
     * it for null before use.
     */
    private BillingProcessor billingProcessor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_purchase_coins);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Buy Coins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initBilling();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initBilling() {
        // Callbacks reach handlePurchase directly for one product, or through
        // RestorePurchasesTask(false), which replays the listed products without showing a result
        // to the user.
        billingProcessor = new BillingProcessor(this, null, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                handlePurchase(productId, details);
            }

            @Override
            public void a() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Only error code 7 starts a silent restore; every other code is ignored.
                if (errorCode == 7) {
                    new RestorePurchasesTask(false).execute();
                }
            }

            @Override
            public void b() {
                new RestorePurchasesTask(false).execute();
            }
        });
    }

    private void reprocessOwnedPurchases() {
        // Every id in the list from billingProcessor.e() goes through handlePurchase with the
        // details from billingProcessor.d, so each one starts its own updateCoins request.
        List<String> purchaseList = billingProcessor.e();
        for (String product : purchaseList) {
            handlePurchase(product, billingProcessor.d(product));
        }
    }

    private void handlePurchase(String productId, TransactionDetails details) {
        // An unknown product id leaves coins at 0, and missing nested details leave orderId as the
        // empty string; grantCoins is still called in both cases. Example: "mg_buy_5000" with null
        // details sends 5000 coins with an empty orderId.
        int coins = 0;
        String orderId = "";
        if (details != null && details.e != null && details.e.c != null) {
            orderId = details.e.c.g;
        }
        switch (productId) {
            // mg_buy_100 has no button on this screen, but it can still reach this switch through
            // the billing callback or a restore.
            case "mg_buy_100":
                coins = 100;
                break;
            case "mg_buy_500":
                coins = 500;
                break;
            case "mg_buy_1000":
                coins = 1000;
                break;
            case "mg_buy_5000":
                coins = 5000;
                break;
            case "mg_buy_10000":
                coins = 10000;
                break;
            case "mg_buy_50000":
                coins = 50000;
                break;
        }
        grantCoins(orderId, coins, productId);
    }

    private void grantCoins(String orderId, final int coins, final String productId) {
        // The progress indicator stays up until one of the callbacks below hides it, and both
        // callbacks do their work only while isAlive() is true.
        showProgress("Updating coins.");
        ApiClient.updateCoins(new VolleyCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (isAlive()) {
                    hideProgress();
                    // The target user is credited locally with the same amount sent to the server;
                    // if the activity is no longer alive, this local credit is skipped as well.
                    MegaFollowersSession.getInstance().getTargetUser().increaseCoins(coins);
                    Tasks.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            // billingProcessor.c(productId) runs through Tasks.runAsync with the
                            // flag true, and only after the server has accepted the update.
                            billingProcessor.c(productId);
                        }
                    }, true);
                    AppUtils.showMessage(PurchaseCoinsActivity.this, coins + " coins successfully purchased.");
                    EventLogger.logPurchase(productId);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (isAlive()) {
                    hideProgress();
                    // The message comes from networkErrorMessage, so an HTTP 403 here shows the
                    // blocked text and not the purchase texts.
                    AppUtils.showMessage(PurchaseCoinsActivity.this, MegaFollowersSession.getInstance().networkErrorMessage(error));
                }
            }
        }, MegaFollowersSession.getInstance().getAccount().getUserId(), orderId, coins, productId);
    }

    public void purchaseProduct(String productId) {
        // A null id or a missing processor shows the generic error instead of calling the
        // processor.
        if (productId != null && billingProcessor != null) {
            billingProcessor.a(this, productId);
        } else {
            AppUtils.showGenericError();
        }
    }

    @OnClick(R.id.buy_500)
    void buy500() {
        purchaseProduct("mg_buy_500");
    }

    @OnClick(R.id.buy_1000)
    void buy1000() {
        purchaseProduct("mg_buy_1000");
    }

    @OnClick(R.id.buy_5000)
    void buy5000() {
        purchaseProduct("mg_buy_5000");
    }

    @OnClick(R.id.buy_10000)
    void buy10000() {
        purchaseProduct("mg_buy_10000");
    }

    @OnClick(R.id.buy_50000)
    void buy50000() {
        purchaseProduct("mg_buy_50000");
    }

    @OnClick(R.id.get_free_coins)
    void getFreeCoins() {
        // The free-coins option only closes this screen.
        onBackPressed();
    }

    @OnClick(R.id.restore_purchases)
    void restorePurchases() {
        if (billingProcessor != null) {
            // A restore started by the user passes true, so the outcome is reported whether it
            // succeeds or fails.
            new RestorePurchasesTask(true).execute();
        }
    }

    private class RestorePurchasesTask extends AsyncTask<Void, Void, Boolean> {
        private boolean showResult;

        public RestorePurchasesTask(boolean showResult) {
            this.showResult = showResult;
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {
            if (billingProcessor != null) {
                return billingProcessor.f();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (isAlive()) {
                // With showResult false, a false result still falls through to
                // reprocessOwnedPurchases; only a restore started by the user stops at the error
                // message.
                if (!result && showResult) {
                    AppUtils.showGenericError();
                } else {
                    reprocessOwnedPurchases();
                    if (showResult) {
                        AppUtils.showTitledMessage(PurchaseCoinsActivity.this, null, getString(R.string.restore_purchase_success_text));
                    }
                }
            }
        }
    }
}
