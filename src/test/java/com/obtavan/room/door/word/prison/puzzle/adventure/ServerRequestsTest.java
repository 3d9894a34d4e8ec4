package com.obtavan.room.door.word.prison.puzzle.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.remote.GipsConfig;
import app.remote.LevelInfo;

import com.obtavan.room.door.word.prison.puzzle.adventure.adbridge.LevelBridge;
import com.obtavan.room.door.word.prison.puzzle.adventure.ads.AdLogUtils;

import core.SourceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private static final String CONFIG =
            "{\"level_replace\":{\"enable\":1,\"start_level\":10,\"interval\":3,\"remainder\":1}}";
    private static final String[] PAIRS = {"upg=u1", "lvl=l2", "dad=d3", "adf=f4", "adi=i5", "acp=p6", "ack=k7",
            "pmt=m8", "pct=c9", "lpl=s10"};
    private static final String LEVEL = "{\"vid\":\"v7\",\"words\":\"door\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<GameServer> servers = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() {
        GameHost.reset();
        ReflectionHelpers.setStaticField(SourceProvider.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (GameServer server : servers) {
            server.stop();
        }
        System.clearProperty("game.server.address");
    }

    private GameServer serve(String... pathsAndReplies) throws IOException {
        GameServer server = GameHost.server(folder, pathsAndReplies);
        servers.add(server);
        return server;
    }

    private void serverDown() throws IOException {
        serve().stop();
    }

    private static String config(String isAsync) {
        return UnityPlayerActivity.getConfigString("u1", "l2", "d3", "f4", "i5", "p6", "k7", "m8", "c9", "s10",
                isAsync);
    }

    private static boolean loadingConfig(UnityPlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "mLoadingConfig");
    }

    private static int count(String message) {
        return Collections.frequency(GameHost.unityMessages(), message);
    }

    @Test
    public void giftCodeGoesOutAndTheDecodedReplyReachesUnity() throws IOException {
        GameHost.launch();
        GameServer server = serve("cdkey/verify", "{\"result\":1,\"coins\":50}");

        UnityPlayerActivity.verifyGiftCode("GIFT42");

        String reply = GameHost.message("GiftMaster", "OnGiftCodeVerificationCallback", "{\"result\":1,\"coins\":50}");
        assertTrue(GameHost.await(() -> count(reply) == 1));
        assertEquals(Collections.singletonList("cdkey/verify {cdkey=GIFT42}"), server.requests());
    }

    @Test
    public void giftCodeWithNoAnswerOrANonJsonReplyGivesTheError() throws IOException {
        GameHost.launch();
        String error = GameHost.message("GiftMaster", "OnGiftCodeVerificationError", "");

        serverDown();
        UnityPlayerActivity.verifyGiftCode("GIFT42");
        assertTrue(GameHost.await(() -> count(error) == 1));

        serve("cdkey/verify", "not json");
        UnityPlayerActivity.verifyGiftCode("GIFT42");
        assertTrue(GameHost.await(() -> count(error) == 2));
    }

    @Test
    public void configWithResultOneIsReturnedFollowsLevelReplaceAndIsServedFromDiskAfterRestart()
            throws IOException {
        UnityPlayerActivity activity = GameHost.launch().get();
        GameServer server = serve(GipsConfig.configPath, "{\"result\":1,\"expired\":0,\"config\":" + CONFIG + "}");

        assertNull(config("true"));
        assertTrue(GameHost.await(() -> !loadingConfig(activity)));
        assertEquals(CONFIG, config("true"));
        assertTrue(GameHost.await(() -> !loadingConfig(activity)));
        String request = server.requests().get(0);
        assertTrue(request, request.startsWith(GipsConfig.configPath + " {"));
        for (String pair : PAIRS) {
            assertTrue(request, request.contains(pair));
        }
        assertTrue(LevelBridge.isReplaceLevel(13));
        assertFalse(LevelBridge.isReplaceLevel(11));
        assertFalse(LevelBridge.isReplaceLevel(7));

        server.stop();
        GameHost.launch();
        assertNull(UnityPlayerActivity.sPlayerActivity.mConfigString);
        assertEquals(CONFIG, config("false"));
    }

    @Test
    public void configWithResultNotOneKeepsTheEarlierConfig() throws IOException {
        UnityPlayerActivity activity = GameHost.launch().get();
        serve(GipsConfig.configPath, "{\"result\":1,\"expired\":0,\"config\":" + CONFIG + "}");
        config("true");
        assertTrue(GameHost.await(() -> !loadingConfig(activity)));

        GameServer second =
                serve(GipsConfig.configPath, "{\"result\":0,\"expired\":0,\"config\":{\"level_replace\":{}}}");
        assertEquals(CONFIG, config("true"));
        assertTrue(GameHost.await(() -> !loadingConfig(activity)));

        assertEquals(1, second.requests().size());
        assertEquals(CONFIG, config("false"));
        assertTrue(LevelBridge.isReplaceLevel(13));
    }

    @Test
    public void configIsRequestedAgainAfterARequestWithNoAnswer() throws IOException {
        UnityPlayerActivity activity = GameHost.launch().get();
        serverDown();
        assertNull(config("true"));
        assertTrue(GameHost.await(() -> !loadingConfig(activity)));

        serve(GipsConfig.configPath, "{\"result\":1,\"expired\":0,\"config\":" + CONFIG + "}");
        assertNull(config("true"));
        assertTrue(GameHost.await(() -> CONFIG.equals(activity.mConfigString)));
    }

    @Test
    public void homeConfigIsNullWhileLoadingReachesUnityAndIsRetriedAfterAFailure() throws IOException {
        UnityPlayerActivity activity = GameHost.launch().get();
        serverDown();
        assertNull(UnityPlayerActivity.getHomeConfig());
        assertTrue(GameHost.await(() -> !(Boolean) ReflectionHelpers.getField(activity, "mLoadingHomeConfig")));

        GameServer server = serve("cont/ulct", "{\"result\":1,\"data\":{\"banner\":\"b1\"}}");
        assertNull(UnityPlayerActivity.getHomeConfig());
        assertNull(UnityPlayerActivity.getHomeConfig());

        String refresh = GameHost.message("AdBridge", "OnHomeConfigRefreshCallback", "{\"banner\":\"b1\"}");
        assertTrue(GameHost.await(() -> count(refresh) == 1));
        assertEquals(1, server.requests().size());
    }

    @Test
    public void levelDataIsStoredReachesUnityAndIsReadBackFromDisk() throws IOException {
        GameServer server = serve(LevelInfo.levelPath, "{\"result\":1,\"data\":" + LEVEL + "}");
        String update = GameHost.message("GameMaster(Clone)", "OnLevelInfoUpdate", "5");

        LevelBridge.requestLevelData(5);
        assertTrue(GameHost.await(() -> count(update) == 1));
        assertEquals(LevelInfo.levelPath + " {vid=0, lev=5}", server.requests().get(0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("v7", prefs.getString("lvl_version_id5", null));
        long stored = prefs.getLong("lvl_version_time5", 0);
        assertTrue(stored > System.currentTimeMillis() - 60000 && stored <= System.currentTimeMillis());

        LevelBridge.requestLevelData(5);
        assertTrue(GameHost.await(() -> count(update) == 2));
        assertEquals(LevelInfo.levelPath + " {vid=v7, lev=5}", server.requests().get(1));

        server.stop();
        GameHost.launch();
        assertEquals(LEVEL, LevelBridge.getLevelData(5));
        assertEquals("", LevelBridge.getLevelData(6));
    }

    @Test
    public void levelReplyWithEmptyVidNonJsonOrNoAnswerStoresNothing() throws IOException {
        serve(LevelInfo.levelPath, "{\"data\":{\"vid\":\"\",\"words\":\"door\"}}");
        assertNull(new LevelInfo(app).load("5"));
        serve(LevelInfo.levelPath, "not json");
        assertNull(new LevelInfo(app).load("5"));
        serverDown();
        assertNull(new LevelInfo(app).load("5"));

        assertEquals("", LevelBridge.getLevelData(5));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("lvl_version_id5"));
        assertEquals(0, count(GameHost.message("GameMaster(Clone)", "OnLevelInfoUpdate", "5")));
    }

    @Test
    public void impressionLogReachesTheServerAndTheImpressionIsReported() throws IOException {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        GameServer server = serve();

        AdLogUtils.onImpression("home_banner", 2, 5);
        assertTrue(GameHost.await(() -> server.requests().size() == 1));
        assertEquals("ad/log {data=[{\"logType\":1,\"placement\":\"home_banner\",\"source\":\"com.android.vending\","
                + "\"adType\":0,\"count\":1,\"slotId\":\"2-5\"}]}", server.requests().get(0));

        AdLogUtils.sendImpressionLog("home_banner", "admob", 3);
        assertTrue(GameHost.logs("EventRecorder").contains("sendEvent ad_imp home_banner admob,3, false"));
    }
}
