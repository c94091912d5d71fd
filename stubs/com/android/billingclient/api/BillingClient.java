// Stand-in of the Play Billing library (no store is reachable here): only what this library calls and a game reads back.
// It answers unpaid: a purchase flow is always cancelled, and nothing is owned that a payment did not add.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    final PurchasesUpdatedListener listener;
    /** Owned purchases by token. */
    final Map<String, Purchase> owned = new LinkedHashMap<>();
    private boolean connected;
    /** Once its connection is ended, a client cannot connect again. */
    private boolean closed;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's builder uses it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Reports setup at once on the caller's thread and never calls onBillingServiceDisconnected,
     * whereas the library answers asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = !closed;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
        closed = true;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            if (connected && sku != null && !sku.trim().isEmpty()) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Opens no purchase screen and returns nothing; the library returns a BillingResult and shows
     * the store's purchase flow.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                "Purchase of " + params.skuDetails.getSku() + " cancelled: not paid"), null);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult billingResult = ownedResult(params.purchaseToken);
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            owned.remove(params.purchaseToken);
        }
        responseListener.onConsumeResponse(billingResult, params.purchaseToken);
    }

    /**
     * Only checks ownership: the stored purchase is not marked acknowledged, unlike in the
     * library.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(ownedResult(params.purchaseToken));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), connected ? new ArrayList<>(owned.values()) : null);
    }

    private BillingResult ownedResult(String purchaseToken) {
        return owned.containsKey(purchaseToken) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + purchaseToken);
    }

    /** The answer to a call, or service-disconnected while the client is not connected. */
    private BillingResult result(int responseCode, String debugMessage) {
        return connected ? new BillingResult(responseCode, debugMessage)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }
}
