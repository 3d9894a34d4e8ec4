/*
 * Drives in-app purchases through the static UnityPlayerActivity.buyCoins: StoreStandIn lists
 * products and decides whether a purchase is paid, an optional GameServer answers the iap/verify
 * call, and outcomes are read back as PaymentController messages sent to Unity, the verify
 * requests the server recorded and the iap_pack_count player pref. Each test starts from reset
 * GameHost and StoreStandIn state with four listed products and a launched activity. Tests that
 * verify poll for the payment message before idling the main looper, and restarts are modelled by
 * destroying the controller and launching again.
 */
package com.obtavan.room.door.word.prison.puzzle.adventure;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    /**
     * The failure message carries an empty product id, so every failure compares equal whatever
     * was bought.
     */
    private static final String FAILURE = GameHost.message("PaymentController", "PaymentFailure", "");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<UnityPlayerActivity> controller;
    private GameServer server;

    @Before
    public void setUp() {
        GameHost.reset();
        StoreStandIn.reset();
        StoreStandIn.list("coins_pack_small", BillingClient.ProductType.INAPP, "$0.99");
        StoreStandIn.list("remove_ads", BillingClient.ProductType.INAPP, "$2.99");
        StoreStandIn.list("free_coins_gift", BillingClient.ProductType.INAPP, "$0.00");
        // The subscription is listed without a price, which getSkuPrice later reports as null.
        StoreStandIn.list("vip_weekly", BillingClient.ProductType.SUBS, null);
        StoreStandIn.setPaying(true);
        controller = GameHost.launch();
    }

    @After
    public void tearDown() {
        // Only tests that start a server set the field, so teardown stops one only then.
        if (server != null) {
            server.stop();
        }
    }

    private static String success(String productId) {
        return GameHost.message("PaymentController", "PaymentSuccess", productId);
    }

    /**
     * Keeps the Unity messages for PaymentController in the order they were sent and drops the
     * rest.
     */
    private static List<String> payments() {
        List<String> payments = new ArrayList<>();
        for (String message : GameHost.unityMessages()) {
            if (message.contains("PaymentController")) {
                payments.add(message);
            }
        }
        return payments;
    }

    private static void awaitPayments(int count) {
        // Polls rather than idling once, since the verify answer comes from the server and not
        // from the looper; callers idle afterwards so work posted after it runs.
        assertTrue(GameHost.await(() -> payments().size() >= count));
    }

    private static int packCount() {
        return MyApplication.instance.getPlayerPrefs().getInt("iap_pack_count", 0);
    }

    /**
     * Builds the line the server records for one verify call; type 2 goes with the coin pack and 1
     * with remove_ads in these tests.
     */
    private static String verifyRequest(int type, String productId, String token) {
        return "iap/verify {type=" + type + ", pid=" + productId + ", token=" + token + "}";
    }

    @Test
    public void buyingBeforeBillingIsReadyOrAnUnlistedOrUnpaidProductFails() {
        Robolectric.buildActivity(UnityPlayerActivity.class).create(); // its store connection has not answered yet
        UnityPlayerActivity.buyCoins("coins_pack_small");
        GameHost.idle();
        // coins_pack_medium is not listed, and after that setPaying(false) makes the store
        // decline.
        UnityPlayerActivity.buyCoins("coins_pack_medium");
        StoreStandIn.setPaying(false);
        UnityPlayerActivity.buyCoins("coins_pack_small");
        GameHost.idle();

        assertEquals(Arrays.asList(FAILURE, FAILURE, FAILURE), payments());
        // Of the three attempts only the last, listed and with billing ready, reaches
        // launchBillingFlow; the first two fail before it.
        assertEquals(1, GameHost.logs("BillingClient").stream().filter(l -> l.startsWith("launchBillingFlow")).count());
    }

    @Test
    public void aConsumableTheServerFindsPaidIsConsumedGrantedAndCounted() throws IOException {
        server = GameHost.server(folder, "iap/verify", "{\"data\":{\"paymentState\":1}}");
        UnityPlayerActivity.buyCoins("coins_pack_small");
        awaitPayments(1);
        GameHost.idle();

        assertEquals(Collections.singletonList(success("coins_pack_small")), payments());
        // The purchase token is token-1, the first one handed out after reset, and it is verified
        // once.
        assertEquals(Collections.singletonList(verifyRequest(2, "coins_pack_small", "token-1")), server.requests());
        // Consuming that token is logged with 0, and the pack count then holds 100.
        assertTrue(GameHost.logs("BillingManager").contains("consume token-1 0"));
        assertEquals(100, packCount());
    }

    @Test
    public void aCheatingAnswerFailsTheConsumable() throws IOException {
        // paymentState 3 instead of 1 makes the purchase fail, and nothing is counted.
        server = GameHost.server(folder, "iap/verify", "{\"data\":{\"paymentState\":3}}");
        UnityPlayerActivity.buyCoins("coins_pack_small");
        awaitPayments(1);
        GameHost.idle();

        assertEquals(Collections.singletonList(FAILURE), payments());
        assertEquals(0, packCount());
    }

    @Test
    public void noAnswerWithinFiveSecondsPassesOnlyAPlayOrderAndALateAnswerChangesNothing() throws IOException {
        // Port 0 lets the system pick a free loopback port; the socket accepts connections but
        // sends nothing until told to.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The system property points the game's server calls at that socket.
            System.setProperty("game.server.address", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            buyAndAnswerLate(silent, "coins_pack_small");
            buyAndAnswerLate(silent, "remove_ads");
            // Only this third purchase gets the order id 1234-5678, and it is the one that fails
            // after the timeout.
            StoreStandIn.setNextOrderId("1234-5678");
            buyAndAnswerLate(silent, "coins_pack_small");
        }

        assertEquals(Arrays.asList(success("coins_pack_small"), success("remove_ads"), FAILURE), payments());
        // The three late 404 answers change nothing: only the first coin pack was counted, 100.
        assertEquals(100, packCount());
    }

    /** Holds the verification request past the 5 s timeout, then answers it (404) and lets that answer land. */
    private void buyAndAnswerLate(ServerSocket silent, String productId) throws IOException {
        UnityPlayerActivity.buyCoins(productId);
        GameHost.idle();
        // accept gives up with an exception after 10 s instead of hanging if no verify request
        // arrives.
        silent.setSoTimeout(10000);
        try (Socket held = silent.accept()) {
            // Six seconds of looper time pass while the request is held, one more than the
            // five-second timeout.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
            held.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    .getBytes(StandardCharsets.ISO_8859_1));
            // Closing the output and reading to end of stream waits for the client to close its
            // side, so the reply has been taken in.
            held.shutdownOutput();
            while (held.getInputStream().read() != -1) {
                continue;
            }
        }
        // Spins for at most 10 s until the late reply's handling has posted work to the main
        // looper, then idles so that work runs before the next purchase.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        GameHost.idle();
    }

    @Test
    public void aVerifiedRemoveAdsProductIsAcknowledgedAndUnlocksAlsoAfterARestart() throws IOException {
        // The answer carries consumptionState 0 and no paymentState, and that suffices for
        // remove_ads to succeed.
        server = GameHost.server(folder, "iap/verify", "{\"data\":{\"consumptionState\":0}}");
        UnityPlayerActivity.buyCoins("remove_ads");
        awaitPayments(1);
        GameHost.idle();

        assertEquals(Collections.singletonList(success("remove_ads")), payments());
        assertEquals(Collections.singletonList(verifyRequest(1, "remove_ads", "token-1")), server.requests());
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
        // Destroy and relaunch check that the unlock survives a restart.
        controller.destroy();
        GameHost.launch();
        assertTrue(UnityPlayerActivity.getRemoveAdsUnlocked());
    }

    @Test
    public void aRewardAndAnUnverifiedPurchaseAreGrantedOnceWithoutAServerCheck() throws IOException {
        // A server with no answers configured; its empty request list at the end shows neither
        // purchase was sent for verification.
        server = GameHost.server(folder);
        UnityPlayerActivity.buyCoins("free_coins_gift");
        GameHost.idle();
        // The second argument "0" makes this coin purchase go through without a server check.
        UnityPlayerActivity.buyCoins("coins_pack_small", "0");
        GameHost.idle();
        // Pause and resume must not grant either purchase again: only two messages are sent and
        // the count stays at 150.
        controller.pause().resume();
        GameHost.idle();

        assertEquals(Arrays.asList(success("free_coins_gift"), success("coins_pack_small")), payments());
        assertEquals(150, packCount());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aTokenAlreadyHandledIsNotHandledAgainAfterARestart() throws IOException {
        server = GameHost.server(folder, "iap/verify", "{\"data\":{\"paymentState\":1}}");
        UnityPlayerActivity.buyCoins("coins_pack_small");
        StoreStandIn.setPaying(false); // the consume fails, so the store reports token-1 again after the restart
        awaitPayments(1);
        controller.destroy();
        StoreStandIn.setPaying(true);
        GameHost.launch();
        UnityPlayerActivity.buyCoins("coins_pack_small");
        // After the restart the store reports token-1 again beside the new token-2; only token-2
        // is verified, so the count reaches 200, 100 per pack.
        awaitPayments(2);
        GameHost.idle();

        assertEquals(Arrays.asList(verifyRequest(2, "coins_pack_small", "token-1"),
                verifyRequest(2, "coins_pack_small", "token-2")), server.requests());
        assertEquals(200, packCount());
    }

    @Test
    public void pricesAndDetailsComeFromWhatTheStoreListed() {
        assertEquals("$0.99", UnityPlayerActivity.getSkuPrice("coins_pack_small"));
        assertEquals("coins_pack_small", UnityPlayerActivity.getSkuDetails("coins_pack_small").getProductId());
        assertEquals("vip_weekly", UnityPlayerActivity.getSkuDetails("vip_weekly").getProductId());
        // vip_weekly has details but no price, and an unlisted product has neither.
        assertNull(UnityPlayerActivity.getSkuPrice("vip_weekly"));
        assertNull(UnityPlayerActivity.getSkuPrice("coins_pack_medium"));
        assertNull(UnityPlayerActivity.getSkuDetails("unknown_product"));
        assertTrue(UnityPlayerActivity.isNoAdsPriceSku("remove_ads"));
        // A product id that merely contains no_ads is not treated as the no-ads product.
        assertFalse(UnityPlayerActivity.isNoAdsPriceSku("coins_bundle_no_ads"));
    }
}
