/*
 * Connects to Google Play Billing, looks up product prices, launches purchase flows and sends
 * purchase results to Unity and to reporting. When setup succeeds, the client is marked connected,
 * unconsumed purchases are gathered, and a feature check sets useProductApi. That flag then picks
 * the ProductDetails or SkuDetails branch for every price lookup, purchase launch and purchase
 * parse. Queries and flows go through runWhenConnected, which runs work on the UI thread only
 * while connected and otherwise starts a reconnect instead. Purchases arriving in
 * onPurchasesUpdated are signature-checked and forwarded according to the shared
 * PendingPurchaseState, and Unity's answer returns through handlePurchase, verifyValidPurchase or
 * consumeByOrderId to consume or acknowledge. billingClient stays null until connectBillingClient
 * runs, so that call must come first.
 */
package billing;

import paysupport.PurchaseReporter;
import paysupport.SignatureVerifier;
import paysupport.SkuTypes;
import paysupport.BillingLog;

import app.analytics.Analytics;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;
import ym.android.pay.unityInterface.IabCarrier;

/**
 * The class is its own purchases-updated and connection-state listener, so purchase results and
 * setup or disconnect events for the client built in connectBillingClient all land in this
 * instance.
 */
public class BillingController implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, SkuDetailsResponseListener {
    private final Activity activity;

    private BillingClient billingClient;

    /**
     * Code sent to Unity for failures detected inside this class rather than reported by Play; the
     * numbers in the neighbouring log messages (111 up to 666) tell the failing step apart.
     */
    private final int defaultErrorCode = -100;
    private final PendingPurchaseState pendingState;

    /**
     * Both details caches are keyed by product id, while unconsumedPurchases is keyed by order id,
     * so two purchases with the same order id keep only the later one.
     */
    private final ConcurrentHashMap productDetailsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap skuDetailsCache = new ConcurrentHashMap();
    private final ConcurrentHashMap unconsumedPurchases = new ConcurrentHashMap();

    /**
     * Set by enableOneTime when a one-time product is dispatched; no shown code sets it back to
     * false.
     */
    private boolean oneTimeEnabled;
    private boolean subscriptionAcked = false;

    /**
     * True from a successful setup until onBillingServiceDisconnected; runWhenConnected reads it
     * to decide whether work runs or a reconnect starts.
     */
    private boolean connected = false;
    /**
     * Decided once per successful setup by checkSubscriptionSupport; it picks getProducts or
     * getSkus everywhere a purchase's product id is read.
     */
    private boolean useProductApi = false;

    /**
     * Returns the cached formatted price, or null on a cache miss, in which case the price arrives
     * later through a Unity message.
     */
    public String getPrice(String str) {
        return this.useProductApi ? getProductDetailsPrice(str) : getSkuDetailsPrice(str);
    }

    // Returns null while the details are still being queried; the price is then pushed to Unity.
    private String getProductDetailsPrice(String str) {
        ProductDetails cachedProductDetails = getCachedProductDetails(str);
        if (cachedProductDetails == null) {
            queryProductDetailsWithConnection(str, (billingResult, list) -> {
                refreshProductPrice(str, billingResult, list);
            });
            return null;
        }
        return formatProductPrice(str, cachedProductDetails);
    }

    /**
     * On a cache miss the SKU query runs, and refreshSkuPrice pushes the price to Unity when it
     * arrives; a hit returns SkuDetails.getPrice directly.
     */
    private String getSkuDetailsPrice(String str) {
        SkuDetails cachedSkuDetails = getCachedSkuDetails(str);
        if (cachedSkuDetails == null) {
            querySkuDetailsSafely(str, (billingResult, list) -> {
                refreshSkuPrice(str, billingResult, list);
            });
            return null;
        }
        return cachedSkuDetails.getPrice();
    }

