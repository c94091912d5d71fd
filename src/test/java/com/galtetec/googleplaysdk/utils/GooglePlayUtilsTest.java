/*
 * Robolectric tests that drive GooglePlayUtils' static entry points and pass them one recorder,
 * Calls, which implements every callback interface and logs each answer as a string in arrival
 * order, so each test asserts the exact sequence of answers. setUp clears the static billingClient
 * and registers a fresh activity, so no client or connection is carried over from an earlier test.
 * The BillingClient used here answers every purchase flow as cancelled. buyPaid swaps in
 * PaidBillingClient, which keeps the built client's listener, reports a PURCHASED purchase whose
 * token is "token-" plus the id, and records that purchase as owned, so consume, acknowledge and
 * purchase queries can find it.
 */
package com.galtetec.googleplaysdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.android.billingclient.api.PaidBillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;
import com.galtetec.googleplaysdk.callback.QuerySkuDetailsInterface;
import com.galtetec.interactivesdk.config.GameConfig;
import com.galtetec.interactivesdk.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayUtilsTest {
    private Activity activity;
    private final Calls calls = new Calls();

    @Before
    public void setUp() {
        // Cleared so the next call does not reuse a client left by an earlier test, such as one
        // made paid by buyPaid or ended by onDeta.
        GooglePlayUtils.billingClient = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The static GameConfig field would otherwise still point at the previous test's activity.
        GameConfig.setActivity(activity);
    }

    @Test
    public void buyingOnTheUnpaidStoreFails() {
        GooglePlayUtils.googlePlay(activity, "gold", GooglePlayUtils.INAPP, calls, "account");
        GooglePlayUtils.googlePlay(activity, " ", GooglePlayUtils.INAPP, calls, "account");

        assertEquals(2, calls.said.size());
        assertTrue(calls.said.get(0), calls.said.get(0).startsWith("fail 1 订单未成功"));
        assertTrue(calls.said.get(1), calls.said.get(1).startsWith("fail 1 商品未查询到"));
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndSavedWhenVerified() {
        Purchase purchase = buyPaid();

        assertEquals(Arrays.asList("succ"), calls.said);
        assertEquals(purchase.getOriginalJson(), preferences().getString(GooglePlayUtils.SpKey, null));
    }

    @Test
    public void paidPurchaseIsHandedOnUnverifiedWhenVerifyIsOffOrMissing() {
        ApplicationInfo appInfo = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // Two cases run in one test: first play_verify is false, then metaData is null. Both are
        // expected to give succNotVerified, and nothing is saved under SpKey.
        appInfo.metaData.putBoolean("play_verify", false);

        // PaidBillingClient builds the token as "token-" plus the id, so "gold" gives
        // "token-gold".
        assertEquals("token-gold", buyPaid().getPurchaseToken());
        appInfo.metaData = null;
        buyPaid();
        assertEquals(Arrays.asList("succNotVerified", "succNotVerified"), calls.said);
        assertFalse(preferences().contains(GooglePlayUtils.SpKey));
    }

    @Test
    public void queriesDetailsOfExactlyTheAskedIds() {
        GooglePlayUtils.querySkuDetails(Arrays.asList("gold", "gems"), calls, activity, GooglePlayUtils.SUBS);
        GooglePlayUtils.querySkuDetails(new ArrayList<String>(), calls, activity, GooglePlayUtils.SUBS);

        assertEquals("details gold/subs gems/subs", calls.said.get(0));
        assertTrue(calls.said.get(1), calls.said.get(1).startsWith("fail 1 商品未查询到"));
    }

    @Test
    public void consumesOnlyABoughtTokenAndThenItIsGone() {
        Purchase purchase = buyPaid();
        GooglePlayUtils.consumption("never-bought", calls);
        GooglePlayUtils.consumption(purchase.getPurchaseToken(), calls);
        GooglePlayUtils.queryPurchasesList(calls);

        assertEquals(Arrays.asList("succ", "onError", "successful", "onError"), calls.said);
    }

    @Test
    public void alreadyAcknowledgedPurchaseIsRefused() throws Exception {
        // The purchase is built directly with acknowledged true, so no purchase flow runs, and
        // fail 18 with the verified-order message is expected.
        GooglePlayUtils.handleacknowledgePurchase(new Purchase("{\"purchaseToken\":\"token-gold\",\"purchaseState\":"
                + Purchase.PurchaseState.PURCHASED + ",\"acknowledged\":true}"), calls);

        assertEquals(Arrays.asList("fail 18 已验证订单"), calls.said);
    }

    @Test
    public void listsUnfinishedPurchases() {
        // The query is expected to give onError before any purchase, and after buyPaid to list
        // exactly the bought purchase. Purchase has no equals here, so the list must hold the very
        // instance that buyPaid returned.
        GooglePlayUtils.queryPurchasesList(calls);
        Purchase purchase = buyPaid();
        GooglePlayUtils.queryPurchasesList(calls);

        assertEquals(Arrays.asList("onError", "succ", "purchases"), calls.said);
        assertEquals(Arrays.asList(purchase), calls.purchases);
    }

    @Test
    public void disconnectStopsConsumingUntilReconnected() {
        Purchase purchase = buyPaid();
        // onDeta is expected to end the connection, so the consume that follows gives onError. A
        // BillingClient cannot connect again after endConnection, so getting details for gold
        // means the query is expected to run on a new client.
        GooglePlayUtils.onDeta();
        GooglePlayUtils.consumption(purchase.getPurchaseToken(), calls);
        GooglePlayUtils.querySkuDetails(Arrays.asList("gold"), calls, activity, GooglePlayUtils.INAPP);

        assertEquals(Arrays.asList("succ", "onError", "details gold/inapp"), calls.said);
    }

    /** Buys gold on the stand-in made paid for tests, through googlePlay as a game calls it. */
    private Purchase buyPaid() {
        // A new PaidBillingClient per call, so its owned map starts empty. It keeps the listener
        // of the client that getBillingClient gives, so the paid result reaches GooglePlayUtils'
        // own purchase handling.
        GooglePlayUtils.billingClient = new PaidBillingClient(GooglePlayUtils.getBillingClient(activity));
        GooglePlayUtils.googlePlay(activity, "gold", GooglePlayUtils.INAPP, calls, "account");
        // Only succ or succNotVerified set this, so after a failed purchase it still holds the
        // previous purchase, or null.
        return calls.purchase;
    }

    private SharedPreferences preferences() {
        // Same file name and mode that SharedPreferencesUtils.setParam writes to, so values saved
        // under SpKey can be read back here.
        return activity.getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    /** What a game hands in: records each answer in order. */
    private static class Calls implements PlayInterface, QuerySkuDetailsInterface, PurchasesResultInterface, ConsumptionInterface {
        /**
         * One entry per callback in call order. succ and succNotVerified also keep the purchase,
         * and onBillingSetupFinished keeps the list.
         */
        final List<String> said = new ArrayList<>();
        Purchase purchase;
        List<Purchase> purchases;

        @Override
        public void succ(Purchase purchase) {
            this.purchase = purchase;
            said.add("succ");
        }

        @Override
        public void succNotVerified(Purchase purchase) {
            this.purchase = purchase;
            said.add("succNotVerified");
        }

        @Override
        public void fail(int code, String error) {
            // Code and message are joined with spaces, so assertions can match on a prefix such as
            // "fail 1 " plus the message.
            said.add("fail " + code + " " + error);
        }

        @Override
        public void succ(List<SkuDetails> skuDetailsList) {
            // Gives "details" plus " id/type" for each item, for example "details gold/inapp". An
            // empty list gives just "details".
            StringBuilder details = new StringBuilder("details");
            for (SkuDetails skuDetails : skuDetailsList) {
                details.append(' ').append(skuDetails.getSku()).append('/').append(skuDetails.getType());
            }
            said.add(details.toString());
        }

        @Override
        public void onBillingSetupFinished(List<Purchase> purchases) {
            this.purchases = purchases;
            said.add("purchases");
        }

        @Override
        public void onError(String error) {
            // The message is dropped, because the tests only check that an error was reported.
            said.add("onError");
        }

        @Override
        public void successful() {
            said.add("successful");
        }
    }
}
