package billing;

/**
 * The host of a purchase: gives BillingPurchaseHandler the BillingManager and hears of readiness and granted products.
 */
public interface BillingController {
    BillingManager getBillingManager();

    void notifyBillingManagerReady();

    void onPurchaseSuccess(String sku);
}
