/*
 * Loads the JSON product list on first use and answers lookups over it. Each query walks the
 * cached list, either matching one product by id or collecting ids by kind or by flag. products()
 * is synchronized and fills the static list once, and later calls return that same list. A missing
 * or malformed resource surfaces as IllegalStateException from whichever query runs first. Nothing
 * is cached after such a failure, so the next query reads the resource again.
 */
package iap;

import com.obtavan.room.door.word.prison.puzzle.adventure.MyApplication;
import com.obtavan.room.door.word.prison.puzzle.adventure.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The products the game sells, read once from res/raw/product_catalog.json: each has an id, a kind
 * (consumable, nonconsumable, reward or subscription), a pack count and the flags removesAds and noAdsPrice.
 */
public final class ProductCatalog {
    /**
     * Null until the first successful query; after that, the parsed entries in file order, shared
     * by every caller.
     */
    private static List<JSONObject> products;

    private ProductCatalog() {
    }

    /**
     * Synchronized so that a second thread arriving during the first load waits, then sees the
     * filled list instead of parsing it again.
     */
    private static synchronized List<JSONObject> products() {
        if (products == null) {
            List<JSONObject> list = new ArrayList<>();
            try (InputStream in = MyApplication.instance.getResources().openRawResource(R.raw.product_catalog)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies the raw resource in 4 KB chunks until read returns -1, so the whole file
                // is gathered before it is parsed.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The top level must be a JSON array; a top-level object fails here with
                // JSONException.
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if any element is not an object, so one bad entry makes
                    // the whole catalog unreadable.
                    list.add(array.getJSONObject(i));
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("product_catalog unreadable", e);
            }
            // Assigned only after every element has parsed, so a failure leaves products null
            // rather than half filled.
            products = list;
        }
        return products;
    }

    private static JSONObject find(String id) {
        for (JSONObject product : products()) {
            // When ids repeat, the first entry in file order wins. A null id matches nothing,
            // since equals(null) is false.
            if (product.optString("id").equals(id)) {
                return product;
            }
        }
        return null;
    }

    private static List<String> ids(boolean subscriptions) {
        List<String> ids = new ArrayList<>();
        for (JSONObject product : products()) {
            // Comparing the test's result with the flag splits the list in two. True gives the
            // subscriptions; false gives every other kind, including entries that have no kind.
            if ("subscription".equals(product.optString("kind")) == subscriptions) {
                ids.add(product.optString("id"));
            }
        }
        return ids;
    }

    /** Every product that is not a subscription. */
    public static List<String> getInappProductIds() {
        return ids(false);
    }

    public static List<String> getSubsProductIds() {
        return ids(true);
    }

    /** 0 for an unknown id. */
    public static int getPackCount(String id) {
        JSONObject product = find(id);
        // optInt also gives 0 when packCount is absent or not numeric, so such an entry looks the
        // same as an unknown id.
        return product == null ? 0 : product.optInt("packCount");
    }

    public static Set<String> getRemoveAdsSkus() {
        Set<String> ids = new HashSet<>();
        for (JSONObject product : products()) {
            // optBoolean treats a missing flag as false.
            if (product.optBoolean("removesAds")) {
                ids.add(product.optString("id"));
            }
        }
        // A new set on each call, so callers may change it without touching the catalog.
        return ids;
    }

    public static Set<String> getConsumableSkus() {
        Set<String> ids = new HashSet<>();
        for (JSONObject product : products()) {
            if ("consumable".equals(product.optString("kind"))) {
                ids.add(product.optString("id"));
            }
        }
        return ids;
    }

    public static boolean isRewardProduct(String id) {
        JSONObject product = find(id);
        return product != null && "reward".equals(product.optString("kind"));
    }

    public static boolean isNoAdsPriceSku(String id) {
        JSONObject product = find(id);
        return product != null && product.optBoolean("noAdsPrice");
    }
}
