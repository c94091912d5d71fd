package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;

import java.util.Collections;

/** Tests only: the stand-in client on which every purchase flow is paid, the way a finished payment would be. */
public class PaidBillingClient extends BillingClient {

    public PaidBillingClient(BillingClient built) {
        super(built.listener);
    }

    @Override
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        try {
            purchase = new Purchase("{\"productId\":\"" + params.skuDetails.getSku() + "\",\"purchaseToken\":\"token-"
                    + params.skuDetails.getSku() + "\",\"purchaseState\":" + Purchase.PurchaseState.PURCHASED + "}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(purchase.getPurchaseToken(), purchase);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
    }
}
