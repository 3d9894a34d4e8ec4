// Stand-in for the Play Store behind the Play Billing stand-in: its public methods are a hook that exists only for
// tests' own calls. The app never calls them, so the app meets a store that lists no products, owns no purchases and
// takes no payment (every purchase fails, consume and acknowledge answer ERROR).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreStandIn {
    private static final Map<String, ProductDetails> listed = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paying;
    private static String nextOrderId;
    private static int count;

    private StoreStandIn() {
    }

    /** Lists a product; a null price means no one-time offer (a subscription). */
    public static synchronized void list(String productId, String productType, String formattedPrice) {
        listed.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** While paying, a purchase of a listed product, a consume and an acknowledge succeed. */
    public static synchronized void setPaying(boolean paying) {
        StoreStandIn.paying = paying;
    }

    /** Order id of the next purchase only (otherwise "GPA.<n>"). */
    public static synchronized void setNextOrderId(String orderId) {
        nextOrderId = orderId;
    }

    public static synchronized void reset() {
        listed.clear();
        owned.clear();
        paying = false;
        nextOrderId = null;
        count = 0;
    }

    static synchronized List<ProductDetails> products(List<QueryProductDetailsParams.Product> asked) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : asked) {
            ProductDetails details = listed.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean isListed(String productId) {
        return listed.containsKey(productId);
    }

    /** A new owned purchase of a listed product, or null while not paying. */
    static synchronized Purchase buy(String productId) {
        if (!paying) {
            return null;
        }
        count++;
        String orderId = nextOrderId != null ? nextOrderId : "GPA." + count;
        nextOrderId = null;
        Purchase purchase = new Purchase(productId, listed.get(productId).getProductType(), "token-" + count, orderId);
        owned.add(purchase);
        return purchase;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.getProductType().equals(productType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /** Consumes (removes) or acknowledges an owned purchase; answers a BillingResponseCode. */
    static synchronized int settle(String token, boolean consume) {
        if (!paying) {
            return BillingClient.BillingResponseCode.ERROR;
        }
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                if (consume) {
                    owned.remove(purchase);
                } else {
                    purchase.acknowledged = true;
                }
                return BillingClient.BillingResponseCode.OK;
            }
        }
        return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }
}
