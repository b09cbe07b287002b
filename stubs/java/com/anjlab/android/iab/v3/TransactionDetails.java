// Stand-in for the in-app billing library, a store service that can't be had here: the details
// of a purchase that a test recorded through BillingProcessor.recordPurchase.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    /**
     * The purchase as the store reported it.
     */
    public final PurchaseInfo e;

    /**
     * Holds only an order id; the library's details also carry a purchase token.
     */
    TransactionDetails(String orderId) {
        e = new PurchaseInfo(new PurchaseData(orderId));
    }

    public static class PurchaseInfo {

        /**
         * The purchase's data.
         */
        public final PurchaseData c;

        PurchaseInfo(PurchaseData purchaseData) {
            c = purchaseData;
        }
    }

    public static class PurchaseData {

        /**
         * The order id.
         */
        public final String g;

        PurchaseData(String orderId) {
            g = orderId;
        }
    }
}
