// Stand-in of the Play Billing library (no store is reachable here): only what this library calls and a game reads back.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