    /**
     * An empty list counts as a failed payment. Otherwise, for an in-app purchase "gems" with
     * order "O1" and a subscription "vip", the analytics string becomes "gems,vip," and the
     * pending report becomes "gems_O1@".
     */
    private void handlePurchases(List<Purchase> purchase) {
        if (purchase.isEmpty()) {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 222");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            return;
        }

        StringBuilder restorePurchases = new StringBuilder();
        StringBuilder pendingPurchases = new StringBuilder();
        for (Purchase item : purchase) {
            String productId;
            // Only the first product id of each purchase is used; purchases with no ids are
            // skipped entirely and are not verified.
            List list = useProductApi ? item.getProducts() : item.getSkus();
            if (list == null || list.size() <= 0) {
                continue;
            }
            productId = useProductApi ? (String) (item.getProducts()).get(0) : (String) (item.getSkus()).get(0);
            String purchaseToken = item.getPurchaseToken();
            String orderId = item.getOrderId();

            restorePurchases.append(productId).append(",");
            // Subscriptions are reported one at a time, while other products are batched into one
            // pending report separated by "@".
            if (SkuTypes.isSubscription(productId)) {
                PurchaseReporter.reportSubscriptionPurchase(productId, purchaseToken, orderId);
            } else {
                pendingPurchases.append(productId).append("_").append(orderId).append("@");
            }
            // Forwarding to Unity happens only when the product matches the current pending
            // purchase or subscription restore.
            verifyPurchaseState(productId, purchaseToken, orderId);
        }
        // Skipped when every purchase lacked a product id.
        if (!TextUtils.isEmpty(restorePurchases)) {
            Analytics.getInstance().trackEvent("pay", "onPurchasesUpdated", restorePurchases.toString());
        }
        if (!TextUtils.isEmpty(pendingPurchases.toString())) {
            PurchaseReporter.reportPending(pendingPurchases.toString());
        }
    }


    // Invokes a static method by reflection, using the runtime classes of the arguments as parameter types.
    public static void sendUnityMessage(@NonNull String str, @NonNull String str2, @NonNull Object[] objArr) {
        // Because parameter types come from the arguments' runtime classes, three String arguments
        // look up a method declared as (String, String, String), and a method declared with wider
        // types would not be found. The receiver passed to invoke is ignored for a static method.
        // Any failure is printed and swallowed, so callers get no signal.
        try {
            Class<?> cls = Class.forName(str);
            Class<?>[] clsArr = new Class[objArr.length];
            for (int i = 0; i < objArr.length; i++) {
                clsArr[i] = objArr[i].getClass();
            }
            cls.getMethod(str2, clsArr).invoke(cls, objArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
    /**
     * Nothing is reported when the product id is empty; the response code is passed through
     * without being checked.
     */
    private static void reportAcknowledgeResult(String productId, String orderId, BillingResult billingResult) {
        if (!TextUtils.isEmpty(productId)) {
            PurchaseReporter.reportAcknowledge(productId, orderId, billingResult.getResponseCode());
        }
    }

    /**
     * Requires a connected client, which is why callers route it through runWhenConnected; the
     * result is only reported, never retried.
     */
    private void acknowledgePurchase(String purchaseToken, String productId, String orderId) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            reportAcknowledgeResult(productId, orderId, billingResult);
        });
    }

    /**
     * The log line is written for every response code, and only the response code from the result
     * is reported.
     */
    private static void reportConsumeResult(String productId, String purchaseToken, String orderId, BillingResult billingResult, String purchaseToken2) {
        BillingLog.log("consumePurchaseAsync  ok sku:" + productId + " purchaseToken:" + purchaseToken);
        if (!TextUtils.isEmpty(productId)) {
            PurchaseReporter.reportConsume(productId, orderId, billingResult.getResponseCode());
        }
    }

