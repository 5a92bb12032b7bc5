// Stand-in for the app store's billing service (Google Play Billing), which is not rebuilt here:
// every purchase answers unpaid. Only a test may hand it another store with setStore.
package com.draronix.voice.stubs;

public class BillingServiceStub {
    public static class Purchase {
        public final String sku, orderId, purchaseToken;
        public final long purchaseTime;
        public final int purchaseState;

        public Purchase(String sku, String orderId, String purchaseToken, long purchaseTime, int purchaseState) {
            this.sku = sku;
            this.orderId = orderId;
            this.purchaseToken = purchaseToken;
            this.purchaseTime = purchaseTime;
            this.purchaseState = purchaseState;
        }
    }

    /**
     * Answers a purchase of sku: the purchase, or null when it is not paid.
     */
    public interface Store {
        Purchase purchase(String sku);
    }

    public interface OnPurchaseListener {
        void onPurchase(Purchase purchaseOrNull);
    }

    private static final Store UNPAID = sku -> null;
    private static Store sStore = UNPAID;

    /**
     * For tests only; null restores the unpaid answer.
     */
    public static void setStore(Store store) {
        sStore = store != null ? store : UNPAID;
    }

    public static void purchase(String sku, OnPurchaseListener listener) {
        listener.onPurchase(sStore.purchase(sku));
    }
}
