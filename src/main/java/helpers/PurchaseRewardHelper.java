package helpers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.AnalyticsHelper;
import com.obtavan.room.door.word.prison.puzzle.adventure.analytics.FirebaseAnalyticsHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Book-keeping around a granted purchase: the server-verified product ids and the purchase report.
 */
public final class PurchaseRewardHelper {
    private static final String VERIFIED_KEY = "iap_verified_products";

    private PurchaseRewardHelper() {
    }

    /** Adds the product id to the verified ids kept in player prefs. */
    public static void recordVerifiedPurchase(String productId) {
        SharedPreferences prefs = MyApplication.instance.getPlayerPrefs();
        Set<String> verified = new HashSet<>(prefs.getStringSet(VERIFIED_KEY, new HashSet<String>()));
        verified.add(productId);
        prefs.edit().putStringSet(VERIFIED_KEY, verified).apply();
    }

    /** Reports the granted purchase to the analytics helpers. */
    public static void grantPurchaseReward(Activity activity, String productId) {
        if (activity != null) {
            FirebaseAnalyticsHelper.getInstance(activity);
        }
        Bundle bundle = new Bundle();
        bundle.putString("product_id", productId);
        FirebaseAnalyticsHelper.sendEvent("iap_purchase", bundle);
        AnalyticsHelper.sendRealTimeEvents("pay", productId, "grant");
    }
}
