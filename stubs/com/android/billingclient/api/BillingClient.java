// Stand-in for Play Billing's client: connects at once and answers from StoreStandIn, which is unpaid unless a
// test's own call says otherwise. Every callback is posted to the main Looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: code " + code);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        Log.i("BillingClient", "startConnection");
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        Log.i("BillingClient", "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> found = StoreStandIn.products(params.productList);
        post(() -> detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        final List<Purchase> found = StoreStandIn.owned(params.productType);
        post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /** Answers OK when the flow opens (a listed product); its outcome reaches onPurchasesUpdated. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Log.i("BillingClient", "launchBillingFlow " + productId);
        if (!StoreStandIn.isListed(productId)) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_UNAVAILABLE), null));
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        final Purchase purchase = StoreStandIn.buy(productId);
        if (purchase == null) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        } else {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Log.i("BillingClient", "consumeAsync " + params.purchaseToken);
        final int code = StoreStandIn.settle(params.purchaseToken, true);
        post(() -> consumeListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Log.i("BillingClient", "acknowledgePurchase " + params.purchaseToken);
        final int code = StoreStandIn.settle(params.purchaseToken, false);
        post(() -> ackListener.onAcknowledgePurchaseResponse(result(code)));
    }
}
