/*
 * Receives the purchases found by a purchase query, or an error message instead.
 */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResultInterface {

    void onBillingSetupFinished(List<Purchase> purchases);

    void onError(String error);
}