    /**
     * The asynchronous consume result reaches reportConsumeResult; nothing here updates
     * unconsumedPurchases.
     */
    private void consumePurchase(String purchaseToken, String productId, String orderId) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        BillingLog.log("consumePurchaseAsync  sku:" + productId + " purchaseToken:" + purchaseToken);
        billingClient.consumeAsync(consumeParams, (billingResult, str) -> {
            reportConsumeResult(productId, purchaseToken, orderId, billingResult, str);
        });
    }


    /**
     * On any non-OK response nothing is sent, so the Unity price text stays as it was. On OK the
     * message is "id@price", for example "coins_100@$0.99", addressed to the "YmPay(Clone)"
     * object's RefreshPriceText.
     */
    private void refreshProductPrice(String str, BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            cacheProductDetails(list);
            ProductDetails cachedProductDetails = getCachedProductDetails(str);
            if (cachedProductDetails != null && TextUtils.equals(cachedProductDetails.getProductId(), str)) {
                sendUnityMessage("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", str + "@" + formatProductPrice(str, cachedProductDetails)});
            }
        }
    }

    private void refreshSkuPrice(String str, BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            cacheSkuDetails(list);
            SkuDetails cachedSkuDetails = getCachedSkuDetails(str);
            if (cachedSkuDetails != null && TextUtils.equals(cachedSkuDetails.getSku(), str)) {
                sendUnityMessage("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", str + "@" + cachedSkuDetails.getPrice()});
            }
        }
    }

    /**
     * str is the account/profile value for the flow and str2 is the product to buy; any non-OK
     * query result is reported to Unity as -100.
     */
    private void onProductDetailsForPurchase(String str, String str2, BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            launchProductFlowWithList(str, str2, list);
        } else {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
        }
    }

    private void launchProductFlow(String str, String productId) {
        ProductDetails productDetails = (ProductDetails) productDetailsCache.get(str);
        if (productDetails == null) {
            queryProductDetailsWithConnection(str, (billingResult, list) -> {
                onProductDetailsForPurchase(productId, str, billingResult, list);
            });
            return;
        }
        launchBillingFlow(productId, productDetails);
    }

    private void onSkuDetailsForPurchase(String productId, String productIdParam, BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() == 0) {
            launchSkuFlowWithList(productId, productIdParam, list);
        } else {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
        }
    }

    /**
     * Same argument roles as launchProductFlow: the first argument is the SKU looked up, and the
     * second goes into the flow parameters.
     */
    private void launchSkuFlow(String productId, String productId2) {
        SkuDetails skuDetails = (SkuDetails) skuDetailsCache.get(productId);
        if (skuDetails == null) {
            querySkuDetailsSafely(productId, (billingResult, list) -> {
                onSkuDetailsForPurchase(productId2, productId, billingResult, list);
            });
            return;
        }
        launchSkuBillingFlow(productId2, skuDetails);
    }

    /**
     * Queries exactly one product, typed as SUBS or INAPP through SkuTypes.isSubscription, and
     * hands the response to the given listener.
     */
    private void queryProductDetails(@NonNull String str, ProductDetailsResponseListener productDetailsResponseListener) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(str);
        String productType = SkuTypes.isSubscription(str) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(str).setProductType(productType).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);

    }

    private void querySkuDetails(String sku, SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(sku);
        String skuType = SkuTypes.isSubscription(sku) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        SkuDetailsParams.Builder builder = skuDetailsParamsBuilder.setSkusList(arrayList).setType(skuType);

        SkuDetailsParams skuDetailsParams = builder.build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
    }

    /**
     * An empty result reports 444. If the requested product is not among the cached entries
     * afterwards, 555 is reported.
     */
    private void launchProductFlowWithList(String str, String sku, List<ProductDetails> list) {
        if (isNullOrEmpty(list)) {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            return;
        }
        // cacheProductDetails does not overwrite, so a product that is already cached keeps its
        // older entry.
        cacheProductDetails(list);
        ProductDetails productDetails = getCachedProductDetails(sku);
        if (productDetails != null) {
            launchBillingFlow(str, productDetails);
        } else {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
        }
    }

    private void launchSkuFlowWithList(String str, String str2, List<SkuDetails> list) {
        if (isNullOrEmpty(list)) {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            return;
        }
        cacheSkuDetails(list);
        SkuDetails skuDetails = getCachedSkuDetails(str2);
        if (skuDetails != null) {
            launchSkuBillingFlow(str, skuDetails);
        } else {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
        }
    }

    /**
     * If the client is not connected, this purchase request is not queued; Unity hears of the
     * failure only when a purchase is pending.
     */
    private void launchProductPurchase(String productId, String productId2) {
        runWhenConnected(() -> {
            launchProductFlow(productId, productId2);
        });
    }

    private void launchSkuPurchase(String productId, String productId2) {
        runWhenConnected(() -> {
            launchSkuFlow(productId, productId2);
        });
    }

    /**
     * Used after ITEM_ALREADY_OWNED: the owned in-app purchases re-enter onPurchasesUpdated as an
     * OK result, so they go through signature checks and forwarding again.
     */
    private void restoreInAppPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                onPurchasesUpdated(billingResult, list);
            }
        });
    }

    /**
     * Two independent queries whose callbacks may finish in either order; only OK results are
     * stored for a later reverifyUnconsumedPurchases.
     */
    private void restorePurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    addUnconsumedPurchases(list);
                }
            }
        });
        QueryPurchasesParams queryPurchasesParams2 = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams2, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    addUnconsumedPurchases(list);
                }
            }
        });
    }

    private void querySkuDetailsSafely(String productId, SkuDetailsResponseListener skuDetailsResponseListener) {
        runWhenConnected(() -> {
            querySkuDetails(productId, skuDetailsResponseListener);
        });
    }

    /**
     * Only ever sets the flag to true.
     */
    private void enableOneTime() {
        oneTimeEnabled = true;
    }

    /**
     * Purchases belonging to the current pending purchase or subscription restore are left out,
     * because that flow handles them. The first acknowledged subscription ends the loop, so
     * purchases after it in the list are not stored.
     */
    private void addUnconsumedPurchases(List<Purchase> list) {
        String sku;
        if (isNullOrEmpty(list)) {
            return;
        }
        for (Purchase purchase : list) {
            if (useProductApi) {
                if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                    sku = (String) purchase.getProducts().get(0);
                } else {
                    continue;
                }
            } else {
                if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                    sku = (String) purchase.getSkus().get(0);
                } else {
                    continue;
                }
            }
            if (pendingState.isPendingPurchase(sku) || pendingState.isRestoringSubscription(sku)) {
                continue;
            }
            if (SkuTypes.isSubscription(sku)) {
                if (purchase.isAcknowledged()) {
                    break;
                }
            }
            BillingLog.log("onPurchasesUpdated ok unConsumedPurchaseMap add to map sku:" + sku + " orderId:" + purchase.getOrderId());
            unconsumedPurchases.put(purchase.getOrderId(), purchase);
        }
    }

    /**
     * Acknowledgement is skipped when the caller says the purchase is already acknowledged; both
     * shown callers pass false.
     */
    private void acknowledgeIfNeeded(String productId, String purchaseToken, boolean isAcknowledged, String str2) {
        if (isAcknowledged) {
            return;
        }
        runWhenConnected(() -> {
            acknowledgePurchase(purchaseToken, productId, str2);
        });
    }

    /**
     * isOneTime is checked first, so a product matching both predicates only sets the flag.
     * Subscriptions are acknowledged, and anything else is consumed.
     */
    private void dispatchPurchase(String productId, String purchaseToken, boolean isAcknowledged, String orderId) {
        if (SkuTypes.isOneTime(productId)) {
            enableOneTime();
            return;
        }
        if (SkuTypes.isSubscription(productId)) {
            markSubscriptionAcked();
            acknowledgeIfNeeded(productId, purchaseToken, isAcknowledged, orderId);
            return;
        }
        consumeIfNeeded(productId, purchaseToken, orderId);
    }

    private void markSubscriptionAcked() {
        if (subscriptionAcked) {
            return;
        }
        subscriptionAcked = true;
    }

    /**
     * A restore takes precedence over a pending purchase. When neither matches, only
     * handlePurchases's own reporting happens and Unity is not asked to verify.
     */
    private void verifyPurchaseState(String productId, String purchaseToken, String orderId) {
        if (pendingState.isRestoringSubscription(productId)) {
            Analytics.getInstance().trackEvent("restoration", "check", productId + "@" + purchaseToken + "@" + orderId);
            PurchaseReporter.reportRestore(productId, purchaseToken, orderId);
            IabCarrier.notifyVerifyRestore(productId, purchaseToken, orderId);
        } else if (pendingState.isPendingPurchase(productId)) {
            Analytics.getInstance().trackEvent("verification", "check", productId + "@" + purchaseToken + "@" + orderId);
            PurchaseReporter.reportVerify(productId, purchaseToken, orderId);
            IabCarrier.notifyUnityVerifyPurchase(productId, purchaseToken, orderId);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifySignature(String signedData, String signature) {

        // A missing config, or a key still containing the marker text, throws an unchecked
        // exception that propagates out of onPurchasesUpdated.
        YmPayConfig config = YmPay.getInstance().getBaseConfig();

        if (config == null || config.GetPublicKey().contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: " + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return SignatureVerifier.verify(config.GetPublicKey(), signedData, signature);
        } catch (IOException e) {
            // A false result here ends the purchase loop in onPurchasesUpdated.
            return false;
        }
    }

    private void consumeIfNeeded(String productId, String purchaseToken, String orderId) {
        runWhenConnected(() -> consumePurchase(purchaseToken, productId, orderId));
    }

    private void launchBillingFlow(@NonNull String productId, ProductDetails productDetails) {
        if (productDetails == null) {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            return;
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
        // Use the offer token of the first subscription offer, if there is one.
        if (productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            if (!TextUtils.isEmpty(offerToken)) {
                builder.setOfferToken(offerToken);
            }
        }
        productDetailsParamsList.add(builder.build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(productId)
                .setObfuscatedAccountId(productId)
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    private void launchSkuBillingFlow(@NonNull String productId, SkuDetails skuDetails) {
        if (skuDetails == null) {
            BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                .setObfuscatedProfileId(productId)
                .setObfuscatedAccountId(productId)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * When connected, the runnable is posted to the UI thread. Otherwise it is dropped, not
     * queued: a pending purchase is failed toward Unity, a reconnect is posted, and -1000 is
     * reported on every such call.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connected) {
            activity.runOnUiThread(runnable);
        } else {
            if (pendingState.hasPendingPurchase()) {
                BillingLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 111");
                IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
            }
            activity.runOnUiThread(() -> {
                connectBillingClient();
            });
            PurchaseReporter.reportError(-1000, "billing service not connected");
        }
    }


    /**
     * Keeps the first entry per product id; the list must be non-null, which the OK response path
     * ensures through the caller's flow.
     */
    public void cacheProductDetails(List<ProductDetails> list) {
        for (ProductDetails productDetails : list) {
            String productId = productDetails.getProductId();
            if (!productDetailsCache.containsKey(productId)) {
                productDetailsCache.put(productId, productDetails);
            }
        }
    }

    private void cacheSkuDetails(List<SkuDetails> list) {
        for (SkuDetails skuDetails : list) {
            String sku = skuDetails.getSku();
            if (!skuDetailsCache.containsKey(sku)) {
                skuDetailsCache.put(sku, skuDetails);
            }
        }
    }

    /**
     * For subscriptions only the first offer is used, and its first pricing phase with a positive
     * amount wins. For phases of 0 micros and 4990000 micros formatted "$4.99", the result is
     * "$4.99", skipping a free phase. Any missing piece yields an empty string.
     */
    private static String formatProductPrice(String str, ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        // subs
        if (SkuTypes.isSubscription(str)) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
            if (subscriptionOfferDetails == null || subscriptionOfferDetails.size() == 0 || subscriptionOfferDetails.get(0) == null || subscriptionOfferDetails.get(0).getPricingPhases() == null) {
                return "";
            }
            List<ProductDetails.PricingPhase> pricingPhaseList = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
            if (pricingPhaseList == null || pricingPhaseList.size() == 0) {
                return "";
            }
            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                if (pricingPhase.getPriceAmountMicros() > 0) {
                    return pricingPhase.getFormattedPrice();
                }
            }

            return "";
        }
        // non-subscription
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "";
    }

    @Nullable
    private SkuDetails getCachedSkuDetails(String str) {
        return (SkuDetails) skuDetailsCache.get(str);
    }
    public boolean isOneTimeEnabled() {
        return oneTimeEnabled;
    }

    public boolean isSubscriptionAcked() {
        return subscriptionAcked;
    }

    /**
     * Asks the client whether the feature named by this string is supported; the client must
     * already exist, and the answer becomes useProductApi.
     */
    public boolean checkSubscriptionSupport() {
        return billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Does not connect; connectBillingClient must be called separately.
     */
    public BillingController(Activity activity) {
        this.activity = activity;
        this.pendingState = new PendingPurchaseState();
    }

    public void purchase(String sku, String productId) {
        if (useProductApi) {
            launchProductPurchase(sku, productId);
        } else {
            launchSkuPurchase(sku, productId);
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * The order id is empty and the purchase is treated as not yet acknowledged.
     */
    public void handlePurchase(String sku, String purchaseToken) {
        dispatchPurchase(sku, purchaseToken, false, "");
    }

    /**
     * Analytics are tracked after the dispatch has been queued or dropped, whatever the connection
     * state.
     */
    public void verifyValidPurchase(String sku, String purchaseToken, String orderId) {
        dispatchPurchase(sku, purchaseToken, false, orderId);
        Analytics.getInstance().trackEvent("verification", "valid", sku + "@" + purchaseToken + "@" + orderId);
    }

    public ProductDetails getCachedProductDetails(String productId) {
        return (ProductDetails) productDetailsCache.get(productId);
    }

    public void queryProductDetailsWithConnection(String str, ProductDetailsResponseListener productDetailsResponseListener) {
        runWhenConnected(() -> queryProductDetails(str, productDetailsResponseListener));
    }


    /**
     * Owned subscriptions go through onPurchasesUpdated, so with a RestoreSubscription state they
     * reach notifyVerifyRestore.
     */
    public void restoreSubscriptions() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                onPurchasesUpdated(billingResult, list);
            }
        });
    }

    /**
     * Every stored purchase is sent to Unity again with its first product id; the map is left
     * unchanged.
     */
    public void reverifyUnconsumedPurchases() {
        BillingLog.log("reverifyUnconsumedPurchase count:" + unconsumedPurchases.size());
        if (unconsumedPurchases != null && !unconsumedPurchases.entrySet().isEmpty()) {
            for (Purchase purchase : (Collection<Purchase>) unconsumedPurchases.values()) {
                if (useProductApi) {
                    if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                        String sku = (String) purchase.getProducts().get(0);
                        BillingLog.log("reverifyUnconsumedPurchase sku:" + sku + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());
                        IabCarrier.notifyUnityVerifyUnconsumedPurchase(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                    }
                } else {
                    if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                        String sku = (String) purchase.getSkus().get(0);
                        BillingLog.log("reverifyUnconsumedPurchase sku:" + sku + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());
                        IabCarrier.notifyUnityVerifyUnconsumedPurchase(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                    }
                }
            }
        }
    }

    /**
     * Must be set before a purchase or restore for verifyPurchaseState and addUnconsumedPurchases
     * to recognize its results.
     */
    public void setPendingState(PendingAction action, String productId) {
        pendingState.setPending(action, productId);
    }

    /**
     * Builds the client once, with this instance as the purchase listener and pending one-time
     * purchases enabled, and starts a connection only when the client is not ready.
     */
    public void connectBillingClient() {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this.connected = false;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int bizCode = billingResult.getResponseCode();
        // A non-OK setup changes nothing, so connected stays false and later runWhenConnected
        // calls keep trying to reconnect.
        if (bizCode == BillingClient.BillingResponseCode.OK) {
            // Guards against a repeated OK setup re-running the restore queries.
            if (this.connected) {
                return;
            }
            this.connected = true;
            restorePurchases();
            this.useProductApi = checkSubscriptionSupport();
        }
    }

    /**
     * Unlike cacheProductDetails, this replaces existing entries with the newly returned details.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

        if (billingResult.getResponseCode() == 0) {
            if (isNullOrEmpty(list)) {
                return;
            }
            for (ProductDetails productDetails : list) {
                String productId = productDetails.getProductId();
                this.productDetailsCache.put(productId, productDetails);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        int bizCode = billingResult.getResponseCode();
        switch (bizCode) {
            // A cancel tells Unity with the fixed value 1 and triggers no reporting.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                IabCarrier.notifyUnityCancelPayment(1);
                return;
            case BillingClient.BillingResponseCode.OK:
                // Only PURCHASED items are forwarded; PENDING ones are reported and left until a
                // later update.
                List<Purchase> validPurchases = new ArrayList<>();
                if (list != null) {
                    for (Purchase purchase : list) {
                        BillingLog.log("onPurchasesUpdated ok purchase:" + purchase.toString());

                        // Stop at the first purchase whose signature does not verify.
                        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            break;
                        }
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            validPurchases.add(purchase);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            if (useProductApi) {
                                if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                                    String sku = purchase.getProducts().get(0);
                                    PurchaseReporter.reportPurchased(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                                }
                            } else {
                                if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                                    String sku = purchase.getSkus().get(0);
                                    PurchaseReporter.reportPurchased(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                                }
                            }
                        }
                    }
                }

                // When BillingLog.enabled is false, collected purchases are not passed on to
                // handlePurchases.
                if (!BillingLog.enabled) {
                    return;
                }
                handlePurchases(validPurchases);
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // The original update's list is not used; ownership is re-read from the client.
                restoreInAppPurchases();
                return;
            default:
                // Any other code, including network or service errors, is reported and passed to
                // Unity unchanged.
                BillingLog.log("onPurchasesUpdated error code:" + bizCode + " debugMsg:" + billingResult.getDebugMessage());
                PurchaseReporter.reportError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                IabCarrier.notifyUnityPaymentFailure(bizCode);

        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        // Like onProductDetailsResponse, this replaces existing entries.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (isNullOrEmpty(list)) {
                return;
            }
            for (SkuDetails sku : list) {
                String productId = sku.getSku();
                skuDetailsCache.put(productId, sku);
            }
        }
    }

    public void clearPendingState() {
        pendingState.reset();
    }

    /**
     * An order id not present in the map is ignored silently; the consume result is only reported.
     */
    public void consumeByOrderId(String orderId) {
        if (unconsumedPurchases.containsKey(orderId)) {
            BillingLog.log("consumePurchase orderId:" + orderId);
            Purchase purchase = (Purchase) unconsumedPurchases.get(orderId);
            if (useProductApi) {
                if (purchase.getProducts() != null && purchase.getProducts().size() > 0) {
                    consumeIfNeeded(purchase.getProducts().get(0), purchase.getPurchaseToken(), orderId);
                }
            } else {
                if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                    consumeIfNeeded(purchase.getSkus().get(0), purchase.getPurchaseToken(), orderId);
                }
            }
        }
    }

}
