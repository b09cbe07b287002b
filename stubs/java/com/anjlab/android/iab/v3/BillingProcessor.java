// Stand-in for the in-app billing library (Google Play billing), a store service that can't be
// had here. It answers unpaid: a(), the purchase, reaches no store and no product is owned. Only
// a test's own call to recordPurchase completes the purchase that a() asked for.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingProcessor {

    public interface IBillingHandler {

        void onProductPurchased(String productId, TransactionDetails details);

        /**
         * The purchase history has been restored from the store.
         */
        void a();

        /**
         * Never called by this stub; the library calls it when billing or a purchase fails.
         */
        void onBillingError(int errorCode, Throwable error);

        /**
         * Billing is ready for use.
         */
        void b();
    }

    private final Map<String, TransactionDetails> ownedProducts = new LinkedHashMap<>();
    private volatile IBillingHandler handler;
    private String purchaseInProgress;

    /**
     * Reports billing ready to the handler once the caller's current main thread work is done,
     * so the caller has kept this processor by then.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        // context and licenseKey are ignored here; the library binds its billing service through
        // the context and checks purchase signatures with the key.
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IBillingHandler current = BillingProcessor.this.handler;
                if (current != null) {
                    current.b();
                }
            }
        });
    }

    /**
     * No store can be reached, so no purchase flow starts (returns false); productId is kept as the
     * purchase in progress, which only a test's recordPurchase completes.
     */
    public synchronized boolean a(Activity activity, String productId) {
        purchaseInProgress = productId;
        return false;
    }

    /**
     * Removes an owned product, so it can be bought again. Returns whether it was owned.
     */
    public synchronized boolean c(String productId) {
        return ownedProducts.remove(productId) != null;
    }

    /**
     * Details of an owned product, or null if it is not owned.
     */
    public synchronized TransactionDetails d(String productId) {
        return ownedProducts.get(productId);
    }

    /**
     * The ids of the owned products.
     */
    public synchronized List<String> e() {
        return new ArrayList<>(ownedProducts.keySet());
    }

    /**
     * Refreshes the owned products from the store. Nothing is owned there, so the recorded ones
     * stay as they are. Returns whether the refresh succeeded.
     */
    public boolean f() {
        return true;
    }

    /**
     * Stops all further calls to the handler.
     */
    public void release() {
        // Only the handler is dropped; the library's release also unbinds from the billing
        // service.
        handler = null;
    }

    /**
     * For tests only: completes the purchase in progress of productId under orderId, as the store
     * would: records it as owned and reports it to the handler's onProductPurchased.
     */
    public void recordPurchase(String productId, String orderId) {
        TransactionDetails details = new TransactionDetails(orderId);
        synchronized (this) {
            if (!productId.equals(purchaseInProgress)) {
                throw new IllegalStateException("no purchase of " + productId + " was started");
            }
            purchaseInProgress = null;
            ownedProducts.put(productId, details);
        }
        IBillingHandler current = handler;
        if (current != null) {
            current.onProductPurchased(productId, details);
        }
    }
}
