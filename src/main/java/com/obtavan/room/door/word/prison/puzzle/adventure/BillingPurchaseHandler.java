/*
 * Receives billing callbacks as a BillingManager.BillingListener and turns each purchase into
 * either a grant or a "PaymentFailure" message to the Unity object "PaymentController". Reward
 * products are granted and consumed at once. Other products go through verifyConsumableIap or
 * verifyNonConsumableIap, which hand a VerificationCallback to UnityPlayerActivity.verifyIap and
 * then consume or acknowledge the token depending on the outcome. Non-consumables are granted
 * later, in onConsumeResult, by looking up their token in pendingProductByToken. Two flags are
 * shared across purchases: failureSuppressed decides whether empty updates report failure and
 * whether consumable grants notify Unity, and cheatingDetected turns later timeouts into failures.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import android.content.SharedPreferences;
import android.text.TextUtils;

import billing.BillingController;
import billing.BillingManager;
import iap.ProductCatalog;
import helpers.PurchaseRewardHelper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingPurchaseHandler implements BillingManager.BillingListener {
    /**
     * Supplies the BillingManager used to consume and acknowledge tokens, and receives
     * onPurchaseSuccess after each grant; it must return a non-null manager whenever a purchase
     * arrives.
     */
    private BillingController billingHost;
    /**
     * Set by a cheating result and cleared by a valid one; while it is true, a verification
     * timeout counts as a failure even when the order id would otherwise pass.
     */
    private boolean cheatingDetected;
    /**
     * Lazily loaded copy of the tokens persisted under "iap_consumed_tokens"; a token found here
     * is never verified again, even after the app restarts.
     */
    private Set<String> consumedTokens;
    /**
     * Set by suppressFailures and cleared by resumeFailures, which reportPaymentFailure and each
     * consumable grant also call. While it is true, a null or empty purchase update reports
     * failure and a consumable grant sends PaymentSuccess to Unity.
     */
    private boolean failureSuppressed;
    /**
     * Maps a purchase token to its non-consumable product id so that onConsumeResult knows what to
     * grant; it stays null until the first non-consumable is seen.
     */
    private HashMap<String, String> pendingProductByToken;
    /**
     * Tokens already sent for non-consumable verification in this process; it is not persisted, so
     * the duplicate check only spans one run.
     */
    private ArrayList<String> pendingVerificationTokens;

    /**
     * Verification off: stores the product under the token and acknowledges right away.
     * Verification on: the outcome decides. A valid result stores, acknowledges and records the
     * purchase. A cheating result acknowledges without storing and reports failure. A timeout
     * behaves like valid only when no cheating was seen and the order id passes the check below.
     * Failure paths never store the token, so a later onConsumeResult for it finds no product and
     * reports failure.
     */
    public void verifyNonConsumableIap(final String productId, String token, final String orderId) {
        // Created before the verification check because both branches write to it.
        if (this.pendingProductByToken == null) {
            this.pendingProductByToken = new HashMap<>();
        }
        if (!UnityPlayerActivity.sVerifyEnabled) {
            this.pendingProductByToken.put(token, productId);
            this.billingHost.getBillingManager().acknowledgePurchase(token);
            return;
        }
        // On first use the list is simply created, so there is nothing yet to test for duplicates.
        if (this.pendingVerificationTokens == null) {
            this.pendingVerificationTokens = new ArrayList<>();
        } else if (this.pendingVerificationTokens.contains(token)) {
            return;
        }
        this.pendingVerificationTokens.add(token);
        // The payload joins its fields with "@", for example "p@t@o" for product p, token t and
        // order o; the callbacks below append the response code where they have one.
        AnalyticsHelper.sendRealTimeEvents("verification", "check", productId + "@" + token + "@" + orderId);
        VerificationCallback callback = new VerificationCallback() {
            @Override
            public void onVerificationValid(String token, int responseCode) {
                // The token must be in the map before acknowledging, because onConsumeResult looks
                // the product up by token.
                pendingProductByToken.put(token, productId);
                billingHost.getBillingManager().acknowledgePurchase(token);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", productId + "@" + token + "@" + orderId + "@" + responseCode);
                PurchaseRewardHelper.recordVerifiedPurchase(productId);
                cheatingDetected = false;
            }

            @Override
            public void onVerificationTimeout(String token) {
                if (!cheatingDetected) {
                    // The timeout counts as success only for an empty order id or one starting
                    // with "GPA". For example, "GPA.1" succeeds, while "X1", or any id once
                    // cheatingDetected is true, falls through to failure.
                    if (TextUtils.isEmpty(orderId) || orderId.startsWith("GPA")) {
                        pendingProductByToken.put(token, productId);
                        billingHost.getBillingManager().acknowledgePurchase(token);
                        AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", productId + "@" + token + "@" + orderId);
                        PurchaseRewardHelper.recordVerifiedPurchase(productId);
                        return;
                    }
                }
                // The token is acknowledged on the failure path too; only the map entry and the
                // reward record are withheld.
                billingHost.getBillingManager().acknowledgePurchase(token);
                reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", productId + "@" + token + "@" + orderId);
            }

            @Override
            public void onVerificationCheating(String token, int responseCode) {
                billingHost.getBillingManager().acknowledgePurchase(token);
                reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", productId + "@" + token + "@" + orderId + "@" + responseCode);
                cheatingDetected = true;
            }
        };
        // Requires UnityPlayerActivity.sPlayerActivity to be set. The first argument is 1 on this
        // path and 2 in verifyConsumableIap.
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, productId, token, callback);
    }

    public BillingPurchaseHandler(BillingController host) {
        this.billingHost = host;
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null) {
            if (!purchases.isEmpty()) {
                String productIds = "";
                for (Purchase purchase : purchases) {
                    List<String> products = purchase.getProducts();
                    if (products != null) {
                        if (!products.isEmpty()) {
                            String skuId = products.get(0);
                            String token = purchase.getPurchaseToken();
                            productIds = productIds + skuId + ",";
                            if (ProductCatalog.isRewardProduct(skuId)) {
                                // A missing activity counts as unlocked, so the reward helper is
                                // only called when the activity exists and remove-ads is not yet
                                // unlocked.
                                boolean isRemoveAdsUnlocked = UnityPlayerActivity.sPlayerActivity == null || UnityPlayerActivity.getRemoveAdsUnlocked();
                                if (!isRemoveAdsUnlocked) {
                                    if (UnityPlayerActivity.sPlayerActivity != null) {
                                        PurchaseRewardHelper.grantPurchaseReward(UnityPlayerActivity.sPlayerActivity, skuId);
                                    }
                                }
                                grantProduct(skuId);
                                this.billingHost.getBillingManager().consumePurchase(token);
                            } else {
                                if (ProductCatalog.getConsumableSkus().contains(skuId)) {
                                    this.verifyConsumableIap(skuId, token, purchase.getOrderId());
                                } else {
                                    this.verifyNonConsumableIap(skuId, token, purchase.getOrderId());
                                }
                            }
                        }
                    }
                }
                // Skipped when no purchase carried a product id.
                if (!TextUtils.isEmpty(productIds)) {
                    AnalyticsHelper.sendRealTimeEvents("pay", "onPurchasesUpdated", productIds);
                }
                return;
            }
        }
        if (this.failureSuppressed) {
            reportPaymentFailure();
        }
    }

    @Override
    public void onBillingReady() {
        // Forwards readiness to the host.
        this.billingHost.notifyBillingManagerReady();
    }

    @Override
    public void onBillingFailed() {
        // Any setup failure is surfaced to Unity as a payment failure, which also clears
        // failureSuppressed.
        reportPaymentFailure();
    }

    @Override
    public void onConsumeResult(String token, int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (this.pendingProductByToken != null) {
                String productId = this.pendingProductByToken.get(token);
                if (productId != null) {
                    grantProduct(productId);
                    PurchaseRewardHelper.grantPurchaseReward(UnityPlayerActivity.sPlayerActivity, productId);
                    return;
                }
            }
        }
        reportPaymentFailure();
    }

    /**
     * Sets the flag until the next failure report or consumable grant clears it.
     */
    public void suppressFailures() {
        this.failureSuppressed = true;
    }

    public void resumeFailures() {
        this.failureSuppressed = false;
    }

    /**
     * Sends the failure with an empty argument and then clears failureSuppressed, so one
     * suppressFailures call covers at most one failure or consumable grant.
     */
    public void reportPaymentFailure() {
        UnityPlayer.UnitySendMessage("PaymentController", "PaymentFailure", "");
        resumeFailures();
    }

    /**
     * Notifies Unity first, subject to the rules in notifyPaymentSuccess, and then tells the host.
     */
    private void grantProduct(String productId) {
        notifyPaymentSuccess(productId);
        this.billingHost.onPurchaseSuccess(productId);
    }

    /**
     * Verification off: grants and consumes at once. Verification on: the token is persisted
     * before the result arrives, so a later update with the same token returns early without
     * granting, whatever the first outcome was. Every outcome consumes the token; only the valid
     * case and a passing timeout grant.
     */
    private void verifyConsumableIap(final String productId, final String token, final String orderId) {
        if (!UnityPlayerActivity.sVerifyEnabled) {
            grantProduct(productId);
            this.billingHost.getBillingManager().consumePurchase(token);
            return;
        }
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        if (this.consumedTokens == null) {
            // The set returned by SharedPreferences must not be modified, so work on a copy
            this.consumedTokens = new HashSet<>(prefs.getStringSet("iap_consumed_tokens", new HashSet<>()));
        }
        if (this.consumedTokens.contains(token)) {
            return;
        }
        this.consumedTokens.add(token);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes asynchronously; the in-memory set already holds the token, so duplicates in
        // this run are caught even before the write finishes.
        editor.putStringSet("iap_consumed_tokens", this.consumedTokens);
        editor.apply();
        AnalyticsHelper.sendRealTimeEvents("verification", "check", productId + "@" + token + "@" + orderId);
        VerificationCallback callback = new VerificationCallback() {
            @Override
            public void onVerificationValid(String token, int responseCode) {
                billingHost.getBillingManager().consumePurchase(token);
                grantProduct(productId);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", productId + "@" + token + "@" + orderId + "@" + responseCode);
                cheatingDetected = false;
            }

            @Override
            public void onVerificationTimeout(String token) {
                // Same timeout rule as the non-consumable path: no cheating seen, and an empty
                // order id or one starting with "GPA".
                if (!cheatingDetected) {
                    if (TextUtils.isEmpty(orderId) || orderId.startsWith("GPA")) {
                        grantProduct(productId);
                        AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", productId + "@" + token + "@" + orderId);
                        billingHost.getBillingManager().consumePurchase(token);
                        return;
                    }
                }
                // On failure the token is still consumed after reporting.
                reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", productId + "@" + token + "@" + orderId);
                billingHost.getBillingManager().consumePurchase(token);
            }

            @Override
            public void onVerificationCheating(String token, int responseCode) {
                billingHost.getBillingManager().consumePurchase(token);
                reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", productId + "@" + token + "@" + orderId + "@" + responseCode);
                cheatingDetected = true;
            }
        };
        // Requires sPlayerActivity to be set; the first argument is 2 on this path.
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, productId, token, callback);
    }

    /**
     * Non-consumables always send analytics and PaymentSuccess. Consumables send them only while
     * failureSuppressed is set, and then clear the flag. For example, a consumable granted with
     * the flag false sends nothing; with the flag true it sends both and leaves the flag false.
     */
    private void notifyPaymentSuccess(String productId) {
        boolean isConsumable = ProductCatalog.getConsumableSkus().contains(productId);
        if (this.failureSuppressed || !isConsumable) {
            AnalyticsHelper.sendRealTimeEvents("pay", productId, "consume");
            UnityPlayer.UnitySendMessage("PaymentController", "PaymentSuccess", productId);
        }
        if (isConsumable) {
            resumeFailures();
        }
    }

    /**
     * Receives the three verification outcomes. Each implementation above consumes or acknowledges
     * the token in every outcome and differs only in whether it grants or reports failure.
     */
    public interface VerificationCallback {
        void onVerificationValid(String token, int responseCode);

        void onVerificationTimeout(String token);

        void onVerificationCheating(String token, int responseCode);
    }
}
