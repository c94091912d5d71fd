/*
 * Receives the product details found for the queried ids, or a failure code and message.
 */
package com.galtetec.googleplaysdk.callback;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QuerySkuDetailsInterface {

    void succ(List<SkuDetails> skuDetailsList);

    void fail(int code, String error);
}
