/*
 * Runs Google Play purchases through one shared, lazily built BillingClient and a few static
 * fields. googlePlay stores the caller's callback and product type, connects, looks up the sku and
 * launches the purchase screen. The result then reaches the client-wide PurchasesUpdatedListener.
 * Depending on a manifest flag, that listener either acknowledges each purchase and saves its
 * JSON, or hands it back unverified. Other entry points query sku details, consume a token, list
 * owned inapp purchases and end the connection. Because the listener reads playInterface when
 * results arrive, each googlePlay call replaces the target of earlier purchases' results.
 */
package com.galtetec.googleplaysdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galtetec.googleplaysdk.callback.ConsumptionInterface;
import com.galtetec.googleplaysdk.callback.PlayInterface;
import com.galtetec.googleplaysdk.callback.PurchasesResultInterface;
import com.galtetec.googleplaysdk.callback.QuerySkuDetailsInterface;
import com.galtetec.interactivesdk.config.GameConfig;
import com.galtetec.interactivesdk.utils.SharedPreferencesUtils;
import com.galtetec.interactivesdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayUtils {
    /**
     * Callback for purchase results. It is read by the shared listener, by the googlePlay
     * connection callbacks and by handlePurchase, and each googlePlay call overwrites it.
     */
    public static PlayInterface playInterface;
    private static final int SHOPP = 0;
    /**
     * Status code passed to fail for unsuccessful orders, empty sku lookups and purchases that are
     * not in the PURCHASED state.
     */
    private static final int ORDERERROR = 1;
    /**
     * Null until the first getBillingClient call and again after onDeta; every method here goes
     * through this single instance.
     */
    public static BillingClient billingClient = null;
    public static String INAPP = "inapp";
    public static String SUBS = "subs";
    /**
     * Sku type for the next queryShopp lookup; googlePlay sets it before connecting.
     */
    public static String type = "";
    /**
     * SharedPreferences key holding the JSON of the most recent purchase handled on the verify
     * path; each new purchase overwrites the previous one.
     */
    public static String SpKey="play_json";

    /**
     * Builds the client only when none exists, using the activity's application context. On later
     * calls the activity argument is ignored and the existing client, with its listener, is
     * returned.
     */
    public static BillingClient getBillingClient(final Activity activity) {
        if (null == billingClient) {
            billingClient = BillingClient.
                    newBuilder(activity.getApplicationContext()).
                    setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // Only an OK code with a non-null list reaches the per-purchase loop;
                            // any other code, or OK with a null list, goes to the failure branch.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                for (Purchase purchase : purchases) {
                                    // This return leaves the whole listener, so when no callback
                                    // is set, no purchase in the list is processed.
                                    if (null == playInterface) {
                                        return;
                                    }
                                    // The manifest flag is re-read for every purchase.
                                    if (getPlayVerify()) {
                                        handleacknowledgePurchase(purchase, playInterface);
                                        // The acknowledgement above runs asynchronously, so the
                                        // JSON is saved right away, before its outcome is known.
                                        SharedPreferencesUtils.setParam(GameConfig.getActivity(),SpKey,purchase.getOriginalJson());
                                    } else {
                                        playInterface.succNotVerified(purchase);
                                    }
                                }
                            } else {
                                if (null == playInterface) {
                                    return;
                                }
                                // Every non-OK response, including a user cancel, is reported with
                                // ORDERERROR rather than the billing response code.
                                playInterface.fail(ORDERERROR, "订单未成功" + billingResult.getDebugMessage());
                            }
                        }
                    }).
                    enablePendingPurchases().build();
        }
        return billingClient;
    }


    /**
     * @param shoppid          shoppid
     * @param playType         inapp 或 subs
     * @param activity
     * @param googlePlayInterface
     * @param accountId
     */
    public static void googlePlay(final Activity activity, final String shoppid, String playType, final PlayInterface googlePlayInterface, final String accountId) {
        // These static fields must be set before connecting, because the listener and queryShopp
        // read them instead of the parameters.
        playInterface = googlePlayInterface;
        type = playType;
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Passes the static callback, which equals googlePlayInterface unless another
                    // googlePlay call replaced it in the meantime.
                    queryShopp(shoppid, playInterface, activity, accountId);
                } else {
                    playInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Disconnection is reported with the fixed code 17, the same code querySkuDetails
                // uses.
                playInterface.fail(17, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * @param list      sku ids
     * @param activity
     * @param type
     */
    public static void querySkuDetails(final List<String> list, final QuerySkuDetailsInterface querySkuDetailsInterface, final Activity activity, final String type) {
        // Connects, then queries the given skus with the given type. Unlike googlePlay, it leaves
        // the static playInterface and type unchanged.
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetailsing(list, querySkuDetailsInterface, activity, type);
                } else {
                    querySkuDetailsInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                querySkuDetailsInterface.fail(17, "onBillingServiceDisconnected");
            }
        });
    }


    /**
     * Must run only after a successful setup, because it uses billingClient directly. A null or
     * empty list is reported as ORDERERROR even when the response code was OK; otherwise the whole
     * list goes to succ.
     */
    private static void querySkuDetailsing(final List<String> list, final QuerySkuDetailsInterface querySkuDetailsInterface, final Activity activity, String types) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(list).setType(types);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (null != skuDetailsList && 0 != skuDetailsList.size()) {
                            querySkuDetailsInterface.succ(skuDetailsList);
                        } else {
                            querySkuDetailsInterface.fail(ORDERERROR, "商品未查询到" + billingResult.getDebugMessage());
                        }
                    }
                });
    }


    /**
     * Reconnects with empty callbacks, so neither success nor disconnection is reported;
     * queryPurchasesList uses it after a disconnect.
     */
    private static void startConnection(final Activity activity) {
        getBillingClient(activity).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }


    private static void queryShopp(final String shoppid, final PlayInterface playInterface, final Activity activity, final String accountId) {
        List<String> skuList = new ArrayList<>();
        skuList.add(shoppid);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (null != skuDetailsList && 0 != skuDetailsList.size()) {
                            for (int i = 0; i < skuDetailsList.size(); i++) {
                                SkuDetails skuDetails = skuDetailsList.get(i);
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(accountId)
                                        .build();
                                billingClient.launchBillingFlow(activity, billingFlowParams);
                            }
                        } else {
                            playInterface.fail(ORDERERROR, "商品未查询到" + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * 消耗商品
     *
     * @param purchaseToken
     */

    public static void consumption(String purchaseToken, final ConsumptionInterface consumptionInterface) {
        // Consumes a token so the product can be bought again. No connection is started here, so
        // it depends on one opened by an earlier call on the shared client.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumptionInterface.successful();
                } else {
                    consumptionInterface.onError(billingResult.getDebugMessage());
                }
            }
        };
        getBillingClient(GameConfig.getActivity()).consumeAsync(consumeParams, listener);
    }

    /**
     * 断开连接
     */
    public static void onDeta() {
        // Nulling the field after endConnection makes the next getBillingClient build a fresh
        // client. If none existed, one is built here only to be ended.
        getBillingClient(GameConfig.getActivity()).endConnection();
        billingClient = null;
    }


    /**
     * 处理购买
     *
     * @param purchase
     */
    private static void handlePurchase(final Purchase purchase) {

        // Consumes rather than acknowledges, and reports through the static playInterface. A
        // purchase that is not PURCHASED, or is already acknowledged, gets no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient(GameConfig.getActivity()).consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            playInterface.succ(purchase);
                        } else {
                            playInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            }
        }
    }


    /**
     * 确认购买
     *
     * @param purchase
     */
    public static void handleacknowledgePurchase(final Purchase purchase, final PlayInterface googlePlayInterface) {
        // Three outcomes: a PURCHASED, unacknowledged purchase is acknowledged asynchronously,
        // then succ or fail follows. An already acknowledged one fails with 18, and any other
        // state, such as pending, fails with ORDERERROR.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                getBillingClient(GameConfig.getActivity()).acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            googlePlayInterface.succ(purchase);
                        } else {
                            googlePlayInterface.fail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                googlePlayInterface.fail(18, "已验证订单");
            }
        } else {
            googlePlayInterface.fail(ORDERERROR, "订单待处理");
        }
    }


    /**
     * 处理未完成商品 可查询长期商品 或者消耗商品（未消耗）
     */

    public static void queryPurchasesList(final PurchasesResultInterface purchasesResultInterface) {
        // Connects, then synchronously lists owned purchases of type "inapp" only, so
        // subscriptions are not returned.
        getBillingClient(GameConfig.getActivity()).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Purchase.PurchasesResult inAppPurchaseList = getBillingClient(GameConfig.getActivity()).queryPurchases("inapp");
                    // A missing or empty list is reported through onError with the result's debug
                    // message, not as an empty success.
                    if (null == inAppPurchaseList || null == inAppPurchaseList.getPurchasesList() || inAppPurchaseList.getPurchasesList().size() == 0) {
                        purchasesResultInterface.onError(inAppPurchaseList.getBillingResult().getDebugMessage());
                    } else {
                        purchasesResultInterface.onBillingSetupFinished(inAppPurchaseList.getPurchasesList());
                    }
                } else {
                    // Here onError receives only the response code as text; the debug message goes
                    // to the log.
                    purchasesResultInterface.onError(billingResult.getResponseCode() + "");
                    try{
                        Utils.log(billingResult.getDebugMessage() + "::::" + billingResult.getResponseCode());
                    }catch (Exception e){
                        Utils.log("打印出错");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reports the disconnect, then reconnects with empty callbacks, so the caller must
                // query again to get results.
                purchasesResultInterface.onError("onBillingServiceDisconnected");
                startConnection(GameConfig.getActivity());
            }
        });
    }



    /**
     * Reads the boolean meta-data "play_verify" from the application's manifest entry. Missing
     * meta-data or a missing key yields false, so purchases go to succNotVerified. If the package
     * lookup fails, the method returns true and the acknowledge path is taken.
     */
    private static boolean getPlayVerify() {
        try {
            ApplicationInfo appInfo = GameConfig.getActivity().getPackageManager()
                    .getApplicationInfo(GameConfig.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            boolean playVerify = appInfo.metaData != null && appInfo.metaData.getBoolean("play_verify");
            Utils.log( "google  验证状态 " + playVerify);
            return playVerify;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
