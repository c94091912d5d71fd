/*
 * Purchase outcome callbacks: verified success, unverified success, or a failure with code and
 * message.
 */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.Purchase;

public interface PlayInterface {

    void succ(Purchase purchase);

    void succNotVerified(Purchase purchase);

    void fail(int code, String error);
}
