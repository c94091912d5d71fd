// Stand-in of the Play Billing library (no store is reachable here): only what this library calls and a game reads back.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
