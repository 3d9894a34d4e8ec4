package com.obtavan.room.door.word.prison.puzzle.adventure;

import android.content.SharedPreferences;
import android.text.TextUtils;

import billing.BillingController;
import billing.BillingManager;
import iap.ProductCatalog;
import helpers.PurchaseRewardHelper;
import com.android.billingclient.api.Purchase;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingPurchaseHandler implements BillingManager.BillingListener {
    private BillingController billingHost;
    private boolean cheatingDetected;
    private Set consumedTokens;
    private boolean failureSuppressed;
    private HashMap pendingProductByToken;
    private ArrayList pendingVerificationTokens;

    public void verifyNonConsumableIap(final String productId, String token, final String orderId) {
        if (this.pendingProductByToken == null) {
            this.pendingProductByToken = new HashMap();
        }
        if (!UnityPlayerActivity.sVerifyEnabled) {
            this.pendingProductByToken.put(token, productId);
            this.billingHost.getBillingManager().acknowledgePurchase(token);
            return;
        }
        if (this.pendingVerificationTokens == null) {
            this.pendingVerificationTokens = new ArrayList<>();
        } else {
            boolean contains = this.pendingVerificationTokens.contains(token);
            if (contains) {
                return;
            }
        }
        this.pendingVerificationTokens.add(token);
        AnalyticsHelper.sendRealTimeEvents("verification", "check", productId + "@" + token + "@" + orderId);
        VerificationCallback callback = new VerificationCallback() {
            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationValid(String token, int responseCode) {
                BillingPurchaseHandler.getPendingProductByToken(BillingPurchaseHandler.this).put(token, productId);
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().acknowledgePurchase(token);
                String action = "valid";
                AnalyticsHelper.sendRealTimeEvents("verification", action, productId + "@" + token + "@" + orderId + "@" + responseCode);
                PurchaseRewardHelper.recordVerifiedPurchase(productId);
                BillingPurchaseHandler.setCheatingDetected(BillingPurchaseHandler.this, false);
            }

            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationTimeout(String token) {
                if (!BillingPurchaseHandler.isCheatingDetected(BillingPurchaseHandler.this)) {
                    boolean isEmpty = TextUtils.isEmpty(orderId);
                    if (isEmpty || orderId.startsWith("GPA")) {
                        BillingPurchaseHandler.getPendingProductByToken(BillingPurchaseHandler.this).put(token, productId);
                        getBillingHost(BillingPurchaseHandler.this).getBillingManager().acknowledgePurchase(token);
                        String action = "timeout_as_succ";
                        AnalyticsHelper.sendRealTimeEvents("verification", action, productId + "@" + token + "@" + orderId);
                        PurchaseRewardHelper.recordVerifiedPurchase(productId);
                        return;
                    }
                }
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().acknowledgePurchase(token);
                BillingPurchaseHandler.this.reportPaymentFailure();
                String action2 = "timeout_as_fail";
                AnalyticsHelper.sendRealTimeEvents("verification", action2, productId + "@" + token + "@" + orderId);
            }

            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationCheating(String token, int responseCode) {
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().acknowledgePurchase(token);
                BillingPurchaseHandler.this.reportPaymentFailure();
                String action = "cheating";
                AnalyticsHelper.sendRealTimeEvents("verification", action, productId + "@" + token + "@" + orderId + "@" + responseCode);
                BillingPurchaseHandler.setCheatingDetected(BillingPurchaseHandler.this, true);
            }
        };
        UnityPlayerActivity.sPlayerActivity.verifyIap(1, productId, token, callback);
    }

    static boolean isCheatingDetected(BillingPurchaseHandler handler) {
        return handler.cheatingDetected;
    }

    static BillingController getBillingHost(BillingPurchaseHandler handler) {
        return handler.billingHost;
    }

    static HashMap getPendingProductByToken(BillingPurchaseHandler handler) {
        return handler.pendingProductByToken;
    }

    static void setCheatingDetected(BillingPurchaseHandler handler, boolean detected) {
        handler.cheatingDetected = detected;
    }

    static void grantProductFromCallback(BillingPurchaseHandler handler, String productId) {
        handler.grantProduct(productId);
    }

    public BillingPurchaseHandler(BillingController host) {
        this.billingHost = host;
    }

    @Override // billing.BillingManager.BillingListener
    public void onPurchasesUpdated(List purchases) {
        if (purchases != null) {
            boolean isEmpty = purchases.isEmpty();
            if (!isEmpty) {
                String productIds = "";
                for (Object obj : purchases) {
                    Purchase purchase = (Purchase) obj;
                    List products = purchase.getProducts();
                    if (products != null) {
                        boolean isEmpty2 = products.isEmpty();
                        if (!isEmpty2) {
                            String skuId = (String) products.get(0);
                            String token = purchase.getPurchaseToken();
                            StringBuilder sb = new StringBuilder();
                            sb.append(productIds);
                            sb.append(skuId);
                            sb.append(",");
                            productIds = sb.toString();
                            boolean isReward = ProductCatalog.isRewardProduct(skuId);
                            if (isReward) {
                                boolean isRemoveAdsUnlocked = UnityPlayerActivity.sPlayerActivity == null || UnityPlayerActivity.getRemoveAdsUnlocked();
                                if (!isRemoveAdsUnlocked) {
                                    boolean shouldGrant = UnityPlayerActivity.sPlayerActivity != null;
                                    if (shouldGrant) {
                                        PurchaseRewardHelper.grantPurchaseReward(UnityPlayerActivity.sPlayerActivity, skuId);
                                    }
                                }
                                grantProduct(skuId);
                                this.billingHost.getBillingManager().consumePurchase(token);
                            } else {
                                Set consumables = ProductCatalog.getConsumableSkus();
                                boolean contains2 = consumables.contains(skuId);
                                if (contains2) {
                                    this.verifyConsumableIap(skuId, token, purchase.getOrderId());
                                } else {
                                    this.verifyNonConsumableIap(skuId, token, purchase.getOrderId());
                                }
                            }
                        }
                    }
                }
                boolean isEmpty3 = TextUtils.isEmpty(productIds);
                if (!isEmpty3) {
                    AnalyticsHelper.sendRealTimeEvents("pay", "onPurchasesUpdated", productIds);
                    return;
                }
                return;
            }
        }
        if (this.failureSuppressed) {
            reportPaymentFailure();
        }
    }

    @Override // billing.BillingManager.BillingListener
    public void onBillingReady() {
        this.billingHost.notifyBillingManagerReady();
    }

    @Override // billing.BillingManager.BillingListener
    public void onBillingFailed() {
        reportPaymentFailure();
    }

    @Override // billing.BillingManager.BillingListener
    public void onConsumeResult(String token, int responseCode) {
        boolean isSuccess = responseCode == 0;
        if (isSuccess) {
            HashMap productMap = this.pendingProductByToken;
            if (productMap != null) {
                String productId = (String) productMap.get(token);
                if (productId != null) {
                    grantProduct(productId);
                    PurchaseRewardHelper.grantPurchaseReward(UnityPlayerActivity.sPlayerActivity, productId);
                    return;
                }
            }
        }
        reportPaymentFailure();
    }

    public void suppressFailures() {
        this.failureSuppressed = true;
    }

    public void resumeFailures() {
        this.failureSuppressed = false;
    }

    public void reportPaymentFailure() {
        String objectName = "PaymentController";
        String methodName = "PaymentFailure";
        String parameter = "";
        UnityPlayer.UnitySendMessage(objectName, methodName, parameter);
        resumeFailures();
    }

    private void grantProduct(String productId) {
        notifyPaymentSuccess(productId);
        this.billingHost.onPurchaseSuccess(productId);
    }

    private void verifyConsumableIap(final String productId, final String token, final String orderId) {
        if (!UnityPlayerActivity.sVerifyEnabled) {
            grantProduct(productId);
            this.billingHost.getBillingManager().consumePurchase(token);
            return;
        }
        MyApplication app = MyApplication.instance;
        SharedPreferences prefs = app.getPlayerPrefs();
        if (this.consumedTokens == null) {
            // The set returned by SharedPreferences must not be modified, so work on a copy
            this.consumedTokens = new HashSet<>(prefs.getStringSet("iap_consumed_tokens", new HashSet<>()));
        }
        if (this.consumedTokens.contains(token)) {
            return;
        }
        this.consumedTokens.add(token);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("iap_consumed_tokens", this.consumedTokens);
        editor.apply();
        AnalyticsHelper.sendRealTimeEvents("verification", "check", productId + "@" + token + "@" + orderId);
        VerificationCallback callback = new VerificationCallback() {
            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationValid(String token, int responseCode) {
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().consumePurchase(token);
                BillingPurchaseHandler.grantProductFromCallback(BillingPurchaseHandler.this, productId);
                AnalyticsHelper.sendRealTimeEvents("verification", "valid", productId + "@" + token + "@" + orderId + "@" + responseCode);
                BillingPurchaseHandler.setCheatingDetected(BillingPurchaseHandler.this, false);
            }

            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationTimeout(String token) {
                if (!BillingPurchaseHandler.isCheatingDetected(BillingPurchaseHandler.this)) {
                    boolean isEmpty = TextUtils.isEmpty(orderId);
                    if (isEmpty || orderId.startsWith("GPA")) {
                        BillingPurchaseHandler.grantProductFromCallback(BillingPurchaseHandler.this, productId);
                        AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_succ", productId + "@" + token + "@" + orderId);
                        getBillingHost(BillingPurchaseHandler.this).getBillingManager().consumePurchase(token);
                        return;
                    }
                }
                BillingPurchaseHandler.this.reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "timeout_as_fail", productId + "@" + token + "@" + orderId);
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().consumePurchase(token);
            }

            @Override // com.obtavan.room.door.word.prison.puzzle.adventure.BillingPurchaseHandler.VerificationCallback
            public void onVerificationCheating(String token, int responseCode) {
                getBillingHost(BillingPurchaseHandler.this).getBillingManager().consumePurchase(token);
                BillingPurchaseHandler.this.reportPaymentFailure();
                AnalyticsHelper.sendRealTimeEvents("verification", "cheating", productId + "@" + token + "@" + orderId + "@" + responseCode);
                BillingPurchaseHandler.setCheatingDetected(BillingPurchaseHandler.this, true);
            }
        };
        UnityPlayerActivity.sPlayerActivity.verifyIap(2, productId, token, callback);
    }

    private void notifyPaymentSuccess(String productId) {
        String message = "PaymentController";
        boolean isConsumable = ProductCatalog.getConsumableSkus().contains(productId);
        if (this.failureSuppressed || !isConsumable) {
            String method = "PaymentSuccess";
            AnalyticsHelper.sendRealTimeEvents("pay", productId, "consume");
            UnityPlayer.UnitySendMessage(message, method, productId);
        }
        if (isConsumable) {
            resumeFailures();
        }
    }

    public interface VerificationCallback {
        void onVerificationValid(String token, int responseCode);

        void onVerificationTimeout(String token);

        void onVerificationCheating(String token, int responseCode);
    }
}
