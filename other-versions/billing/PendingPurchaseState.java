/*
 * Holds the one action and product id that the controller checks purchase results against;
 * setPending replaces both, and reset returns to None with no product.
 */
package billing;

import paysupport.SkuTypes;

import android.text.TextUtils;

public class PendingPurchaseState {
    private String pendingSku = "";
    private PendingAction pendingAction = PendingAction.None;


    public boolean hasPendingPurchase() {
        return pendingAction == PendingAction.Purchase && !TextUtils.isEmpty(pendingSku);
    }

    /**
     * Matches any subscription product, but only when RestoreSubscription was set without a
     * product id.
     */
    public boolean isRestoringSubscription(String productId) {
        return TextUtils.isEmpty(this.pendingSku) && this.pendingAction == PendingAction.RestoreSubscription && SkuTypes.isSubscription(productId);
    }

    public boolean isPendingPurchase(String sku) {
        return hasPendingPurchase() && TextUtils.equals(sku, pendingSku);
    }

    public void setPending(PendingAction action, String productId) {
        pendingSku = productId;
        pendingAction = action;
    }

    public void reset() {
        pendingSku = "";
        pendingAction = PendingAction.None;
    }
}
