/*
 * Wraps a Play Billing client for one activity. The constructor builds the client with this object
 * as the purchase listener and starts connecting at once; it reports the outcome through
 * BillingListener.onBillingReady or onBillingFailed. After that, callers query product details,
 * launch a purchase flow, and then consume or acknowledge the resulting purchase by its token.
 * Purchase results come in through onPurchasesUpdated and are forwarded to the listener, where
 * null means failure or cancellation. destroy ends the connection and nulls the client, so only
 * onActivityResume and destroy, which both check for null, may follow it.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to Play Billing for the activity and tells its BillingListener each outcome. Connects when created.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes the purchase results of every launched flow to
        // onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Readiness is asynchronous to construction: the listener hears of it only through this
        // callback, never from the constructor itself.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The listener field was assigned just above, before startConnection, so it is
                    // set by the time this callback can run.
                    BillingManager.this.listener.onBillingReady();
                } else {
                    Log.i(TAG, "setup failed " + result.getResponseCode());
                    BillingManager.this.listener.onBillingFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged: no reconnect is attempted and the listener
                // is not told.
                Log.i(TAG, "disconnected");
            }
        });
    }

    /**
     * Builds one Product entry per id, all of the same type, and sends them in one asynchronous
     * query; ids [a, b] give a two-product query. The answer goes straight to detailsListener, not
     * to BillingListener.
     */
    public void queryProductDetails(String type, List<String> ids, ProductDetailsResponseListener detailsListener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), detailsListener);
    }

    /** Owned in-app purchases that are paid and not yet acknowledged go to the listener. */
    public void queryPurchases() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        // On failure nothing reaches the listener; only the log records the code.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.i(TAG, "queryPurchases failed " + result.getResponseCode());
                            return;
                        }
                        List<Purchase> unhandled = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Keeps only paid purchases that are not yet acknowledged; of three
                            // owned purchases, one pending and one already acknowledged, just one
                            // is passed on.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && !purchase.isAcknowledged()) {
                                unhandled.add(purchase);
                            }
                        }
                        // The listener is never called with an empty list; no call means nothing
                        // is left to handle.
                        if (!unhandled.isEmpty()) {
                            listener.onPurchasesUpdated(unhandled);
                        }
                    }
                });
    }

    /**
     * type appears only in the failure log line; the flow covers exactly the one product in
     * details.
     */
    public void launchPurchaseFlow(ProductDetails details, String type) {
        BillingFlowParams.ProductDetailsParams productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams)).build();
        // This result only says whether the flow started; the purchase itself arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "launchPurchaseFlow " + type + " failed " + result.getResponseCode());
            // A failed launch reaches the listener the same way as a failed or cancelled purchase,
            // as onPurchasesUpdated(null).
            listener.onPurchasesUpdated(null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Both an OK code and a non-null list are needed; an OK with null purchases, a user cancel
        // or any error all reach the listener as null.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Log.i(TAG, "onPurchasesUpdated " + result.getResponseCode());
            listener.onPurchasesUpdated(null);
        }
    }

    /** The product was granted before this is called, so the result is only logged. */
    public void consumePurchase(String token) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String purchaseToken) {
                        Log.i(TAG, "consume " + purchaseToken + " " + result.getResponseCode());
                    }
                });
    }

    /** The result goes to listener.onConsumeResult, which grants a non-consumable. */
    public void acknowledgePurchase(final String token) {
        // token is final so the callback can hand it back with the response code, letting the
        // listener match the answer to its purchase.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        listener.onConsumeResult(token, result.getResponseCode());
                    }
                });
    }

    /**
     * Re-checks owned purchases on each resume, catching ones finished while the activity was
     * away; skipped while the client is not ready or after destroy.
     */
    public void onActivityResume() {
        if (billingClient != null && billingClient.isReady()) {
            queryPurchases();
        }
    }

    /**
     * A second call does nothing, since it finds the client already null.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * onPurchasesUpdated gets null for any failure or cancel, and onConsumeResult is fed by
     * acknowledgePurchase, not by consumePurchase.
     */
    public interface BillingListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingReady();

        void onBillingFailed();

        void onConsumeResult(String token, int responseCode);
    }
}
